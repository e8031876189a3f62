/*
 * Lists the user's coin records in pages, where type 0 rows are group headers with a time and pay
 * and earn totals, and type 1 rows are single records. Each page response also carries a
 * locked-coin balance, which parseList uses to show or hide the lock-coin section, and a has_more
 * flag that turns load-more on or off. The fragment registers with EventBus in onViewCreated. It
 * reloads the list on a UserEvent of type 4, which FlexibleUnlockCoinActivity posts after an
 * unlock.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.bean.CoinRecordInfo;
import com.pelnotia.gamebox.event.UserEvent;

import http.HttpCall;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinRecordFragment extends SimpleListFragment<CoinRecordInfo> {
    /**
     * Set by each parseList from data.has_more (1 means more) and read by isLoadMoreEnabled, so it
     * reflects the latest page.
     */
    private boolean hasMore;

    /**
     * Locked balance from data.bgcg_balance in the latest response.
     */
    private int coinBalance;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_coin_record;
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        callback.setRefreshEnabled(true);
        callback.setShowEmpty(true);
        callback.setEmptyImage(R.drawable.ic_assets_empty);
        callback.setEmptyText(R.string.tip_coin_record_empty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page size is set in onCreate, before the view and list are set up.
        setPageSize(15);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        // Type 4 is what FlexibleUnlockCoinActivity posts after a successful unlock; other types
        // are ignored.
        if (4 == event.type) {
            listCallback.refresh();
        }
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        EventBusUtils.register(this);
        bindClick(R.id.tv_unlocked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(RegularUnLockCoinActivity.class);
            }
        });
    }

    @Override
    protected List<CoinRecordInfo> parseList(int action, ApiResponse result, HttpCall call) {
        coinBalance = result.getInt("data.bgcg_balance", 0);
        // A zero or negative balance hides the lock row and its divider. A balance of 250 shows
        // both, with "250" as the count.
        if (0 >= coinBalance) {
            hideView(R.id.ll_lock_coin);
            hideView(R.id.v_lock_coin_line);
        } else {
            showView(R.id.ll_lock_coin);
            showView(R.id.v_lock_coin_line);
            setText(R.id.tv_coin_count, String.valueOf(coinBalance));
        }
        // A missing has_more defaults to 0, which turns load-more off.
        hasMore = result.getInt("data.has_more", 0) == 1;
        return result.getList("data.record_list", CoinRecordInfo.class);
    }

    @Override
    protected boolean isLoadMoreEnabled(int action) {
        return hasMore;
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // Unlike CoinPageFragment, this fills the request passed in, and it returns the constant
        // 1029, matching setId.
        request.setPath("coin/record_lists");
        request.setId(1029);
        request.putParam("page", page);
        request.putParam("row", defaultPageSize);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
        return 1029;
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Any viewType other than 0 gets the child layout.
        if (viewType == 0) {
            return R.layout.item_coin_record_group;
        }
        return R.layout.item_coin_record_child;
    }

    @Override
    protected int getItemViewType(CoinRecordInfo record) {
        return record.type;
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, CoinRecordInfo record, int position) {
        // Types other than 0 and 1 bind nothing.
        switch (record.type) {
            case 0:// group
                holder.setText(R.id.tv_title, record.time);
                holder.setText(R.id.tv_pay, getString(R.string.pay_x, record.sub));
                holder.setText(R.id.tv_earn, getString(R.string.earn_x, record.add));
                // The first group header hides its top line; later headers show it to separate the
                // groups.
                holder.getView(R.id.v_top_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                break;
            case 1:// children
                holder.setText(R.id.iv_icon, record.icon);
                holder.setText(R.id.tv_title, record.remark);
                holder.setText(R.id.tv_time, record.time);
                holder.setText(R.id.tv_result, record.num);
                // A child's bottom line is hidden when the next row starts a new group, and the
                // last row keeps it. For [group, child, child, group, child], the child at 2 hides
                // its line, while those at 1 and 4 show it.
                if (position < adapter.getCount() - 1
                        && adapter.getItem(position + 1).type == 0) {
                    holder.getView(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.line).setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
