/*
 * Shows one game's detail screen. onCreate reads the game id and builds two pages, detail and
 * comments, in a pager under a ScrollableLayout whose header collapses as the user scrolls. It
 * then requests the detail, and the reply fills the header, the download button and the info page.
 * Title-bar buttons handle back, share and a collect toggle, which flips gameDetail.is_collect
 * when the server accepts it. The scroll listener and refreshCollectIcon share scrollFraction to
 * pick icon tints. A DownloadManager listener is added in onCreate and removed in onDestroy, so
 * the download button tracks this game's downloads.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.manager.CollectManager;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.DownloadButton;
import com.pelnotia.gamebox.view.ScrollableChild;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import http.HttpCall;
import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, DownloadListener {

    /**
     * Null until the detail request succeeds. The share, collect and download handlers check it
     * before using it.
     */
    private GameDetailInfo gameDetail;
    private ShareFragment shareFragment;
    private ImageView shareButton;
    private ImageView backButton;
    /**
     * Set by the scroll listener, from 0 with the header fully open to 1 with it fully collapsed.
     */
    private float scrollFraction;
    private TextView titleText;
    private View titleBackground;
    private DownloadButton downloadButton;
    private ViewPager viewPager;
    private GameDetailInfoFragment infoFragment;
    private GameDetailCommentFragment commentFragment;
    private BaseFragment currentFragment;
    private List<Fragment> pageFragments = new ArrayList<>(2);
    private ImageView collectButton;

    private void bindGameInfo() {
        setText(R.id.tv_title, gameDetail.game_name);
        setText(R.id.iv_cover, gameDetail.detail_cover);
        setText(R.id.iv_icon, gameDetail.icon);
        setText(R.id.tv_game_name, gameDetail.game_name);
        setText(R.id.tv_down_num, getString(R.string.down_num_x, gameDetail.dow_num + ""));
        setText(R.id.tv_game_score, gameDetail.game_score);
        // Until this call the download button has no game, and download updates are ignored in
        // onDownloadUpdate while gameDetail is null.
        downloadButton.setInfo(gameDetail);
        refreshCollectIcon();

        if (infoFragment != null) {
            // The info page gets the large-picture container from this activity's layout, along
            // with the detail data.
            infoFragment.bindPicView(findView(R.id.box_big_pic));
            infoFragment.bindDetail(gameDetail);
        }
    }

    /**
     * Returns the view that scrolls inside the selected page. Pages that implement ScrollableChild
     * name it, and for others the page's root view is used.
     */
    private View currentPageView() {
        Fragment f = pageFragments.get(viewPager.getCurrentItem());
        View currentPageView;
        if (f instanceof ScrollableChild) {
            currentPageView = ((ScrollableChild) f).getScrollableView();
        } else {
            currentPageView = f.getView();
        }
        return currentPageView;
    }

    private void refreshCollectIcon() {
        // A collected game always shows the collected icon. Otherwise the orange icon is used only
        // when the header is fully collapsed.
        if (gameDetail.is_collect == 1) {
            collectButton.setImageResource(R.drawable.ic_collected);
        } else {
            if (scrollFraction == 1f) {
                collectButton.setImageResource(R.drawable.ic_collect_orange);
            } else {
                collectButton.setImageResource(R.drawable.ic_collect);
            }
        }
    }

    private void requestDetail(int gameId) {
        HttpRequest request = newRequest();
        request.setPath("game/get_game_detail");
        request.setId(1028);
        // The shared common parameters are added first, then the game id, so the reply can be
        // given without login.
        request.putParams(commonParams());
        request.putParam("is_no_login", 1);
        request.putParam("game_id", gameId);
        request.execute(this);
    }

    private void initViews(int gameId) {
        backButton = bindClick(R.id.iv_back, this);
        shareButton = bindClick(R.id.iv_share, this);
        collectButton = bindClick(R.id.iv_collect, this);

        titleBackground = findView(R.id.title_bg);
        titleText = findView(R.id.tv_title);

        downloadButton = findView(R.id.dbtn_download);

        final ScrollableLayout scrollLayout = findView(R.id.scrollable_layout);
        scrollLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Header collapse fraction. For example, y 150 with maxY 300 gives 0.5, so the
                // title and its background are half opaque. Icons switch only at exactly 0 or 1
                // and keep their last set in between.
                scrollFraction = y / (float) maxY;
                if (scrollFraction == 1f) {
                    shareButton.setImageResource(R.drawable.ic_share_orange);
                    backButton.setImageResource(R.drawable.ic_left_arrow);
                    if (gameDetail != null && gameDetail.is_collect != 1)
                        collectButton.setImageResource(R.drawable.ic_collect_orange);
                } else if (scrollFraction == 0f) {
                    shareButton.setImageResource(R.drawable.ic_share);
                    backButton.setImageResource(R.drawable.ic_left_arrow_white);
                    if (gameDetail != null && gameDetail.is_collect != 1)
                        collectButton.setImageResource(R.drawable.ic_collect);
                }
                titleText.setAlpha(scrollFraction);
                titleBackground.setAlpha(scrollFraction);
            }
        });
        scrollLayout.post(new Runnable() {
            @Override
            public void run() {
                // The header's height is known only after layout, so this runs posted. Max scroll
                // is the header height minus the title bar height. For example, a 600 px header
                // with a 150 px bar can scroll 450 px, leaving the bar covering the rest.
                scrollLayout.setMaxScrollY(findView(R.id.box_header).getHeight() - getResources().getDimensionPixelOffset(R.dimen.title_bar_height));
            }
        });
        scrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // The layout asks whether the selected page can still scroll, so scrolling moves
                // to the inner list once the header has collapsed. Without a page view it reports
                // that the page cannot scroll.
                View view = currentPageView();
                if (view == null) return false;
                return view.canScrollVertically(direction);
            }
        });

        viewPager = findView(R.id.viewpager);
        SmartTabLayout tabLayout = findView(R.id.smart_tab);
        List<String> pageTitles = new ArrayList<>(2);

        infoFragment = new GameDetailInfoFragment();
        commentFragment = GameDetailCommentFragment.newInstance(gameId);
        // The comment page gets the scroll layout so it can work with the collapsing header.
        commentFragment.setScrollableLayout(scrollLayout);

        pageFragments.add(infoFragment);
        pageFragments.add(commentFragment);

        pageTitles.add(getString(R.string.detail));
        pageTitles.add(getString(R.string.comment));

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(pageFragments);
        adapter.setTitles(pageTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    public static void start(int gameId) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        // The id is passed as an int extra. onCreate also accepts it as a string extra.
        CommonUtils.startActivity(GameDetailActivity.class, bundle);
    }

    @Override
    public void onBackPressed() {
        // The info page gets the back press first, and the activity closes only if that page does
        // not take it.
        if (infoFragment != null && infoFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                if (gameDetail == null) return;
                // The share sheet is built once from the loaded detail and then reused on later
                // taps.
                if (shareFragment == null) {
                    ShareFragment.ShareBuilder builder = ShareFragment.builder();
                    builder.setType(4);
                    builder.setUrl(gameDetail.share_url);
                    builder.setTitle(gameDetail.game_name);
                    builder.setText(gameDetail.introduction);
                    builder.setImage(gameDetail.icon);
                    shareFragment = builder.build();
                    shareFragment.setShareListener(new ShareFragment.ShareListener() {
                        @Override
                        public void onShared() {
                            // Each completed share is counted for this game through
                            // CollectManager.
                            CollectManager.getInstance().addShareCount(gameDetail.id);
                        }
                    });
                }
                shareFragment.show();
                break;
            case R.id.iv_collect:
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                if (gameDetail == null) return;
                // The button stays disabled until the reply or the failure arrives, so a second
                // tap cannot send another toggle while one is in flight.
                collectButton.setEnabled(false);
                HttpRequest request = newRequest();
                request.setPath("game/collect_game");
                request.setId(1023);
                request.setShowLoading(false);
                request.putParam("game_id", gameDetail.id);
                // The status sent is the opposite of the current state: 0 uncollects a collected
                // game and 1 collects it.
                request.putParam("status", gameDetail.is_collect == 1 ? 0 : 1);
                request.execute(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game_detail);
        // setStatusBarHeight is called with -1.
        setStatusBarHeight(-1);

        int gameId = getIntent().getIntExtra("gameId", -1);
        // If the int extra is missing or not positive, a string extra under the same key is parsed
        // instead, with -1 as the default.
        if (gameId <= 0) {
            gameId = StringUtils.parseIntOrDefault(getIntent().getStringExtra("gameId"), -1);
        }

        // Without a positive id there is nothing to load, so an error tip is shown and the screen
        // closes.
        if (gameId <= 0) {
            StringUtils.parseIntOrDefault(getIntent().getStringExtra("gameId"), -1);
            Toaster.showRes(R.string.tip_data_error);
            finish();
            return;
        }

        initViews(gameId);
        requestDetail(gameId);
        // Added only after the id check passes, and removed again in onDestroy.
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /** The download button follows this game's download. */
    @Override
    public void onDownloadUpdate(DownloadInfo info) {
        // Updates for other games, or any that arrive before the detail has loaded, are ignored.
        if (gameDetail != null && info.gameId == gameDetail.id) downloadButton.updateState(info);
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        switch (requestId) {
            case 1028: // 获取游戏详情
                // A null detail means the reply held no usable data, so the screen closes instead
                // of binding empty fields.
                gameDetail = response.getData(GameDetailInfo.class);
                if (gameDetail == null) {
                    Toaster.showRes(R.string.tip_data_error);
                    finish();
                } else
                    bindGameInfo();
                break;
            case 1023:
                collectButton.setEnabled(true);
                // The local flag is flipped only after the server accepts the change. Only
                // collecting shows a success tip.
                if (gameDetail.is_collect == 1) {
                    gameDetail.is_collect = 0;
                } else {
                    gameDetail.is_collect = 1;
                    Toaster.showRes(R.string.collecte_success);
                }
                refreshCollectIcon();
                break;
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
        super.onFailure(requestId, response, call, error);
        if (requestId == 1023) {
            // Re-enabling the button on failure leaves the collect state unchanged, so the user
            // can tap again.
            collectButton.setEnabled(true);
            return;
        }
    }


    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Null before the first tab switch, so the first page gets no onPageHide call.
        if (currentFragment != null)
            currentFragment.onPageHide();

        if (pageFragments != null) {
            // The cast requires both pages to extend BaseFragment, and the position matches the
            // order they were added in initViews.
            currentFragment = (BaseFragment) pageFragments.get(position);
            currentFragment.onPageShow();
        }
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
