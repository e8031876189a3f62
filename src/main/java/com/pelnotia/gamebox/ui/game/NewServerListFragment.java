/*
 * Shows games with upcoming server openings as a single unpaged list, each row carrying a download
 * button tied to DownloadManager. The fragment listens for download updates from onCreate to
 * onDestroy. bindItem sets the button from the in-progress task for the game's URL if there is
 * one, else from its finished record, else from the game itself. It then records the button under
 * the game id, which onDownloadUpdate uses to find the visible button for an update.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.view.DownloadButton;
import http.HttpCall;

import java.text.DecimalFormat;
import java.util.List;

/**
 * <b>创建描述：</b>即将开服列表view.<br>
 */

public class NewServerListFragment extends SimpleListFragment<GameInfo> implements DownloadListener{
    private DecimalFormat formatter = new DecimalFormat("#.##");
    /**
     * Game id to the button now showing that game; bindItem keeps at most one entry per button.
     */
    protected SparseArray<DownloadButton> downloadButtons = new SparseArray<>();
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so updates can arrive while no rows are bound.
        // They then find no button and are ignored.
        downloadManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void setupList(BaseCallback helper) {
        super.setupList(helper);
        // The "no more" footer fits because the whole list comes back in one request.
        listCallback.setFooterLayout(R.layout.def_nomore_footer);
        listCallback.setFooterEnabled(true);
    }

    @Override
    public void onItemClick(View v, int position) {
        // There is no null check on the item, unlike the other list fragments.
        GameDetailActivity.start(adapter.getItem(position).id);
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder vh, GameInfo data, int position) {
        vh.setText(R.id.iv_icon, data.icon);
        vh.setText(R.id.tv_name, data.game_name);
        vh.setText(R.id.tv_start_time,data.start_time + " 开服");
        // INVISIBLE hides the open button but keeps its space in the row layout.
        vh.getView(R.id.btn_open).setVisibility(View.INVISIBLE);
        DownloadButton downloadButton = vh.getView(R.id.dbtn_download);
        downloadButton.setVisibility(View.VISIBLE);
        String btnText = ResUtils.getText(R.string.download);
        // Default text, which setInfo may replace below.
        downloadButton.setStateText(btnText);
        DownloadInfo downloadInfo = downloadManager.getDownloadingInfo(data.down_url);
        if (downloadInfo != null) {
            downloadButton.setInfo(downloadInfo);
            if (downloadInfo.status == 2) {
                downloadButton.refresh();
            }
            // Runs the update path at once, so a task with status 8, 16 or 64 shows the download
            // text straight after binding.
            onDownloadUpdate(downloadButton.getDownloadInfo());
        } else {
            // 已添加但未初始化
            DownloadInfo pendingInfo = downloadManager.getFinishedInfo(data.down_url);
            if (pendingInfo != null) {
                // The second argument is true here, as in the download list when the service is
                // not connected.
                downloadButton.setInfo(pendingInfo, true);
            } else {
                // 未添加
                downloadButton.setInfo(data);
            }
        }
        // Keyed by game id, which onDownloadUpdate matches against downloadInfo.gameId. A reused
        // row's button first leaves the entry of the game it showed before.
        int stale = downloadButtons.indexOfValue(downloadButton);
        if (stale >= 0) downloadButtons.removeAt(stale);
        downloadButtons.put(data.id, downloadButton);
    }

    @Override
    protected List<GameInfo> parseList(int id, ApiResponse response, HttpCall call) {
        // Rows are read from the "data" field of the response.
        return response.getList("data", GameInfo.class);
    }

    @Override
    protected int requestPage(int nextPage, HttpRequest request) {
        // Builds its own request, so the request passed in is not used.
        HttpRequest listRequest = newRequest();
        listRequest.setPath("Game/getAllNewServerGames");
        listRequest.setId(1151);
        listRequest.putParam("page", nextPage);
        // A single request with a row limit of 10000, with paging turned off in isLoadMoreEnabled,
        // fetches the whole list at once.
        listRequest.putParam("row",10000);
        return listRequest.execute(this);
    }
    @Override
    protected int getItemLayout(int type) {
        return R.layout.item_detail_server;
    }
    @Override
    public void onDownloadUpdate(DownloadInfo downloadInfo) {
        DownloadButton button = downloadButtons.get(downloadInfo.gameId);
        if (button != null) {
            // Statuses 8, 16 and 64 reset the label to the download text; every other status goes
            // to updateState.
            if (downloadInfo.status == 8
                    || downloadInfo.status == 16
                    || downloadInfo.status == 64) {
                button.setStateText(ResUtils.getText(R.string.download));
            } else {
                button.updateState(downloadInfo);
            }
        }
    }
    @Override
    protected boolean isLoadMoreEnabled(int type) {
        // Returning false limits the list to the single page fetched by requestPage.
        return false;
    }
}
