/*
 * Shows one game area's tab: a paged game list from "GameArea/getGameHomePage" for its region,
 * under a header with the area's description, icon and banners. newInstance stores the tab index,
 * region id and icon URL as arguments, which onCreate reads back. Loading is lazy. onPageShow
 * starts the first load and then sets the loaded flag, and onRefresh clears that flag. The header
 * is filled from the first page's reply only, and headerBound makes sure its visibility is set
 * once per create or refresh.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.config.AppConfig;
import com.pelnotia.gamebox.view.Banner;

import java.util.List;

import http.HttpCall;

/**
 * <p><b>包名：</b>com.pelnotia.gamebox.ui.game</p>
 * <p><b>类名：</b> GameAreaListFragment </p>
 * <p><b>描述：</b>游戏专区分页列表Fragment</p>
 */

public class GameAreaListFragment extends GameListFragment {

    private TextView descToggle;
    /**
     * Starts from the per-region preference in AppConfig, and is cleared the first time the header
     * is bound.
     */
    private boolean descCollapsed;
    /**
     * index is the area's position among the areas, not among the tabs, and it only serves to
     * derive the request id.
     */
    private int index, regionId;
    private String iconUrl;
    private TextView descText;
    private Banner bannerView;
    private LinearLayout descBox;
    private VImageView iconView;
    private boolean loaded;
    private boolean headerBound = false;

    public static GameAreaListFragment newInstance(int index, int regionId, String iconUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("gameAreaId", regionId);
        bundle.putString("iconUrl", iconUrl);
        GameAreaListFragment f = new GameAreaListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onRefresh() {
        // Clearing both flags lets the header be rebound and lets a later onPageShow load again.
        loaded = false;
        headerBound = false;
        super.onRefresh();
    }

    @Override
    protected List<GameInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        // The games sit under "data.game_list", next to the region's description and banners in
        // the same reply.
        return response.getList("data.game_list", GameInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            // Falls back to -1 when the argument is absent.
            regionId = getArguments().getInt("gameAreaId", -1);
            iconUrl = getArguments().getString("iconUrl", "");
        }
        descCollapsed = !AppConfig.getInstance().isDescExpanded(regionId);
    }

    /**
     * Calls to loadData(boolean) on this fragment do nothing. Only loadData() below reaches the
     * base loader, always passing true.
     */
    @Override
    public void loadData(boolean isReload) {
    }

    @Override
    public void loadData() {
        super.loadData(true);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // The page can be shown before its list and adapter exist, and in that case nothing is
        // done yet.
        if (list == null || adapter == null) return;
        if (descBox != null && descToggle != null) {
            if (descCollapsed) {
                descBox.setVisibility(View.GONE);
            } else {
                descBox.setVisibility(View.VISIBLE);
            }
        }
        // Once a load has succeeded, showing the tab again does not reload it.
        if (loaded) return;
        loadData();
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_game_area_list_header, parent, false);
        descBox = view.findViewById(R.id.box_desc);
        iconView = view.findViewById(R.id.img_icon);
        descText = view.findViewById(R.id.tv_desc);
        bannerView = view.findViewById(R.id.banner);
        return view;
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // The id depends on the tab. For example, index 0 gives 1149 and index 2 gives 1151, so
        // replies from different area tabs are not confused with each other or with the area
        // list's 1148.
        int requestId = index + 1149;
        request.setPath("GameArea/getGameHomePage");
        request.setId(requestId);
        request.putParam("page", page);
        request.putParam("is_no_login", 1);
        request.putParam("region_id", regionId);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
        return requestId;
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        super.onSuccess(requestId, response, call);
        loaded = true;
        // page is the base's current page number. Header data is bound only for the first page,
        // and later pages just add rows.
        if (page == 1) bindRegionData(response);
    }

    private void bindRegionData(ApiResponse response) {
        // An absent description becomes an empty string.
        String introduction = response.getString("data.region_desc", "");
        descText.setText(introduction);
        iconView.load(iconUrl);
        // Both branches end with the description box visible, and a collapsed state is cleared, so
        // later onPageShow calls keep it shown.
        if (!headerBound) {
            if (descCollapsed) {
                descCollapsed = false;
                descBox.setVisibility(View.VISIBLE);
                // the toggle view is not bound in the header layout
                if (descToggle != null) {
                    descToggle.setText(R.string.game_area_desc_hide);
                }
            } else {
                descBox.setVisibility(View.VISIBLE);
            }
        }
        List<BannerInfo> bannerInfos = response.getList("data.region_banner", BannerInfo.class);
        if (CommonUtils.isNotEmpty(bannerInfos)) {
            setUpBanner(bannerInfos);
        } else {
            // With no banners the banner view is hidden, which drops its space from the header.
            bannerView.setVisibility(View.GONE);
        }
        headerBound = true;
    }

    private void setUpBanner(List<BannerInfo> bannerInfos) {
        Log.i("GameAreaListFragment", "setUpBanner->bannerInfos:" + bannerInfos);
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setFixedSide(0);
        bannerView.setRatio(0.5f);
        // Dot spacing is given in dp and converted to pixels.
        bannerView.setDotBottomMargin(KeyboardUtils.dp2px(8f));
        bannerView.setDotSpaceWidth(KeyboardUtils.dp2px(4f));
        bannerView.setBanners(bannerInfos, null);
    }


}
