/*
 * Abstract game list screen whose rows each carry a download button kept in step with
 * DownloadManager. Each response is turned into GameInfo rows, and bindItem fills every row and
 * seeds its button from the manager's in-progress record, its finished record, or the game itself.
 * Each bound button is stored in downloadButtons under its game id. Between onCreate and onDestroy
 * the fragment listens to the manager, and onDownloadUpdate uses that map to send each event to
 * the button of the matching game.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.service.DownloadListener;
import com.pelnotia.gamebox.view.DownloadButton;
import http.HttpCall;

import java.text.DecimalFormat;
import java.util.List;

public abstract class GameListFragment extends SimpleListFragment<GameInfo> implements DownloadListener {

    /**
     * Maps game id to the button last bound for it; onDownloadUpdate finds its target here by
     * info.gameId.
     */
    protected SparseArray<DownloadButton> downloadButtons = new SparseArray<>();
    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.3456 becomes "12.35" and 1.5
     * stays "1.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    @Override
    protected List<GameInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        // requestId and call are ignored; every response is read as a list of GameInfo.
        return response.getList(GameInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is undone in onDestroy, which removes the listener before calling super.onDestroy.
        downloadManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, GameInfo item, int position) {
        holder.setText(R.id.iv_icon, item.icon);
        holder.setText(R.id.tv_name, item.game_name);
        holder.setText(R.id.tv_scores, formatPlayerNum(item));
        holder.setText(R.id.tv_desc, item.features);

        holder.getView(R.id.btn_open).setVisibility(View.INVISIBLE);
        DownloadButton button = holder.getView(R.id.dbtn_download);
        button.setVisibility(View.VISIBLE);
        button.setStateText(ResUtils.getText(R.string.download));
        // An in-progress record wins over a finished one, and the game itself is the fallback when
        // the manager has neither.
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
        // put replaces any earlier button stored for the same id, so only the most recently bound
        // row for a game receives updates.
        downloadButtons.put(item.id, button);
    }

    protected String formatPlayerNum(GameInfo item) {
        int dowNum = item.dow_num;
        // A zero or negative count shows the score alone, with no player number.
        if (dowNum <= 0) {
            return item.game_score;
        }
        String numText;
        // Worked example: 9999 shows as "9999", 123456 as "12.35" plus unit_w, and 150000000 as
        // "1.5" plus unit_y.
        if (dowNum < 10000) {
            numText = String.valueOf(dowNum);
        } else if (dowNum < 100000000) {
            numText = decimalFormat.format(item.dow_num / 10000.0) + ResUtils.getText(R.string.unit_w);
        } else {
            numText = decimalFormat.format(item.dow_num / 100000000.0) + ResUtils.getText(R.string.unit_y);
        }
        return ResUtils.getFormatted(R.string.game_player_num_x, item.game_score, numText);
    }

    @Override
    public void onDownloadUpdate(DownloadInfo info) {
        // Events for games with no bound button are dropped.
        DownloadButton button = downloadButtons.get(info.gameId);
        if (button != null) {
            // These three status values reset the label to the plain download text; every other
            // status goes to updateState.
            if (info.status == 8
                    || info.status == 16
                    || info.status == 64) {
                button.setStateText(ResUtils.getText(R.string.download));
            } else {
                button.updateState(info);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        GameInfo item = adapter.getItem(position);
        // A null item from the adapter is ignored rather than opening a detail screen.
        if (item != null) {
            GameDetailActivity.start(item.id);
        }
    }
}
