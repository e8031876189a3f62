/*
 * Drives the coin page. On view creation it wires the click handlers, shows the cached balance and
 * sends background requests. All responses come back to the one onSuccess switch, keyed by request
 * id: home page data (1097) fills the balance, power text and per-category claim amounts, and pot
 * data (3000) fills the mineral amount. Claiming sends 3001 and 1098, then schedules a home page
 * reload. Most requests go out only for a logged-in user, and user events from the bus trigger
 * redraws or sign-in checks. The nested TaskAdapter renders the task grid, which is fetched only
 * while it is empty.
 */
package com.pelnotia.gamebox.ui.coin;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseListAdapter;
import com.pelnotia.gamebox.base.anim.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.bean.CoinPageInfo;
import com.pelnotia.gamebox.bean.CoinTaskInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.helper.LinkOpener;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;

import http.HttpCall;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description  金币 Fragment
 */
public class CoinFragment extends BaseFragment implements View.OnClickListener {
    private TextView noticeView;
    private TextView coinCountView;
    private TextView mineralPowerView;
    private TextView mineralGoldView;
    private TaskAdapter taskAdapter;
    private ImageView redPacketDot;

    /**
     * Set from data.coin in the 3000 response (0 when absent), sent as the count by
     * receiveMineralGold, and reset to 0 after a 3001 success.
     */
    private long pendingPotCoins; // 待领取的矿池金币

    // 分类 id 对应页面上3个待领取控件
    private SparseArray<TextView> coinViews = new SparseArray<>();

    /**
     * Balance last fully shown. showCoin animates from this value and only assigns it when the
     * animation ends, so during an animation it still holds the start point.
     */
    private long displayedCoin = 0;
    /**
     * Bound to the main looper and used only for the delayed home page reload; pending callbacks
     * are cleared before each new post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.frag_coin;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventBusUtils.register(this);

        bindClick(R.id.box_coin, this);
        coinCountView = findView(R.id.tv_coin_nums);
        mineralPowerView = bindClick(R.id.tv_mineral_power, this);
        mineralGoldView = bindClick(R.id.tv_get_mineral_gold, this);
        noticeView = findView(R.id.tv_notice);
        bindClick(R.id.tv_recharge, this);
        bindClick(R.id.box_redpacket, this);
        bindClick(R.id.tv_help, this);
        bindClick(R.id.tv_sign_in, this);
        bindClick(R.id.tv_coupon, this);

        TextView gameTv = bindClick(R.id.tv_get_game_gold, this);
        TextView loginTv = bindClick(R.id.tv_get_topline_gold, this);
        TextView circleTv = bindClick(R.id.tv_get_circle_gold, this);
        // Keys are matched against item.category_id in the home page beans_list. bindHomePage
        // updates only categories present in this map and ignores all others.
        coinViews.put(4, gameTv);
        coinViews.put(5, circleTv);
        coinViews.put(7, loginTv);
        redPacketDot = findView(R.id.iv_repacket_unread_dot);

        // refreshCoinDisplay needs the views found above, and it shows the cached balance before
        // the home page response from loadData replaces it.
        refreshCoinDisplay();
        requestSignInPage();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Help is the only action open to logged-out users; every click below is refused with a
        // toast when nobody is logged in.
        if (v.getId() == R.id.tv_help) {
            WebViewActivity.start(getText(R.string.coin_tip), "http://game.coinbox.example/app.php/article/miji");
            return;
        }
        if (!UserManager.isLoggedIn()) {
            Toaster.showRes(R.string.tip_unlogin);
            return;
        }
        switch (v.getId()) {
            // All four claim views run the same claim, which collects the pot and every category
            // at once; a 1098 success then zeroes all three category views together.
            case R.id.tv_get_game_gold:
            case R.id.tv_get_circle_gold:
            case R.id.tv_get_topline_gold:
            case R.id.tv_get_mineral_gold:
                receiveMineralGold();
                break;

            case R.id.tv_sign_in:
                // Same endpoint and id as requestSignInPage but with its own callback, so the
                // dialog opens here even when the user already signed in today, and onSuccess case
                // 1136 is not involved.
                showLoading(true);
                HttpRequest request = newRequest();
                request.setPath("SignIn/getSignInHomePage");
                request.setId(1136);
                request.setMethod(HttpRequest.GET);
                request.execute(new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
                        showLoading(false);
                        SignInRecordInfo info = response.getData(SignInRecordInfo.class);
                        if (info != null) showSignInDialog(info);
                    }

                    @Override
                    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
                        showLoading(false);
                        response.showError();
                    }
                });
                break;

            case R.id.box_redpacket:
                CommonUtils.startActivity(DismantlRedEnvelopeActivity.class);
                break;

            case R.id.box_coin:
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setFragment(CoinRecordFragment.class);
                builder.setTitle(R.string.assets_record);
                builder.start();
                break;

            case R.id.tv_mineral_power:
                MineralPowerFragment.start(getActivity());
                break;

            case R.id.tv_recharge:
                CommonUtils.startActivity(BuyCoinActivity.class);
                break;

            case R.id.tv_coupon:
                CommonUtils.startActivity(CouponCenterActivity.class);
                break;
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // 登录用户才访问此资源
        if (UserManager.isLoggedIn()) {
            requestHomePage();

            // 矿池挖矿
            HttpRequest request = newRequest();
            request.setUrl("https://heart.coinbox.example/api/query_pot");
            request.setId(3000);
            request.setShowLoading(false);
            request.putParam("userid", "" + UserManager.getUserId());
            request.setMethod(HttpRequest.POST_JSON);
            request.execute(this);

            //获取未拆的红包
            HttpRequest redpacketRequest = newRequest();
            redpacketRequest.setPath("red_packet/wait_open_count");
            redpacketRequest.setId(1049);
            redpacketRequest.setShowLoading(false);
            redpacketRequest.execute(this);
        }
        // The task list is requested for logged-in and logged-out users alike; requestBeanList
        // itself skips the call once tasks are shown.
        requestBeanList();
    }

    private void requestHomePage() {
        HttpRequest request = newRequest();
        request.setPath("GoldBean/getHomePage");
        request.setId(1097);
        request.setShowLoading(false);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
    }

    private void requestBeanList() {
        // Fetches only while no tasks are shown, so repeated loadData calls keep the current list;
        // an empty response leaves the count at 0 and the next call tries again.
        if (taskAdapter == null || taskAdapter.getCount() == 0) {
            HttpRequest request = newRequest();
            request.setPath("BeanAct/getBeanList");
            request.setId(1099);
            request.setMethod(HttpRequest.GET);
            request.setShowLoading(false);
            request.putParam("is_no_login", 1);
            request.execute(this);
        }
    }

    private void refreshCoinDisplay() {
        // The power text shows a "--" placeholder until bindHomePage supplies data.power.
        mineralPowerView.setText(Html.fromHtml(ResUtils.getFormatted(R.string.mineral_power_x, "--")));
        if (UserManager.isLoggedIn()) {
            UserInfo user = UserManager.getUserInfo();
            // Since displayedCoin now equals the cached balance, showCoin just sets the text
            // without animating and writes nothing back to the user.
            displayedCoin = user.bgcc_balance;
            showCoin(displayedCoin);
        } else {
            // Logged out: every claim view is zeroed and disabled and the unread dot hidden,
            // because none of the user requests that would fill them are sent.
            displayedCoin = 0;
            coinCountView.setText(R.string.login_to_lookup_coin);
            for (int i = 0; i < coinViews.size(); i++) {
                TextView tv = coinViews.valueAt(i);
                tv.setText("0");
                tv.setEnabled(false);
            }
            // mineral
            mineralGoldView.setText("0");
            mineralGoldView.setEnabled(false);

            //未读红包点
            redPacketDot.setVisibility(View.GONE);
        }

        // 未登录时单独请求价格提示
        if (!UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("bgcc/getBGCCPrice");
            request.setId(1146);
            request.setMethod(HttpRequest.GET);
            request.setShowLoading(false);
            request.execute(this);
        }
    }

    private void receiveMineralGold() {
        // 矿池有待领取金币时先领取
        if (pendingPotCoins > 0) {
            // Sent alongside 1098 rather than before it; the two run independently and each
            // success disables its own views. With no pending pot coins only 1098 goes out.
            HttpRequest potRequest = newRequest();
            potRequest.setUrl("https://heart.coinbox.example/api/recv_pot");
            potRequest.setId(3001);
            potRequest.putParam("userid", "" + UserManager.getUserId());
            potRequest.putParam("count", pendingPotCoins);
            potRequest.setMethod(HttpRequest.POST_JSON);
            potRequest.execute(this);
        }
        // Always sent, with parameters from commonParams, and unlike the background loads it shows
        // the loading indicator.
        HttpRequest request = newRequest();
        request.setPath("mineralPower/get_valid_bean");
        request.setId(1098);
        request.putParams(commonParams());
        request.setShowLoading(true);
        request.execute(this);
    }

    /**
     * Does nothing for logged-out users; the response reaches onSuccess case 1136, which opens the
     * dialog only when is_sign_today is 0.
     */
    private void requestSignInPage() {
        if (!UserManager.isLoggedIn()) return;
        HttpRequest request = newRequest();
        request.setPath("SignIn/getSignInHomePage");
        request.setId(1136);
        request.setMethod(HttpRequest.GET);
        request.execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        // Types 3 and 6 hide the unsigned dot, type 1 redraws the balance area, type 2 rechecks
        // sign-in; any other type is ignored.
        switch (event.type) {
            case 2:
                // Skipped while an EntryActivity is on the activity stack; otherwise the check
                // runs 300 ms later through the dot view's message queue.
                if (ActivityStack.getInstance().findActivity(EntryActivity.class) != null) return;
                redPacketDot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSignInPage();
                    }
                }, 300);
                break;
            case 3:
            case 6:
                hideView(R.id.iv_un_sign_in_dot);
                break;
            case 1:
                refreshCoinDisplay();
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        switch (requestId) {
            case 1097:
                CoinPageInfo info = response.getData(CoinPageInfo.class);
                bindHomePage(info);
                break;

            case 1098:
                Toaster.showRes(R.string.tip_recv_pot_success);
                for (int i = 0; i < coinViews.size(); i++) {
                    TextView tv = coinViews.valueAt(i);
                    tv.setText("0");
                    tv.setEnabled(false);
                }
                // Clearing first means that when both claim requests succeed close together, only
                // one home page reload runs, 500 ms after the later success.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestHomePage();
                    }
                }, 500);
                break;

            case 1099:
                // Each success rebuilds the grid with two columns, a new adapter and the list from
                // the response; because requestBeanList fires only while the adapter is empty,
                // this normally happens once.
                RecyclerView rcv = findView(R.id.rcv_coin_tip);
                rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                taskAdapter = new TaskAdapter();
                taskAdapter.setData(response.getList(CoinTaskInfo.class));
                rcv.setAdapter(taskAdapter);
                rcv.setHasFixedSize(true);
                rcv.setNestedScrollingEnabled(false);
                taskAdapter.notifyDataSetChanged();
                break;

            case 1136:
                SignInRecordInfo recordInfo = response.getData(SignInRecordInfo.class);
                if (recordInfo == null) return;

                // Only is_sign_today 0 shows the dot and pops the dialog automatically; any other
                // value hides the dot.
                if (recordInfo.is_sign_today == 0) {
                    showView(R.id.iv_un_sign_in_dot);
                    showSignInDialog(recordInfo);
                } else {
                    hideView(R.id.iv_un_sign_in_dot);
                }
                break;

            case 1146:
                String msg = response.msg;
                // The recognition tip takes priority, so the price message is shown only for a
                // user whose age_status is recognized.
                if (!showRecognizeTipIfUnverified()) {
                    if (CommonUtils.isNotEmpty(msg)) {
                        showView(R.id.tv_notice);
                        noticeView.setText(msg);
                    } else {
                        hideView(R.id.tv_notice);
                    }
                }
                break;

            case 1049:
                // An absent total_count reads as 0, which hides the dot.
                int total = response.getInt("data.total_count", 0);
                if (total > 0) {
                    redPacketDot.setVisibility(View.VISIBLE);
                } else {
                    redPacketDot.setVisibility(View.GONE);
                }
                break;

            // 矿池接口
            case 3000:
                // An absent data.coin gives 0, which disables the claim view; a positive amount is
                // shown formatted and enabled.
                pendingPotCoins = response.getLong("data.coin", 0);
                if (pendingPotCoins > 0) {
                    mineralGoldView.setEnabled(true);
                    mineralGoldView.setText(CoinFormatter.format(pendingPotCoins));
                } else {
                    mineralGoldView.setText("0");
                    mineralGoldView.setEnabled(false);
                }
                break;

            case 3001:
                Toaster.showRes(R.string.tip_recv_pot_success);
                // After this, later claims skip the pot request until a new 3000 response, sent
                // only from loadData, reports coins again.
                pendingPotCoins = 0;
                mineralGoldView.setText("0");
                mineralGoldView.setEnabled(false);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestHomePage();
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
        // Only the two user-triggered claim requests report errors; failed background loads leave
        // the views as they were.
        switch (requestId) {
            case 1098:
            case 3001:
                response.showError();
                break;
        }
    }

    private void bindHomePage(CoinPageInfo data) {
        showCoin(data.balance);

        mineralPowerView.setText(Html.fromHtml(ResUtils.getFormatted(R.string.mineral_power_x, data.power)));
        // Amounts of 0 or less show "0" and disable the view, so a disabled claim view always
        // means nothing to collect.
        for (CoinPageInfo.GetCoinInfo item : data.beans_list) {
            TextView coinView = coinViews.get(item.category_id);
            if (coinView != null) {
                long count = item.coin;
                if (count > 0) {
                    coinView.setText(CoinFormatter.format(count));
                    coinView.setEnabled(true);
                } else {
                    coinView.setText("0");
                    coinView.setEnabled(false);
                }
            }
        }

        // Unrecognized users keep the recognition tip instead of data.price, and binding stops
        // here.
        if (showRecognizeTipIfUnverified()) return;

        if (CommonUtils.isNotEmpty(data.price)) {
            showView(R.id.tv_notice);
            noticeView.setText(data.price);
        } else {
            hideView(R.id.tv_notice);
        }
    }

    private void showCoin(final long coin) {
        // Only the animated fraction is used, so the 0 to 1000 range only sets the pace over 800
        // ms. Example: displayedCoin 100 and coin 300 at fraction 0.5 show 200, and at the end
        // displayedCoin becomes 300.
        if (displayedCoin != coin) {
            ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
            animator.setDuration(1600 / 2);
            animator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    displayedCoin = coin;
                    if (coinCountView != null) {
                        coinCountView.setText(CoinFormatter.format(displayedCoin));
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = animation.getAnimatedFraction();
                    long count = (long) (displayedCoin + ((coin - displayedCoin) * f));
                    if (coinCountView != null) {
                        coinCountView.setText(CoinFormatter.format(count));
                    }
                }
            });
            animator.start();
        } else {
            coinCountView.setText(CoinFormatter.format(displayedCoin));
        }

        // Writes the shown balance back to the cached user, saving only when it changed, so the
        // next refreshCoinDisplay starts from this value.
        UserInfo user = UserManager.getUserInfo();
        if (user.bgcc_balance != coin) {
            user.bgcc_balance = coin;
            UserManager.setUserInfo(user);
        }
    }

    /**
     * Returns true and shows the tip whenever age_status differs from STATE_RECOGNIZED; the text
     * comparison avoids resetting a notice that already reads the same.
     */
    private boolean showRecognizeTipIfUnverified() {
        UserInfo user = UserManager.getUserInfo();
        if (UserInfo.STATE_RECOGNIZED != user.age_status) {
            showView(R.id.tv_notice);
            if (!noticeView.getText().toString().equals(getText(R.string.tip_goto_recognize))) {
                noticeView.setText(R.string.tip_goto_recognize);
            }
            return true;
        }
        return false;
    }

    /**
     * The dialog's refresh callback only hides the unsigned dot on this page.
     */
    private void showSignInDialog(SignInRecordInfo info) {
        SignInRecordDialog signInRecordDialog = SignInRecordDialog.newInstance(info);
        signInRecordDialog.setRefreshListener(new SignInRecordDialog.OnSignInRefreshListener() {
            @Override
            public void onRefresh() {
                hideView(R.id.iv_un_sign_in_dot);
            }
        });
        signInRecordDialog.show();
    }

    /**
     * Binds each CoinTaskInfo to a grid cell: title, half_title, img passed to setText on the icon
     * id, and a tag view enabled unless sign is 4.
     */
    public class TaskAdapter extends BaseListAdapter<CoinTaskInfo> {
        @Override
        public void bindItem(ViewHolder holder, CoinTaskInfo data, int pos) {
            holder.setText(R.id.tv_title, data.title);
            holder.setText(R.id.tv_desc, data.half_title);
            holder.setText(R.id.iv_icon, data.img);
            TextView tv = holder.setText(R.id.tv_tag, data.sign_str);
            tv.setEnabled(data.sign != 4);

            // The item stored as the view tag is what the click listener reads, so a tap always
            // acts on the task bound last to this holder.
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked at tap time rather than at bind time, since the list is
                    // also loaded for logged-out users.
                    if (!UserManager.isLoggedIn()) {
                        Toaster.showRes(R.string.tip_unlogin);
                        return;
                    }

                    CoinTaskInfo task = (CoinTaskInfo) v.getTag();
                    // sign 1 shows a coming-soon toast and opens nothing; every other value,
                    // including 4, opens task.url.
                    if (task.sign == 1) {
                        Toaster.showRes(R.string.tip_act_coming_soon);
                        return;
                    }
                    LinkOpener.open(CoinFragment.this.getContext(), task.url, false);
                }
            });
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_coin_task;
        }
    }

}
