/*
 * Shows a full-screen, non-cancelable grid of daily sign-in reward cards and lets the user claim
 * the next card. The record comes from the arguments or, when they hold none, from a GET request.
 * Before the list reaches SignInDayAdapter, its reward coins are reformatted; bindItem then styles
 * each card by comparing its day with sign_in_days and is_sign_today. A tap on a claimable card
 * posts a sign-in request. On success, markDayReceived animates the card, patches the next one and
 * rewrites the shared recordInfo, then SignInSuccessDialog opens, and closing it dismisses this
 * dialog as well.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.anim.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.KeyboardUtils;
import com.pelnotia.gamebox.bean.SignInDayInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.bean.SignInSuccessInfo;
import http.HttpCall;

import java.text.NumberFormat;

/**
 * Handles taps on the close icon and on the count text that opens the rules.
 */
public class SignInRecordDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Shared record: bindItem reads sign_in_days and is_sign_today from it, and markDayReceived
     * and loadSignInRecord overwrite it. It stays null until loaded when no argument was given,
     * and the adapter gets no data in that time.
     */
    private SignInRecordInfo recordInfo;
    private SignInDayAdapter adapter;
    private RecyclerView recyclerView;
    private TextView countView;
    private OnSignInRefreshListener refreshListener;

    /**
     * Stores the record in the Bundle under "signInRecordInfo" so it is restored with the
     * fragment; a null record makes the dialog load one itself.
     */
    public static SignInRecordDialog newInstance(SignInRecordInfo recordInfo) {
        Bundle args = new Bundle();
        args.putParcelable("signInRecordInfo", recordInfo);
        SignInRecordDialog fragment = new SignInRecordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_sign_in_records, container, false);
    }

    /**
     * Sizes the window to the full screen width and height reported by KeyboardUtils; with no
     * window nothing is changed.
     */
    @Override
    public void initWindow(Window window) {
        if (window == null)
            return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = KeyboardUtils.getScreenWidth();
        params.height = KeyboardUtils.getScreenHeight();
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        // Back presses and outside taps do not close it; this code dismisses it from the close
        // icon, after a failed load, or when the success dialog closes.
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            recordInfo = args.getParcelable("signInRecordInfo");
        }
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        bindClick(R.id.img_close, this);
        countView = bindClick(R.id.tv_durative_sign_in_count, this);
        recyclerView = findView(R.id.recyclerView);
        // Four cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new SignInDayAdapter();
        if (recordInfo != null) {
            countView.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, recordInfo.sign_in_count)));
            // Must run before the list reaches the adapter, because bindItem compares the formatted
            // reward_coin with "0". A restored dialog's record was formatted before it was saved.
            if (savedInstanceState == null) formatRewardCoins();
            adapter.setData(recordInfo.sign_in_chart);
        } else {
            // Until this request answers, the grid is empty and the count text keeps its layout
            // value.
            loadSignInRecord();
        }

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position past the end of the current list.
                if (position < adapter.getItemCount()) {
                    SignInDayInfo dayInfo = adapter.getData().get(position);
                    // canGet is set in bindItem (again after a failed claim), and only for the next
                    // card while today is not yet signed, so other cards never send a request. It is
                    // cleared until the answer comes, so a second tap sends no second request.
                    if (dayInfo.canGet) {
                        dayInfo.canGet = false;
                        requestSignIn(position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void requestSignIn(final int position) {
        // The card the layout manager shows at the adapter position, wherever the grid is scrolled.
        final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        // The loading overlay inside the tapped card stays up until either callback hides it.
        final FrameLayout loadingView = itemView.findViewById(R.id.box_loading);
        loadingView.setVisibility(View.VISIBLE);
        HttpRequest request = HttpRequest.create();
        request.setPath("SignIn/signIn");
        request.setId(1137);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                // The listener is told before the response data or the dialog's attached state is
                // checked, so it hears of every successful request.
                if (null != refreshListener) {
                    refreshListener.onRefresh();
                }
                loadingView.setVisibility(View.GONE);
                SignInSuccessInfo successInfo = response.getData(SignInSuccessInfo.class);
                if (null != successInfo && isAdded()) {
                    // With no data, or once the dialog is closed, the card stays unchanged.
                    markDayReceived(itemView, position, successInfo);
                }
            }

            @Override
            public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
                response.showError();
                // canGet is set again, so the user can retry after a failure.
                adapter.getData().get(position).canGet = true;
                // The overlay is hidden even if the dialog has since closed, because the view
                // reference was captured before the request.
                loadingView.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Replaces each reward_coin string with the default-locale NumberFormat form of its float
     * value, e.g. "10.00" becomes "10" and "0.0" becomes "0", which is what bindItem compares
     * against. Grouped text such as "1,500" no longer parses as a float, so each record must be
     * formatted only once.
     */
    private void formatRewardCoins() {
        NumberFormat format = NumberFormat.getInstance();
        for (SignInDayInfo dayInfo : recordInfo.sign_in_chart) {
            dayInfo.reward_coin = format.format(Float.parseFloat(dayInfo.reward_coin));
        }
    }

    /**
     * Fetches the record when none was passed in. On success it replaces recordInfo, then
     * refreshes the count and the list only while the dialog is attached.
     */
    private void loadSignInRecord() {
        HttpRequest request = HttpRequest.create();
        request.setPath("SignIn/getSignInHomePage");
        request.setId(1136);
        request.setMethod(HttpRequest.GET);
        request.execute(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                recordInfo = response.getData(SignInRecordInfo.class);
                if (null != recordInfo) {
                    if (null != adapter && isAdded()) {
                        countView.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, recordInfo.sign_in_count)));
                        formatRewardCoins();
                        // Clearing first makes the loaded chart replace any cards instead of
                        // appending to them.
                        adapter.clear();
                        adapter.addAll(recordInfo.sign_in_chart);
                    }
                }
            }

            @Override
            public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
                response.showError();
                // With no record to show, a failed load closes the dialog after the error is
                // shown.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            // Opens TipDialog with the sign-in rules as left-aligned content and a single close
            // button on the right.
            case R.id.tv_durative_sign_in_count:
                TipDialog.Builder builder = TipDialog.builder();
                builder.setTitleRes(R.string.title_sign_in_rule);
                builder.setGravity(Gravity.START);
                builder.setContentRes(R.string.sign_in_content_of_rule);
                builder.setLeftText("");
                builder.setRightTextRes(R.string.close);
                builder.show();
                break;
        }
    }


    /**
     * Inner class, so binding can read the dialog's recordInfo and resources directly.
     */
    class SignInDayAdapter extends BaseListAdapter<SignInDayInfo> {


        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_sign_in_per_day;
        }

        @Override
        public void bindItem(ViewHolder holder, SignInDayInfo item, int position) {
            RelativeLayout cardRootView = holder.getView(R.id.rl_card);//卡片根布局
            TextView mineralView = holder.getView(R.id.tv_reward_m_power);
            TextView goldView = holder.getView(R.id.tv_coin_reward);
            // Alpha is reset on every bind because holders are recycled, and a received card left
            // behind at 0.4.
            goldView.setAlpha(1);
            ImageView iconView = holder.getView(R.id.img_icon);
            // A "0" reward hides the coin text but keeps its space (INVISIBLE) and shows the
            // mineral icon; markDayReceived later checks this visibility before fading the coin
            // text.
            if (!item.reward_coin.equalsIgnoreCase("0")) {
                goldView.setVisibility(View.VISIBLE);
                goldView.setText(getString(R.string.reward_x_coin, item.reward_coin));
                iconView.setImageResource(R.drawable.ic_certification_goldebean);
            } else {
                goldView.setVisibility(View.INVISIBLE);
                iconView.setImageResource(R.drawable.ic_certification_m_power);
            }
            mineralView.setText(getString(R.string.reward_x_mineral_power, item.reward_mineral));
            ImageView hookView = holder.getView(R.id.img_received);//勾
            TextView dayView = holder.getView(R.id.tv_day);
            // Picks one of three looks. With sign_in_days 3 and is_sign_today 0, days 1 to 3 are
            // dimmed with a hook, day 4 reads "click to get" and becomes claimable, and day 5
            // onward are plain. With is_sign_today 1, day 4 instead reads "tomorrow can get".
            if (item.day <= recordInfo.sign_in_days) {
                goldView.setAlpha(0.4f);
                hookView.setVisibility(View.VISIBLE);
                cardRootView.setAlpha(0.4f);
                dayView.setAlpha(0.4f);
                dayView.setTextColor(Color.parseColor("#222222"));
                dayView.setText(getString(R.string.day_of_x, item.day));
            } else if (item.day == recordInfo.sign_in_days + 1) {//可以签到的天数
                if (1 == recordInfo.is_sign_today) {//1表示今天已签到
                    hookView.setVisibility(View.GONE);
                    cardRootView.setAlpha(1.0f);
                    dayView.setAlpha(1.0f);
                    dayView.setText(getString(R.string.tomorrow_can_get));
                    dayView.setTextColor(Color.parseColor("#ff833b"));
                } else {
                    hookView.setVisibility(View.GONE);
                    cardRootView.setAlpha(1.0f);
                    dayView.setAlpha(1.0f);
                    dayView.setTextColor(Color.parseColor("#ff833b"));
                    dayView.setText(getString(R.string.click_to_get));
                    // Only this branch sets canGet (a failed claim sets it again). A tap clears it
                    // until the answer, and markDayReceived after a successful claim.
                    item.canGet = true;
                }
            } else {
                hookView.setVisibility(View.GONE);
                cardRootView.setAlpha(1.0f);
                dayView.setAlpha(1.0f);
                dayView.setTextColor(Color.parseColor("#222222"));
                dayView.setText(getString(R.string.day_of_x, item.day));
            }
        }

    }

    /**
     * Closing the success dialog also dismisses this one, so both close together.
     */
    private void showSuccessDialog(SignInSuccessInfo successInfo) {
        SignInSuccessDialog successDialog = SignInSuccessDialog.newInstance(successInfo);
        successDialog.setOnCloseListener(new SignInSuccessDialog.OnCloseListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        successDialog.show();
    }

    /**
     * Updates the claimed card in place with animation rather than rebinding it, then moves the
     * record forward so later rebinds agree with what is shown.
     */
    private void markDayReceived(View itemView, int position, SignInSuccessInfo successInfo) {
        // The last card has no following card to mark.
        if (position != adapter.getItemCount() - 1) {//不是最后一个元素
            View tomorrowView = recyclerView.getLayoutManager().findViewByPosition(position + 1);
            if (tomorrowView == null) {
                // Off screen: bound again, from the record updated below.
                adapter.notifyItemChanged(position + 1);
            } else {
                // A visible next card is patched directly to the "tomorrow" label and colour that
                // bindItem uses for it once today is signed.
                TextView tomorrowDayView = tomorrowView.findViewById(R.id.tv_day);
                tomorrowDayView.setText(getString(R.string.tomorrow_can_get));
                tomorrowDayView.setTextColor(Color.parseColor("#ff833b"));
            }
        }
        ImageView hookView = itemView.findViewById(R.id.img_received);//勾
        hookView.setVisibility(View.VISIBLE);
        RelativeLayout cardRootView = itemView.findViewById(R.id.rl_card);//卡片根布局
        cardRootView.animate().alpha(0.4f).setDuration(300).start();
        TextView dayView = itemView.findViewById(R.id.tv_day);
        // The label is built from position + 1, so position 0 reads as day 1.
        dayView.setText(getString(R.string.day_of_x, (position + 1)));
        dayView.setTextColor(Color.parseColor("#4a4a4a"));
        dayView.animate().alpha(0.4f).setDuration(300).start();
        TextView rewardCoinView = itemView.findViewById(R.id.tv_coin_reward);

        // Checking visibility skips fading coin text that bindItem hid for a "0" reward.
        if (rewardCoinView.getVisibility() == View.VISIBLE) {//只有金币不为零才能变换透明度
            rewardCoinView.animate().alpha(0.4f).setDuration(300).start();
        }
        hookView.setScaleX(2);//设置初始放大倍数
        hookView.setScaleY(2);
        // The hook shrinks from double size to normal over 300 ms, and the success dialog opens
        // only when that animation ends.
        hookView.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showSuccessDialog(successInfo);
            }
        }).start();
        //刷新总签到次数
        if (null != recordInfo) {
            // Example: claiming the card at position 3 with day 4 sets sign_in_days to 4 and
            // is_sign_today to 1, so a rebind shows days 1 to 4 received and day 5 as "tomorrow
            // can get".
            recordInfo.sign_in_count = successInfo.sign_days_count;
            recordInfo.sign_in_days = adapter.getData().get(position).day;
            recordInfo.is_sign_today = 1;
            countView.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, recordInfo.sign_in_count)));
        }
        // Clearing canGet stops a second tap on the same card from sending another request; the
        // record above now counts today, so a rebind keeps the card received.
        adapter.getData().get(position).canGet=false;//刷新数据
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public SignInRecordDialog setRefreshListener(OnSignInRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public interface OnSignInRefreshListener {
        void onRefresh();
    }

}
