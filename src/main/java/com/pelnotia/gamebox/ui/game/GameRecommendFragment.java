/*
 * Home recommendation screen with a circle banner, a horizontal strip of new-server games, a
 * non-scrolling list of recommended games, a coupon count, sign-in and invite entries, and a fixed
 * default banner. onViewCreated finds the views, binds clicks and starts four requests. The
 * sign-in request has its own callback; the others call back into this fragment, where onSuccess
 * branches on the request id and builds each RecyclerView and adapter only when its data arrives.
 * Both inner adapters store their download buttons in the shared downloadButtons map, which
 * onDownloadUpdate reads for DownloadManager events received between onCreate and onDestroy.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.dialog.InviteFriendRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.Banner;
import com.pelnotia.gamebox.view.DownloadButton;
import http.HttpCall;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GameRecommendFragment extends BaseFragment implements View.OnClickListener, DownloadListener, InviteFriendRedPacketDialog.OpenListener {

    /**
     * Found in onViewCreated; whether its dots are empty decides if loadCircleBanner sends a
     * request.
     */
    private Banner circleBanner;
    private LinearLayout newServerLayout;
    private RecyclerView newServerRecycler;
    private NewServerAdapter newServerAdapter;
    private RecyclerView recommendRecycler;
    private RecommendAdapter recommendAdapter;
    /**
     * Created in onViewCreated; shown by the 1369 branch of onSuccess, and its open action calls
     * back onOpenNow.
     */
    private InviteFriendRedPacketDialog redPacketDialog;
    /**
     * Filled once by showDefaultBanner with a fixed single-entry list; no request feeds it.
     */
    private Banner banner;

    /**
     * 刷新circle banner
     */
    private void loadCircleBanner() {
        // The request goes out only while isDotsEmpty reports true, so a banner that already has
        // dots is not fetched again.
        if (circleBanner.isDotsEmpty()) {
            HttpRequest request = newRequest();
            request.setPath("circle/banner");
            // The id is how onSuccess routes this response to its circle-banner branch.
            request.setId(1117);
            request.execute(this);
        }
    }

    /**
     * 加载优惠券数量
     */
    private void loadCouponNum() {
        // Logged-out users get no request, and the count view is hidden instead.
        if (UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("game/getAllValidConponNum");
            request.setId(1368);
            request.putParam("account", UserManager.getAccount());
            request.execute(this);
        } else {
            hideView(R.id.tv_coupon_num);
        }
    }

    /**
     * 加载新服
     */
    private void loadNewServers() {
        HttpRequest request = newRequest();
        request.setPath("Game/getAllNewServerGames");
        request.setId(1151);
        // Only page 1 is asked for; nothing here loads further pages.
        request.putParam("page", 1);
        request.execute(this);
    }

    /**
     * 加载推荐游戏
     */
    private void loadRecommendGames() {
        HttpRequest request = newRequest();
        request.setPath("Game/getRecommendGames");
        request.setId(1150);
        // GET is set explicitly here, while loadNewServers and loadCouponNum leave the method
        // unset.
        request.setMethod(HttpRequest.GET);
        request.execute(this);
    }

    /**
     * 显示默认广告页
     */
    private void showDefaultBanner() {
        // A one-entry list with a fixed cover, deep link, types 2 and loginin 0 is handed to
        // showBanner.
        List<BannerInfo> list = new ArrayList<>();
        BannerInfo bannerInfo = new BannerInfo();
        bannerInfo.cover = "http://assets.example/icon/5e1e7f81ab367.jpg";
        bannerInfo.url = "gameboxlink://GameDetail?gameId=219";
        bannerInfo.types = 2;
        bannerInfo.loginin = 0;
        list.add(bannerInfo);
        showBanner(list);
    }

    @Override
    public void onOpenNow() {
        // Sends the join request with id 1370. onSuccess has no case for it and onFailure is
        // empty, so its result is never used. The method also runs directly from the 1369 branch.
        HttpRequest request = newRequest();
        request.setPath("Invitation/joinInvitationActivity");
        request.setId(1370);
        request.putParam("account", UserManager.getUserInfo().account);
        request.execute(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_signing_in:
                // The loading indicator stays up until either callback below clears it.
                showLoading(true);
                HttpRequest request = newRequest();
                request.setPath("SignIn/getSignInHomePage");
                request.setId(1136);
                request.setMethod(HttpRequest.GET);
                // An inline callback is used, so this result never reaches the fragment's
                // onSuccess; a failure shows the response's error.
                request.execute(new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                        showLoading(false);
                        SignInRecordInfo info = response.getData(SignInRecordInfo.class);
                        // Null data only clears the loading indicator, and no dialog opens.
                        if (info != null) {
                            showSignInRecord(info);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
                        showLoading(false);
                        response.showError();
                    }
                });
                break;
            case R.id.tv_more:
                // Opens NewServerListFragment inside the holder activity with a fixed title.
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setFragment(NewServerListFragment.class);
                builder.setTitle("新开服");
                builder.start();
                break;
            case R.id.tv_coupon:
                CommonUtils.startActivity(CouponCenterActivity.class);
                break;
            case R.id.tv_invite_friend:
                // Logged-out users see a tip and no request is sent.
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                HttpRequest inviteRequest = newRequest();
                inviteRequest.setPath("Invitation/checkUserRewardExist");
                inviteRequest.setId(1369);
                inviteRequest.putParam("account", UserManager.getUserInfo().account);
                inviteRequest.setMethod(HttpRequest.GET);
                // The result is handled by case 1369 of onSuccess.
                inviteRequest.execute(this);

                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_game_recommend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is kept for the fragment's whole life, not just its view's, and is removed
        // in onDestroy before super.onDestroy.
        downloadManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only these views are looked up here; recommendRecycler is looked up when its response
        // arrives.
        circleBanner = findView(R.id.circle_banner);
        bindClick(R.id.tv_more, this);
        bindClick(R.id.tv_coupon, this);
        bindClick(R.id.tv_invite_friend, this);
        bindClick(R.id.tv_signing_in, this);

        newServerLayout = findView(R.id.ll_new_server);
        newServerRecycler = findView(R.id.rcv_new_server);
        banner = findView(R.id.banner);

        // All four loads start on every view creation; loadCircleBanner still skips the request
        // when the banner already has dots.
        loadCouponNum();
        loadCircleBanner();
        loadNewServers();
        loadRecommendGames();

        // Created here so the 1369 branch of onSuccess has a dialog to show.
        redPacketDialog = InviteFriendRedPacketDialog.newInstance();
        redPacketDialog.setOpenListener(this);

        showDefaultBanner();
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        switch (requestId) {
            // A null or empty list hides the circle banner. Otherwise it is configured with ratio
            // 0.34 and no titles before its pages are set.
            case 1117:
                List<BannerInfo> imglist = response.getList(BannerInfo.class);
                if (CommonUtils.isNotEmpty(imglist)) {
                    circleBanner.setVisibility(View.VISIBLE);
                    circleBanner.setIsShowTitle(false);
                    circleBanner.setFixedSide(0);
                    circleBanner.setRatio(0.34f);
                    circleBanner.setDotBottomMargin(KeyboardUtils.dp2px(8.0f));
                    circleBanner.setDotSpaceWidth(KeyboardUtils.dp2px(4.0f));
                    circleBanner.setBanners(imglist, null);
                } else {
                    circleBanner.setVisibility(View.GONE);
                }
                break;
            case 1368:
                // The count view is made visible only for a logged-in user, but its text is always
                // set; a missing "data" value shows as 0.
                if (UserManager.isLoggedIn()) {
                    showView(R.id.tv_coupon_num);
                }
                setText(R.id.tv_coupon_num, response.getInt("data", 0) + " 张");
                break;
            case 1151:
                // A new horizontal layout manager and adapter are built on every 1151 response,
                // replacing any earlier ones.
                newServerRecycler = findView(R.id.rcv_new_server);
                LinearLayoutManager newServerLayoutManager = new LinearLayoutManager(getContext());
                newServerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                newServerRecycler.setLayoutManager(newServerLayoutManager);

                newServerAdapter = new NewServerAdapter();
                List<GameInfo> newServer = response.getList("data", GameInfo.class);
                // The section is made visible only for a non-empty list; for an empty or null list
                // its visibility is left as it was, and the adapter still receives that list.
                if (newServer != null && newServer.size() != 0) {
                    newServerLayout.setVisibility(View.VISIBLE);
                    newServerRecycler.setVisibility(View.VISIBLE);
                }
                newServerAdapter.setData(newServer);
                newServerAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        GameDetailActivity.start(newServerAdapter.getItem(position).id);
                    }
                });

                newServerRecycler.setAdapter(newServerAdapter);
                break;
            case 1150:
                recommendRecycler = findView(R.id.rcv_recommend_game);
                // Overriding canScrollVertically to false stops this RecyclerView from scrolling
                // vertically by itself.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                linearLayoutManager.setSmoothScrollbarEnabled(false);
                recommendRecycler.setLayoutManager(linearLayoutManager);
                recommendAdapter = new RecommendAdapter();

                List<GameInfo> recommendGames = response.getList("data", GameInfo.class);
                recommendAdapter.setData(recommendGames);
                recommendAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        GameDetailActivity.start(recommendAdapter.getItem(position).id);
                    }
                });
                recommendRecycler.setAdapter(recommendAdapter);
                break;
            case 1369:
                // Any message other than this exact text opens the red packet dialog. A matching
                // message sends the join request and opens the web page instead.
                if (!response.msg.toString().equals("已参与活动")) {
                    redPacketDialog.show();
                } else {
                    onOpenNow();
                    WebViewActivity.start(null, "http://game.example/app.php/landing/home_page");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures of the requests routed here are ignored, so their views stay as they were.
     */
    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
    }

    /**
     * Same handling as GameListFragment.onDownloadUpdate: three status values reset the label, and
     * all others go to updateState.
     */
    @Override
    public void onDownloadUpdate(DownloadInfo info) {
        DownloadButton button = downloadButtons.get(info.gameId);
        if (button != null) {
            if (info.status == 8
                    || info.status == 16
                    || info.status == 64) {
                button.setStateText(ResUtils.getText(R.string.download));
            } else {
                button.updateState(info);
            }
        }
    }

    /**
     * Shared by both inner adapters and keyed by game id. A game listed in both sections maps only
     * to the button bound last.
     */
    protected SparseArray<DownloadButton> downloadButtons = new SparseArray<>();

    /**
     * An inner class so it can use the fragment's downloadManager, downloadButtons and
     * formatPlayerNum. Its binding matches GameListFragment.bindItem.
     */
    public class RecommendAdapter extends BaseListAdapter<GameInfo> {

        @Override
        public int getItemLayoutId(int itemViewType) {
            return R.layout.item_game;
        }

        @Override
        public void bindItem(BaseListAdapter.ViewHolder holder, GameInfo item, int position) {
            holder.setText(R.id.iv_icon, item.icon);
            holder.setText(R.id.tv_name, item.game_name);
            holder.setText(R.id.tv_scores, formatPlayerNum(item));
            holder.setText(R.id.tv_desc, item.features);

            holder.getView(R.id.btn_open).setVisibility(View.INVISIBLE);
            DownloadButton button = holder.getView(R.id.dbtn_download);
            button.setVisibility(View.VISIBLE);
            button.setStateText(ResUtils.getText(R.string.download));
            DownloadInfo info = downloadManager.getDownloadingInfo(item.down_url);
            if (info != null) {
                button.setInfo(info);
                if (info.status == 2) {
                    button.refresh();
                }
                onDownloadUpdate(button.getDownloadInfo());
            } else {
                DownloadInfo finishedInfo = downloadManager.getFinishedInfo(item.down_url);
                if (finishedInfo != null) {
                    button.setInfo(finishedInfo, true);
                } else {
                    button.setInfo(item);
                }
            }
            // A reused row's button first leaves the entry of the game it showed before.
            int stale = downloadButtons.indexOfValue(button);
            if (stale >= 0) downloadButtons.removeAt(stale);
            downloadButtons.put(item.id, button);
        }
    }

    /**
     * Binds new-server rows with their start time instead of a score, and gives each row the same
     * download-button seeding and map entry as RecommendAdapter.
     */
    public class NewServerAdapter extends BaseListAdapter<GameInfo> {

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_new_server;
        }

        @Override
        public void bindItem(ViewHolder holder, GameInfo item, int position) {
            holder.setText(R.id.iv_icon, item.icon);
            holder.setText(R.id.tv_name, item.game_name);
            holder.setText(R.id.feature, item.features);
            // The start time text is shown with a fixed suffix appended.
            holder.setText(R.id.tv_start_time, item.start_time + " 开服");

            holder.getView(R.id.btn_open).setVisibility(View.INVISIBLE);
            DownloadButton button = holder.getView(R.id.dbtn_download);
            button.setVisibility(View.VISIBLE);
            button.setStateText(ResUtils.getText(R.string.download));
            DownloadInfo info = downloadManager.getDownloadingInfo(item.down_url);
            if (info != null) {
                button.setInfo(info);
                if (info.status == 2) {
                    button.refresh();
                }
                onDownloadUpdate(button.getDownloadInfo());
            } else {
                DownloadInfo finishedInfo = downloadManager.getFinishedInfo(item.down_url);
                if (finishedInfo != null) {
                    button.setInfo(finishedInfo, true);
                } else {
                    button.setInfo(item);
                }
            }
            // A reused row's button first leaves the entry of the game it showed before.
            int stale = downloadButtons.indexOfValue(button);
            if (stale >= 0) downloadButtons.removeAt(stale);
            // Replaces any button stored earlier for this game id, including one from the
            // recommend list.
            downloadButtons.put(item.id, button);
        }
    }

    /**
     * Declared after their use, but field initializers all run during construction, before
     * onCreate and any binding.
     */
    protected DownloadManager downloadManager = DownloadManager.getInstance();
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Worked example: dow_num 0 returns game_score alone, 9999 gives "9999", and 123456 gives
     * "12.35" plus unit_w inside game_player_num_x.
     */
    protected String formatPlayerNum(GameInfo item) {
        int dowNum = item.dow_num;
        if (dowNum <= 0) {
            return item.game_score;
        }
        String numText;
        if (dowNum < 10000) {
            numText = String.valueOf(dowNum);
        } else if (dowNum < 100000000) {
            numText = decimalFormat.format(item.dow_num / 10000.0) + ResUtils.getText(R.string.unit_w);
        } else {
            numText = decimalFormat.format(item.dow_num / 100000000.0) + ResUtils.getText(R.string.unit_y);
        }
        return ResUtils.getFormatted(R.string.game_player_num_x, item.game_score, numText);
    }

    /**
     * When the dialog's refresh callback fires, the unsigned-in dot is hidden.
     */
    private void showSignInRecord(SignInRecordInfo info) {
        SignInRecordDialog dialog = SignInRecordDialog.newInstance(info);
        dialog.setRefreshListener(new SignInRecordDialog.OnSignInRefreshListener() {
            @Override
            public void onRefresh() {
                hideView(R.id.iv_un_sign_in_dot);
            }
        });
        dialog.show();
    }

    /**
     * Made visible with ratio 0.5 and no titles; the null second argument matches the circle
     * banner's call.
     */
    private void showBanner(List<BannerInfo> ads) {
        banner.setVisibility(View.VISIBLE);
        banner.setFixedSide(0);
        banner.setRatio(0.5f);
        banner.setDotBottomMargin(KeyboardUtils.dp2px(8.0f));
        banner.setDotSpaceWidth(KeyboardUtils.dp2px(4.0f));

        banner.setBanners(ads, null);
    }
}
