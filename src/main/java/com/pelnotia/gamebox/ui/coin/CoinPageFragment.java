/*
 * Shows the user's mineral power page: a header with mineral power, expected coins and coin
 * balance, above a list of tasks. The header comes from its own request in loadMineralPower, while
 * the list comes from requestPage, which the list base class drives. parseList flattens two
 * response arrays into one list, each led by a title row, and item_type then picks the layout and
 * binding for each row. expandedIndex is shared by onItemClick and the sign-in refresh callback. A
 * row's button either opens the sign-in dialog, whose refresh reloads both list and header, or
 * hands the row's url to LinkOpener.
 */
package com.pelnotia.gamebox.ui.coin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseCallback;
import com.pelnotia.gamebox.base.common.BaseEvent;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.MineralBehaviorInfo;
import com.pelnotia.gamebox.bean.MineralPowerInfo;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.LinkOpener;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;

import http.HttpCall;

import java.util.ArrayList;
import java.util.List;

public class CoinPageFragment extends SimpleListFragment<MineralBehaviorInfo> implements View.OnClickListener {
    /**
     * Adapter position of the expanded task row, or -1 when none; onItemClick collapses this row
     * before expanding another, so taps through onItemClick leave at most one open.
     */
    private int expandedIndex = -1;

    /**
     * Opens this page hosted in FragmentHolderActivity, titled with the mineral power string.
     */
    public static void start(Context context) {
        FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(context);
        builder.setTitle(R.string.mineral_power);
        builder.setFragment(CoinPageFragment.class);
        builder.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_coin_page;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        Activity activity = getActivity();
        // The assets-record menu is added only when hosted by FragmentHolderActivity. This
        // fragment is its listener, and the menu view matches none of the three ids in onClick, so
        // a tap falls to the final else and opens CoinRecordFragment.
        if (activity instanceof FragmentHolderActivity) {
            ((FragmentHolderActivity) activity).setMenuText(activity.getString(R.string.assets_record), 17, this);
        }

        // The header request runs separately from the list request that the base class starts.
        loadMineralPower();

        bindClick(R.id.tv_introduction, this);
        bindClick(R.id.tv_recharge02, this);
        bindClick(R.id.tv_my_mpower, this);
    }

    @Override
    protected List<MineralBehaviorInfo> parseList(int action, ApiResponse result, HttpCall call) {
        // The result is [everyday title, everyday rows..., other title, other rows...]. For
        // example, 2 everyday and 3 other rows give 7 items, with the titles at positions 0 and 3.
        List<MineralBehaviorInfo> everydays = result.getList("data.everyday", MineralBehaviorInfo.class);
        List<MineralBehaviorInfo> others = result.getList("data.other", MineralBehaviorInfo.class);
        List<MineralBehaviorInfo> list = new ArrayList<>();
        MineralBehaviorInfo info = new MineralBehaviorInfo();
        info.item_type = MineralBehaviorInfo.TYPE_TITLE;
        info.title = ResUtils.getText(R.string.everyday_task);
        list.add(info);
        list.addAll(everydays);
        // A fresh instance is needed for the second title; reusing info would put the same object
        // in the list twice and overwrite the first title.
        info = new MineralBehaviorInfo();
        info.item_type = MineralBehaviorInfo.TYPE_TITLE;
        info.title = ResUtils.getText(R.string.other_task);
        list.add(info);
        list.addAll(others);
        return list;
    }

    private void loadMineralPower() {
        HttpRequest request = newRequest();
        request.setPath("MineralPower/valid_mineral_power");
        request.setId(1367);
        // Request 1367 feeds only the header. Failure is ignored, so the header keeps whatever
        // text the layout holds.
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int actionId, ApiResponse result, HttpCall call) {
                MineralPowerInfo info = result.getData(MineralPowerInfo.class);
                showMineralPower(info);
            }

            @Override
            public void onFailure(int actionId, ApiResponse result, HttpCall call, Exception error) {
            }
        });
    }

    private void showMineralPower(MineralPowerInfo info) {
        setText(R.id.tv_my_mpower, ResUtils.getFormatted(R.string.tip_my_mineral_power_, info.mineral_power));
        setText(R.id.tv_coin, ResUtils.getFormatted(R.string.tip_can_get_coin_, info.expect_number));
        // The coin balance comes from UserManager's cached user info, not from this response.
        setText(R.id.tv_coin_nums, CoinFormatter.format(UserManager.getUserInfo().bgcc_balance));
    }

    @Override
    protected boolean isLoadMoreEnabled(int action) {
        // The whole list arrives in one response, so load-more is off.
        return false;
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        // Pull-to-refresh is off. After a sign-in the list reloads through refresh().
        callback.setRefreshEnabled(false);
        try {
            ((SimpleItemAnimator) callback.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // Ignores the request and page the base class passes in and builds its own with id 1100
        // and no loading dialog. It returns whatever execute returns.
        HttpRequest newRequest = newRequest();
        newRequest.setPath("mineralPower/get_behavior_list_v2");
        newRequest.setShowLoading(false);
        newRequest.setId(1100);
        return newRequest.execute(this);
    }

    @Override
    protected int getItemLayout(int type) {
        // Title rows use the title layout; every other item_type uses the behavior layout.
        return type == MineralBehaviorInfo.TYPE_TITLE ? R.layout.item_mineral_title : R.layout.item_mineral_behavior;
    }

    @Override
    protected int getItemViewType(MineralBehaviorInfo info) {
        return info.item_type;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_introduction) {
            WebViewActivity.start(getString(R.string.coin_tip), "http://game.appsite.example/app.php/article/miji");
        } else if (v.getId() == R.id.tv_recharge02) {
            CommonUtils.startActivity(BuyCoinActivity.class);
        } else if (v.getId() == R.id.tv_my_mpower) {
            FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
            builder.setTitle(R.string.mineral_power_record);
            builder.setFragment(MineralRecordFragment.class);
            builder.start();
        } else {
            FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
            builder.setFragment(CoinRecordFragment.class);
            builder.setTitle(R.string.assets_record);
            builder.start();
        }
    }

    @Override
    public void onItemClick(View contentView, final int position) {
        // The old row is collapsed first, which makes a second tap on the same row a toggle. For
        // example, with expandedIndex 2, tapping 2 collapses it and sets -1. Tapping 4 instead
        // collapses 2, expands 4 and sets 4.
        if (expandedIndex >= 0) {
            adapter.getItem(expandedIndex).isExpand = false;
            adapter.notifyItemChanged(expandedIndex);
        }
        if (position == expandedIndex) {
            expandedIndex = -1;
            return;
        }
        adapter.getItem(position).isExpand = true;
        adapter.notifyItemChanged(position);
        expandedIndex = position;
        int dataSize = adapter.getCount();
        // keep the expanded last item in view
        if (position == dataSize - 1) {
            // The 50 ms delay runs the scroll after the rebind from notifyItemChanged, so it
            // scrolls against the expanded height of the row.
            listCallback.getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listCallback.getRecyclerView().smoothScrollToPosition(position);
                }
            }, 50);
        }
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, MineralBehaviorInfo info, final int position) {
        // Title rows show only their title text.
        if (info.item_type == MineralBehaviorInfo.TYPE_TITLE) {
            holder.setText(R.id.tv_title, info.title);
            return;
        }
        holder.setText(R.id.iv_icon, info.icon);
        holder.setText(R.id.tv_name, info.name);
        TextView tvCount = holder.setText(R.id.tv_count, info.all_mineral_str);
        Button btnGo = holder.getView(R.id.btn_go);
        // An empty go_des hides the button, but it still gets its tag and listener below.
        if (CommonUtils.isEmpty(info.go_des)) {
            btnGo.setVisibility(View.GONE);
        } else {
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setText(info.go_des);
        }
        // The listener reads the url from the tag, so a click uses the url from this view's latest
        // bind.
        btnGo.setTag(info.url);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                // Any url containing the sign-in link opens SignInRecordDialog instead of going
                // through LinkOpener.
                if (url.contains("gameboxlink://SignIn")) {
                    SignInRecordDialog.newInstance(null).setRefreshListener(new SignInRecordDialog.OnSignInRefreshListener() {
                        @Override
                        public void onRefresh() {
                            expandedIndex = -1; // the reloaded rows come collapsed
                            // After a sign-in, both the list and the header reload, and a
                            // UserEvent of type 6 is posted.
                            refresh();
                            loadMineralPower();
                            BaseEvent event = new UserEvent();
                            event.setType(6);
                            event.post();
                        }
                    }).show();
                } else {
                    LinkOpener.open(getContext(), url, false);
                }
            }
        });
        TextView tvDesc = holder.setText(R.id.tv_desc, info.describe);
        ImageView ivExpand = holder.getView(R.id.iv_expand);
        // Expansion is kept on the item, so it survives rebinds; the arrow turns 180 degrees when
        // open.
        if (info.isExpand) {
            tvDesc.setVisibility(View.VISIBLE);
            ivExpand.setRotation(180);
        } else {
            tvDesc.setVisibility(View.GONE);
            ivExpand.setRotation(0);
        }
        // Status 0 gives an enabled button and a main-colour count; any other status disables the
        // button and greys the count.
        btnGo.setEnabled(info.status == 0);
        tvCount.setTextColor(ResUtils.getColor(info.status == 0 ? R.color.color_main : R.color.font_gray));
    }
}
