/*
 * Lists the download manager's tasks, keeps each visible row current as download updates arrive,
 * and lets the user open a game or delete a task. onViewCreated builds the list, fills it from
 * getAllTasks and then registers for updates; onDestroyView unregisters. Every bind records its
 * ViewHolder in rowHolders under the game id, so onDownloadUpdate can reach the visible row for a
 * task directly. Updates for games with no bound row are dropped. Status 32 removes the row; any
 * other status redraws the button and the size and status text in place.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.util.CacheUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.view.DownloadButton;

/**
 * <b>创建描述：</b>下载列表<br>
 */
public class MyDownloadGameFragment extends BaseFragment implements DownloadListener, BaseListAdapter.OnItemClickListener, BaseListAdapter.OnItemLongClickListener {
    private DownloadTaskAdapter adapter;
    private BaseCallback listHelper;
    /**
     * Maps game id to the holder now showing that game. bindItem keeps it one-to-one: at most one
     * holder per id, and at most one id per holder.
     */
    private SparseArray<BaseListAdapter.ViewHolder> rowHolders = new SparseArray<>();
    private DownloadManager downloadManager = DownloadManager.getInstance();

    /**
     * Replaces the adapter's data with every task the manager holds. When there are none, the
     * empty view is shown instead of a redraw.
     */
    public void loadData() {
        adapter.setData(DownloadManager.getInstance().getAllTasks());
        if (adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            listHelper.showEmpty();
        }
    }

    private void initList() {
        // Must run before loadData, which uses both adapter and listHelper.
        listHelper = new BaseCallback(findView(R.id.simple_rcv_root));
        listHelper.setEmptyText(R.string.tip_download_task_empty);
        listHelper.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadTaskAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        listHelper.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Stops the manager from calling onDownloadUpdate once this fragment's views are being
        // torn down.
        downloadManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
        loadData();
        // Registered only after the list exists. Updates that arrive before any row is bound find
        // nothing in rowHolders and are ignored.
        downloadManager.addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_recycleview;
    }

    /**
     * Asks for confirmation first. On confirm, the task is deleted, the task's row is removed
     * wherever it is by then, and the empty view is shown when none remain. The long press is always
     * consumed.
     */
    @Override
    public boolean onItemLongClick(View view, final int position) {
        final DownloadInfo info = adapter.getItem(position);
        if (info != null) {
            TipDialog.Builder builder = TipDialog.builder();
            builder.setContentRes(R.string.tip_del_download_task);
            builder.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.deleteTask(info);
                    adapter.removeItem(adapter.getData().indexOf(info));
                    if (adapter.getItemCount() == 0) {
                        listHelper.showEmpty();
                    }
                }
            });
            builder.show();
        }
        return true;
    }

    @Override
    public void onDownloadUpdate(DownloadInfo downloadInfo) {
        // Only rows bound by bindItem are reachable here. A task whose row has not been bound yet
        // gets no update.
        BaseListAdapter.ViewHolder vh = rowHolders.get(downloadInfo.gameId);
        if (vh != null) {
            // The row is found by its holder, not by a stored position, so rows removed earlier do
            // not shift the target. The mapping is dropped too, so later updates for this game are
            // ignored.
            if (downloadInfo.status == 32) {
                adapter.removeItem(adapter.indexOf(vh));
                rowHolders.remove(downloadInfo.gameId);
                if (adapter.getItemCount() == 0) {
                    listHelper.showEmpty();
                }
            } else {
                ((DownloadButton) vh.getView(R.id.dbtn_download)).updateState(downloadInfo);
                adapter.bindStatus(vh, downloadInfo);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        DownloadInfo info = adapter.getItem(position);
        if (info != null) {
            GameDetailActivity.start(info.gameId);
        }
    }


    public class DownloadTaskAdapter extends BaseListAdapter<DownloadInfo> {

        @Override
        public void bindItem(ViewHolder vh, final DownloadInfo downloadInfo, int position) {
            vh.setText(R.id.iv_icon, downloadInfo.imgUrl);
            vh.setText(R.id.tv_name, downloadInfo.name);
            vh.setText(R.id.tv_version, downloadInfo.versionName);
            ((DownloadButton) vh.getView(R.id.dbtn_download)).setInfo(downloadInfo, !downloadManager.isServiceConnected());
            bindStatus(vh, downloadInfo);
            // Re-registers the holder under this game id on each bind, replacing any earlier
            // entry. A reused holder first leaves the entry of the game it showed before.
            int stale = rowHolders.indexOfValue(vh);
            // Without this step, a recycled holder would stay listed under its old game too. An
            // update for that game would then write into a row showing a different one.
            if (stale >= 0) rowHolders.removeAt(stale);
            rowHolders.put(downloadInfo.gameId, vh);
        }

        /**
         * Chooses the size and status text from the status code. For statuses 1, 2, 4 and 8, and
         * any unlisted code, the size reads "read/total", each part formatted by
         * CacheUtils.formatSize. Status 2 shows the formatted speed followed by "/s". Statuses 0
         * and 16 show only the total. Status 32 blanks the size and leaves the status text as it
         * was.
         */
        public void bindStatus(ViewHolder vh, DownloadInfo downloadInfo) {
            TextView tvSize = vh.getView(R.id.tv_size);
            TextView tvStatus = vh.getView(R.id.tv_state);
            String size;
            switch (downloadInfo.status) {
                case 16:
                    size = CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.download_complete);
                    break;
                case 4:
                    size = CacheUtils.formatSize(downloadInfo.hasRead) + "/" + CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.paused);
                    break;
                case 2:
                    size = CacheUtils.formatSize(downloadInfo.hasRead) + "/" + CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(String.format("%s/s", CacheUtils.formatSize(downloadInfo.speed)));
                    break;
                case 1:
                    size = CacheUtils.formatSize(downloadInfo.hasRead) + "/" + CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.pending);
                    break;
                case 32:
                    size = "";
                    break;
                case 0:
                    size = CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.pending);
                    break;
                case 8:
                    size = CacheUtils.formatSize(downloadInfo.hasRead) + "/" + CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.download_fail);
                    break;
                // Any status code not listed above is shown as downloading, with progress.
                default:
                    size = CacheUtils.formatSize(downloadInfo.hasRead) + "/" + CacheUtils.formatSize(downloadInfo.totalSize);
                    tvStatus.setText(R.string.downloading);
                    break;
            }
            tvSize.setText(size);
        }

        @Override
        public int getItemLayoutId(int type) {
            return R.layout.item_download_task;
        }
    }
}
