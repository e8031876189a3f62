/*
 * Shows the mineral power screen: a header with the user's current mineral power, expected coins
 * and a progress bar toward the maximum, above a task list split into daily and other sections.
 * The list comes from one request whose two arrays parseList flattens, with a title row before
 * each section, and bindItem draws title and task rows by item type. The header is fetched
 * separately by loadMineralPower on each resume and after a sign-in refresh. Task rows expand one
 * at a time, tracked by expandedPosition, which must be reset whenever the list reloads.
 */
package com.pelnotia.gamebox.ui.coin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.MineralBehaviorInfo;
import com.pelnotia.gamebox.bean.MineralPowerInfo;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.helper.LinkOpener;

import java.util.ArrayList;
import java.util.List;

import http.HttpCall;

public class MineralPowerFragment extends SimpleListFragment<MineralBehaviorInfo> implements View.OnClickListener {
    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Adapter position of the single expanded task row, or -1 when none is open.
     */
    private int expandedPosition = -1;


    @Override
    protected int getLayoutId() {
        return R.layout.frag_mineral_power;
    }

    @Override
    protected int getItemLayout(int viewType) {
        if (viewType == MineralBehaviorInfo.TYPE_TITLE)
            return R.layout.item_mineral_title;
        return R.layout.item_mineral_behavior;
    }

    @Override
    protected boolean isItemClickable(int viewType) {
        return false;
    }

    @Override
    protected int requestPage(int page, HttpRequest request) {
        // A fresh request replaces the passed one and no page is sent. The whole list arrives in
        // one response, and load-more is disabled in setupList.
        request = newRequest();
        request.setPath("mineralPower/get_behavior_list_v2");
        request.setShowLoading(false);
        request.setId(1100);
        return request.execute(this);
    }

    @Override
    protected List<MineralBehaviorInfo> parseList(int page, ApiResponse response, HttpCall call) {
        List<MineralBehaviorInfo> dailyList = response.getList("data.everyday", MineralBehaviorInfo.class);
        List<MineralBehaviorInfo> otherList = response.getList("data.other", MineralBehaviorInfo.class);

        // Builds title, daily tasks, title, other tasks; with 3 daily and 2 other tasks the result
        // has 7 rows, with titles at positions 0 and 4.
        List<MineralBehaviorInfo> list = new ArrayList<>();
        MineralBehaviorInfo info = new MineralBehaviorInfo();
        info.item_type = MineralBehaviorInfo.TYPE_TITLE;
        info.title = ResUtils.getText(R.string.everyday_task);
        list.add(info);
        list.addAll(dailyList);

        info = new MineralBehaviorInfo();
        info.item_type = MineralBehaviorInfo.TYPE_TITLE;
        info.title = ResUtils.getText(R.string.other_task);
        list.add(info);
        list.addAll(otherList);

        return list;
    }

    public static void start(Context context) {
        FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(context);
        builder.setTitle(R.string.mineral_power);
        builder.setFragment(MineralPowerFragment.class);
        builder.start();
    }

    /**
     * A failure here is ignored, so the header keeps whatever it showed before.
     */
    private void loadMineralPower() {
        HttpRequest request = newRequest();
        request.setPath("MineralPower/valid_mineral_power");
        request.setId(1367);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                MineralPowerInfo info = response.getData(MineralPowerInfo.class);
                showMineralPower(info);
            }

            @Override
            public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception cause) {
            }
        });
    }

    /**
     * The bar's max and progress go through Double and are truncated to int, so a value of 12.7 is
     * drawn as 12.
     */
    private void showMineralPower(MineralPowerInfo info) {
        setText(R.id.tv_my_mpower, ResUtils.getFormatted(R.string.tip_my_mineral_power_, info.mineral_power));
        setText(R.id.tv_coin, ResUtils.getFormatted(R.string.tip_can_get_coin_, info.expect_number));
        setText(R.id.tv_max, String.valueOf(info.max_mineral_power));

        progressBar = findView(R.id.pb_progress);
        progressBar.setMax(Double.valueOf(info.max_mineral_power).intValue());
        progressText = findView(R.id.tv_progress);
        progressText.setText(info.today_mineral_power);
        progressBar.setProgress(Double.valueOf(info.today_mineral_power).intValue());

        // Place the progress label above the current progress position, kept inside the bar
        progressText.post(new Runnable() {
            @Override
            public void run() {
                // Pixel offset of the current progress: progress 30 of max 100 on a 400 px bar
                // gives 120.
                double x = progressBar.getProgress() * 1.0 / progressBar.getMax() * progressBar.getWidth();
                // When the filled part is narrower than 10 dp, the bar switches to the clip
                // progress drawable.
                if (x < KeyboardUtils.dp2px(10.0f)) {
                    progressBar.setProgressDrawable(ResUtils.getDrawable(R.drawable.vip_progress_drawable_clip));
                }
                // Centres the label on x and clamps it between 0 and bar width minus label width;
                // with a 60 px label, x of 120 gives 90, and x of 10 gives 0 instead of -20.
                int translationX = Math.min(Math.max(0, (int) (x - progressText.getWidth() / 2f)), progressBar.getWidth() - progressText.getWidth());
                progressText.setTranslationX(translationX);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        loadMineralPower();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The history menu is added only when hosted by FragmentHolderActivity; its clicks reach
        // the else branch of onClick.
        if (activity instanceof FragmentHolderActivity) {
            ((FragmentHolderActivity) activity).setMenuText(activity.getString(R.string.history_record), 12, this);
        }
        bindClick(R.id.tv_open_dvip, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_open_dvip) {
            // Logged-in DVIP users go to their own DVIP page; everyone else goes to the page for
            // opening DVIP.
            if (UserManager.isLoggedIn() && UserManager.getUserInfo().isDvip()) {
                CommonUtils.startActivity(MyDVipActivity.class);
            } else {
                CommonUtils.startActivity(DVipActivity.class);
            }
        } else {
            // Any other clicked view, which covers the history menu registered in onViewCreated,
            // opens the mineral power record list.
            FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
            builder.setTitle(R.string.mineral_power_record);
            builder.setFragment(MineralRecordFragment.class);
            builder.start();
        }
    }

    @Override
    public void setupList(BaseCallback callback) {
        super.setupList(callback);
        callback.setLoadMoreEnabled(false);
        // Disabling change animations stops notifyItemChanged from cross-fading rows as they
        // expand or collapse; the catch covers an animator that is null or not a
        // SimpleItemAnimator.
        try {
            ((SimpleItemAnimator) callback.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, final int position) {
        // Collapses the open row first, so clicking the open row only closes it and the else
        // branch clears the index. With row 2 open, clicking row 5 closes 2 and opens 5; clicking
        // 5 again closes it and leaves -1.
        if (expandedPosition >= 0) {
            adapter.getItem(expandedPosition).isExpand = false;
            adapter.notifyItemChanged(expandedPosition);
        }
        if (position != expandedPosition) {
            adapter.getItem(position).isExpand = true;
            adapter.notifyItemChanged(position);
            expandedPosition = position;
            // When the expanded row is the last one, scrolls to it after 50 ms to bring its newly
            // shown description into view.
            if (position == adapter.getItemCount() - 1) {
                listCallback.getRecyclerView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listCallback.getRecyclerView().smoothScrollToPosition(position);
                    }
                }, 50);
            }
        } else {
            expandedPosition = -1;
        }
    }

    @Override
    protected void bindItem(BaseListAdapter.ViewHolder holder, MineralBehaviorInfo info, int position) {
        if (info.item_type == MineralBehaviorInfo.TYPE_TITLE) {
            holder.setText(R.id.tv_title, info.title);
        } else {
            holder.setText(R.id.iv_icon, info.icon);
            holder.setText(R.id.tv_name, info.name);
            TextView tvCount = holder.setText(R.id.tv_count, info.all_mineral_str);
            Button button = holder.getView(R.id.btn_go);
            if (CommonUtils.isEmpty(info.go_des)) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(info.go_des);
            }
            // The click listener reads the URL back from this tag when the button is pressed.
            button.setTag(info.url);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    // URLs containing the SignIn link open the sign-in dialog here; any other URL
                    // goes to LinkOpener.
                    if (url.contains("gameboxlink://SignIn")) {
                        SignInRecordDialog.newInstance(null).setRefreshListener(new SignInRecordDialog.OnSignInRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // The list is about to reload, so the stored index could point at
                                // a different row and is cleared first; the header is reloaded too
                                // and a type 6 UserEvent is posted to subscribers.
                                expandedPosition = -1;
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
            if (info.isExpand) {
                tvDesc.setVisibility(View.VISIBLE);
                ivExpand.setRotation(180);
            } else {
                tvDesc.setVisibility(View.GONE);
                ivExpand.setRotation(0);
            }
            // Only status 0 enables the button and gives the count the main colour; any other
            // status disables it and greys the count.
            button.setEnabled(info.status == 0);
            tvCount.setTextColor(ResUtils.getColor(info.status == 0 ? R.color.color_main : R.color.font_gray));
        }
    }

    @Override
    protected int getItemViewType(MineralBehaviorInfo info) {
        return info.item_type;
    }
}
