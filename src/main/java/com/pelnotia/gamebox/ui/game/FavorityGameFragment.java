/*
 * Lists the games the user has collected, one page at a time from "game/my_collect_game", and
 * shows a tip text when the list is empty. Each row's button opens a confirm dialog. Confirming
 * sends "game/collect_game" with status 0 for that game, and a successful reply removes its row.
 * Tapping a row opens the game's detail screen. The base list fragment drives paging and calls
 * requestPage and parseList, while the rows and their callbacks share its adapter.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.util.List;

import http.HttpCall;

/**
 * <p><b>描述：</b>我收藏的游戏列表</p>
 */
public class FavorityGameFragment extends SimpleListFragment<GameInfo> {

    /**
     * Tags the cancel request. The callback is an inline one rather than this fragment, so the id
     * is not used to route the response here. The detail screen tags its collect toggle with the
     * same value.
     */
    private final static int REQ_ID_CANCEL_COLLECT = 1023;


    @Override
    protected int getLayoutId() {
        return R.layout.simple_recycleview;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_game;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, final GameInfo info, final int pos) {
        holder.setText(R.id.iv_icon, info.icon);
        holder.setText(R.id.tv_name, info.game_name);
        holder.setText(R.id.tv_scores, String.valueOf(info.game_score));

        // The button text is always the collected label, because every row in this list is a
        // collected game.
        Button button = holder.getView(R.id.btn_open);
        button.setText(R.string.collected);
        button.setTag(holder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is kept in the button tag so the row's game is looked up at click
                // time. The bound pos may be stale after earlier rows were removed.
                final GameInfo clicked = adapter.getItem(adapter.indexOf((BaseListAdapter.ViewHolder) view.getTag()));
                TipDialog.Builder builder = TipDialog.builder();
                builder.setContentRes(R.string.tip_cancel_collection);
                builder.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The game read at click time is the one cancelled, even if earlier rows
                        // went meanwhile. A null item means the row was gone, so nothing is sent.
                        if (clicked == null) return;
                        HttpRequest request = newRequest();
                        request.setPath("game/collect_game");
                        request.setId(REQ_ID_CANCEL_COLLECT);
                        request.putParam("game_id", clicked.id);
                        request.putParam("status", 0);
                        request.execute(new HttpRequest.HttpCallback() {
                            @Override
                            public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                                // The row's position is looked up again when the reply arrives,
                                // because rows may have been removed while the request was in
                                // flight.
                                adapter.removeItem(adapter.getData().indexOf(clicked));
                                // When the last row goes, a refresh reloads the list so the base
                                // can show the empty text set in setupList.
                                if (adapter.getCount() == 0) {
                                    refresh();
                                }
                            }

                            @Override
                            public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception error) {
                                Toaster.showRes(R.string.tip_operation_fail);
                            }
                        });
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    protected List<GameInfo> parseList(int requestId, ApiResponse response, HttpCall call) {
        // Each page's reply is parsed as a list of GameInfo from the response.
        return response.getList(GameInfo.class);
    }


    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        // The base setup runs first, then the empty-list tip is replaced with the
        // collection-specific text.
        callback.setEmptyText(R.string.tip_collect_empty);
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        request.setPath("game/my_collect_game");
        // The same id is set on the request and returned, so the base can match the reply to this
        // page load.
        request.setId(requestId);
        request.putParam("p", page);
        request.execute(this);
        return requestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments there is nothing more to read.
        if (bundle == null) return;

        bundle.getInt("listType");
    }

    @Override
    public void onItemClick(View itemView, int pos) {
        GameInfo info = adapter.getItem(pos);
        // A null item is skipped, so a tap on a position with no game opens nothing.
        if (info != null) {
            GameDetailActivity.start(info.id);
        }
    }
}
