/*
 * Shows the installed apps that the server returns as games. The package names of all non-system
 * apps are sent to game/my_install_game. On success a fresh adapter fills the list with icon,
 * name, score and an open button; on failure the error view is shown. Tapping the empty or error
 * view runs the request again through onClick.
 */
package com.pelnotia.gamebox.ui.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.LocalAppInfo;
import http.HttpCall;

import java.util.List;

import org.json.JSONArray;

/**
 * <b>创建描述：</b>本地游戏<br>
 */
public class MyLocalGameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onViewCreated; onClick checks it for null before reloading.
     */
    private BaseCallback listHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.simple_recycleview;
    }

    /**
     * A package counts as non-system when the FLAG_SYSTEM bit of its flags is clear. If listing
     * fails, the exception is swallowed and the names gathered so far are returned, possibly none,
     * so the request is still sent.
     */
    public JSONArray getNonSystemPackages() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        JSONArray jsonArray = new JSONArray();
        try {
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    jsonArray.put(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return jsonArray;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHelper = new BaseCallback(findView(R.id.simple_rcv_root));
        listHelper.setLayoutManager(new LinearLayoutManager(getActivity()));
        listHelper.setEmptyText(R.string.tip_install_empty);

        listHelper.setOnEmptyClickListener(this);
        listHelper.setOnErrorClickListener(this);

        loadInstalledGames();
    }

    @Override
    public void onClick(View v) {
        if (listHelper == null) {
            return;
        }
        loadInstalledGames();
    }

    private void loadInstalledGames() {
        // The loading view stays up until onSuccess or onFailure switches to content, empty or
        // error.
        listHelper.showLoading();

        HttpRequest request = newRequest();
        request.setPath("game/my_install_game");
        request.setId(1011);
        request.putParam("pcklists", getNonSystemPackages());
        // This fragment receives the result in onSuccess or onFailure.
        request.execute(this);
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        List<LocalAppInfo> data = response.getList(LocalAppInfo.class);
        // Each success builds a new adapter, replacing the previous list entirely. An empty result
        // shows the empty view, which can be tapped to retry.
        if (CommonUtils.isNotEmpty(data)) {
            LocalAppAdapter adapter = new LocalAppAdapter();
            adapter.setData(data);
            listHelper.setAdapter(adapter);
            listHelper.showContent();
        } else {
            listHelper.showEmpty();
        }
    }

    @Override
    public void onFailure(int id, ApiResponse response, HttpCall call, Exception error) {
        super.onFailure(id, response, call, error);
        // The error view is shown after the base handling, and tapping it reloads through onClick.
        listHelper.showError();
    }

    public class LocalAppAdapter extends BaseListAdapter<LocalAppInfo> {

        @Override
        public void bindItem(ViewHolder vh, LocalAppInfo data, int position) {
            vh.setText(R.id.iv_icon, data.icon);
            vh.setText(R.id.tv_name, data.name);
            vh.setText(R.id.tv_scores, String.valueOf(data.game_score));
            Button btn_open = vh.getView(R.id.btn_open);
            btn_open.setText(R.string.open);
            // The click handler reads the item from the tag, so it opens whatever app the button
            // was last bound to.
            btn_open.setTag(data);
            // Style is reapplied on every bind because row views are reused.
            btn_open.setBackgroundResource(R.drawable.white_hcrect_fshape);
            btn_open.setTextColor(ResUtils.getColor(R.color.color_main));
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalAppInfo appInfo = (LocalAppInfo) v.getTag();
                    CommonUtils.openApp(appInfo.pckname);
                }
            });
        }

        @Override
        public int getItemLayoutId(int type) {
            return R.layout.item_game;
        }
    }
}
