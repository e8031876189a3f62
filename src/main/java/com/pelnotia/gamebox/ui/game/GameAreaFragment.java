/*
 * Loads the game areas from "GameArea/getGameRegion" without needing login, then builds a tabbed
 * pager. The first tab is a fixed recommend page, followed by one list page per area. On a failed
 * or empty reply the list box is swapped for an error box whose retry button loads again.
 * currentFragment follows the selected tab, so each switch calls onPageHide on the old page and
 * onPageShow on the new one. selectAreaById turns an area id into a tab index, which is only
 * possible after the areas have loaded.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.GameAreaInfo;
import com.pelnotia.gamebox.ui.search.SearchActivity;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import http.HttpCall;

/**
 * <p><b>包名：</b>com.pelnotia.gamebox.ui.game</p>
 * <p><b>类名：</b> GameAreaFragment </p>
 * <p><b>描述：</b>游戏专区Fragment</p>
 */

public class GameAreaFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The areas from the last successful load, in tab order but shifted by one tab because of the
     * recommend page.
     */
    private List<GameAreaInfo> gameAreas;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> pageFragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    /**
     * Null until setUpPages runs, so onPageSelected must check it before calling onPageHide.
     */
    private BaseFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_game_area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setStatusBarPadding(findView(R.id.status_bar));
        bindClick(R.id.iv_search, this);
        tabLayout = findView(R.id.tab);
        viewPager = findView(R.id.viewpager);
        bindClick(R.id.btn_error_retry, this);
        loadGameArea();
    }

    private void setUpPages(List<GameAreaInfo> gameAreaInfos) {
        // The recommend page is always at index 0, which is why area i sits at tab i + 1.
        pageFragments.add(new GameRecommendFragment());
        pageTitles.add("推荐");
        for (int i = 0, size = gameAreaInfos.size(); i < size; i++) {
            GameAreaInfo info = gameAreaInfos.get(i);
            pageTitles.add(info.title);
            // Passing the loop index i gives each area page a distinct request id, 1149 + i.
            GameAreaListFragment listFragment = GameAreaListFragment.newInstance(i,info.id,info.icon);
            pageFragments.add(listFragment);
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(pageFragments);
        adapter.setTitles(pageTitles);
        viewPager.setAdapter(adapter);
        // Pages further than two tabs from the current one may have their views destroyed by the
        // pager.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

        // All pages are cast to BaseFragment here and in onPageSelected, so every page added to
        // pageFragments must extend it.
        currentFragment = (BaseFragment) pageFragments.get(0);

        // The pager does not call onPageSelected for its first page, so the recommend page is
        // shown manually. The call is posted so it runs after the pager has set up its pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                currentFragment.onPageShow();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                SearchActivity.start(0);
                break;
            case R.id.btn_error_retry:     //重试按钮
                showLoading(true);
                loadGameArea();
                break;
        }
    }

    private void loadGameArea() {
        HttpRequest request = newRequest();
        request.setPath("GameArea/getGameRegion");
        request.setId(1148);
        request.setMethod(HttpRequest.GET);
        request.putParam("is_no_login", 1);
        request.execute(this);
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        // Only the area-list reply is handled, but the loading indicator is hidden for any
        // successful reply.
        if (1148 == requestId) {
            gameAreas = response.getList(GameAreaInfo.class);
            if (CommonUtils.isNotEmpty(gameAreas)) {
                hideView(R.id.box_error);
                showView(R.id.box_list);
                setUpPages(gameAreas);
            } else {
                hideView(R.id.box_list);
                showView(R.id.box_error);
            }
        }
        showLoading(false);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (currentFragment != null)
            currentFragment.onPageHide();

        // position indexes pageFragments directly, because pages and titles were added in the same
        // order.
        currentFragment = (BaseFragment) pageFragments.get(position);
        currentFragment.onPageShow();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
        showLoading(false);
        if (1148 == requestId) {
            hideView(R.id.box_list);
            showView(R.id.box_error);
        }
    }


    /**
     *  切换到指定ID的游戏专区页
     * @param gameAreaId  游戏专区ID
     */
    public void selectAreaById(int gameAreaId) {
        // Does nothing until areas have loaded. The loop does not stop at a match, so if ids
        // repeat, the last matching area wins. For example, an area at list index 2 selects tab 3.
        if (CommonUtils.isNotEmpty(gameAreas)) {
            for (int i = 0; i < gameAreas.size(); i++) {
                if (gameAreas.get(i).id == gameAreaId) {
                       try{
                           viewPager.setCurrentItem(i + 1);
                       }catch (Exception e){e.printStackTrace();}
                }
            }
        }
    }

}
