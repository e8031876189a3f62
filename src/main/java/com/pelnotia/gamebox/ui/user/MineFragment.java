/*
 * Drives the user profile tab. When a user is logged in, it shows their nickname, avatar, coin
 * balance and certification dot; otherwise it shows placeholder texts. loadData refreshes the
 * profile and fires three count requests. Each request carries a numeric id, and onSuccess matches
 * on that id to fill the matching badge. onClick routes to other screens, and many of them are
 * gated on login. A type 1 UserEvent refreshes the profile and may queue a single delayed
 * certification check on a main-thread handler, which onDestroy clears. The invite flow is a check
 * request whose answer either joins the activity directly or shows the invite dialog.
 */
package com.pelnotia.gamebox.ui.user;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LocalAppInfo;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.data.DataManager;
import com.pelnotia.gamebox.event.PhoneVerifyEvent;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.util.ActivityResultHelper;
import com.pelnotia.gamebox.helper.CertificationHelper;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.coin.CoinPageFragment;
import com.pelnotia.gamebox.ui.common.AboutUsActivity;
import com.pelnotia.gamebox.ui.common.MessageFragment;
import com.pelnotia.gamebox.ui.common.SettingActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.dialog.InviteFriendRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.RedpacketInfoDialog;

import http.HttpCall;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class MineFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, InviteFriendRedPacketDialog.OpenListener {
    private VImageView avatarView;
    private TextView nameView, coinNumsView;
    /**
     * Created once in onViewCreated; its open action calls back into onOpenNow through the
     * OpenListener this fragment implements.
     */
    private InviteFriendRedPacketDialog inviteDialog;

    /**
     * Runs on the main looper, so the certification check touches UI on the right thread. Every
     * message it receives triggers the check; only what value 0 is ever sent, from
     * handleUserEvent.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CertificationHelper.checkCertification();
            return false;
        }
    });

    /**
     * Reads the current login state from UserManager each time, so it can be called again after
     * any login or logout. It needs the views assigned in onViewCreated, so it must not run before
     * that.
     */
    private void refreshUserInfo() {
        if (UserManager.isLoggedIn()) {
            UserInfo info = UserManager.getUserInfo();
            nameView.setText(info.nickname);
            avatarView.load(info.head_img);
            // Reads the balance through a fresh getUserInfo call rather than the local info, and
            // formats it with CoinFormatter.
            coinNumsView.setText(CoinFormatter.format(UserManager.getUserInfo().bgcc_balance));
            setText(R.id.tv_aidou_id_title, R.string.edit_user_label);
            // age_status 为 2 时不显示认证提示点
            if (2 != info.age_status) {
                showView(R.id.iv_certify_dot);
            } else {
                hideView(R.id.iv_certify_dot);
            }
        } else {
            // The logged-out branch puts every profile view back to a placeholder, so nothing from
            // a previous session stays on screen.
            nameView.setText(R.string.unlogin);
            coinNumsView.setText("");
            avatarView.setImageResource(R.drawable.ic_default_avatar);
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            setText(R.id.tv_aidou_id_title, R.string.login_to_read_more);
            hideView(R.id.iv_certify_dot);
        }
    }


    /**
     * 获取非系统应用的包名
     */
    public JSONArray getNonSystemPackages() {
        PackageManager pm = AppContext.getContext().getPackageManager();
        JSONArray jsonArray = new JSONArray();
        try {
            List<PackageInfo> packInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packInfos.size(); i++) {
                PackageInfo pi = packInfos.get(i);
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // 过滤掉系统app
                    String packageName = pi.packageName;
                    jsonArray.put(packageName);
                }
            }
        } catch (Exception exception) {
        }

        return jsonArray;
    }

    /**
     * Id 1373 ties the response to the 1373 branch of onSuccess. When logged out, no request is
     * sent and the badge is just cleared.
     */
    public void requestInterestedGameNum() {
        if (UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("Game/get_interested_game_num1");
            request.setId(1373);
            request.putParam("account", UserManager.getUserInfo().account);
            request.execute(this);
        } else {
            clearCount(R.id.tv_fav_count);
        }
    }

    /**
     * Id 1372 routes the response to the coupon badge branch of onSuccess. When logged out, the
     * badge is cleared without a request.
     */
    public void requestCouponNum() {
        if (UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("Coupon/getValidCouponNum");
            request.setId(1372);
            request.putParam("account", UserManager.getUserInfo().account);
            request.execute(this);
        } else {
            clearCount(R.id.tv_count_coupon);
        }
    }

    /**
     * Sends the local non-system package list as pcklists. Id 1011's response is a list whose size
     * becomes the installed-game badge.
     */
    public void requestInstalledGameNum() {
        if (UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("game/my_install_game");
            request.setId(1011);
            request.putParam("pcklists", getNonSystemPackages());
            request.execute(this);
        } else {
            clearCount(R.id.tv_game_count);
        }
    }

    /**
     * Empties the text as well as hiding the view, so a badge that is shown again later does not
     * flash an old count.
     */
    private void clearCount(int viewId) {
        setText(viewId, "");
        hideView(viewId);
    }

    @Override
    public void onDestroy() {
        // Drops any queued delayed certification check, so it cannot fire after the fragment is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_mine;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setStatusBarPadding(findView(R.id.status_bar));
        // bindClick returns the view, which is kept as the avatar.
        avatarView = bindClick(R.id.iv_avatar, this);
        nameView = findView(R.id.tv_name);
        bindClick(R.id.tv_invite_friend, this);
        bindClick(R.id.tv_fav, this);
        bindClick(R.id.tv_game, this);
        bindClick(R.id.tv_setting, this);
        bindClick(R.id.tv_msg001, this);
        bindClick(R.id.tv_help_center, this);
        bindClick(R.id.box_info, this);
        bindClick(R.id.iv_avatar, this);
        bindClick(R.id.tv_about_us, this);
        bindClick(R.id.tv_account_security, this);
        bindClick(R.id.tv_coupon_box, this);
        bindClick(R.id.tv_recharge, this);
        bindClick(R.id.tv_coin_box, this);

        coinNumsView = findView(R.id.tv_coin_nums);

        // The dialog is built here, before any click can reach the invite branch that shows it.
        inviteDialog = InviteFriendRedPacketDialog.newInstance();
        inviteDialog.setOpenListener(this);

        // Registration enables the two @Subscribe handlers below, which are delivered on the main
        // thread.
        EventBusUtils.register(this);
    }

    /**
     * The three requests are independent and may finish in any order, since each response writes
     * only its own badge.
     */
    @Override
    public void loadData() {
        super.loadData();
        refreshUserInfo();
        requestCouponNum();
        requestInterestedGameNum();
        requestInstalledGameNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneVerifyEvent(PhoneVerifyEvent event) {
        ((Boolean) event.getData()).booleanValue();
    }

    /**
     * Only type 1 events are handled. The hasMessages(0) test keeps at most one check pending: two
     * events 5 s apart still give a single check 30 s after the first, as long as polling is
     * enabled in DataManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        if (event.type == 1) {
            refreshUserInfo();
            if (!handler.hasMessages(0) && DataManager.getInstance().isPollEnabled()) {
                // 30L * 1000L = 30000 ms delay before the certification check.
                handler.sendEmptyMessageDelayed(0, 30L * 1000L);
            }
        }
    }

    /**
     * Needs a logged-in user because it reads the account. Both of its callers run only after the
     * login test in the invite click. onSuccess has no branch for id 1370, so a reply to this
     * request changes nothing on this screen.
     */
    @Override
    public void onOpenNow() {
        HttpRequest request = newRequest();
        request.setPath("Invitation/joinInvitationActivity");
        request.setId(1370);
        request.putParam("account", UserManager.getUserInfo().account);
        request.execute(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An invite click first asks the server, with a GET request of id 1369, whether the
            // user already has the reward. The 1369 branch of onSuccess decides what happens next.
            case R.id.tv_invite_friend:
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }

                HttpRequest request = newRequest();
                request.setPath("Invitation/checkUserRewardExist");
                request.setId(1369);
                request.putParam("account", UserManager.getUserInfo().account);
                request.setMethod(HttpRequest.GET);
                request.execute(this);
                break;
            case R.id.tv_msg001:
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setTitle(R.string.my_msg);
                builder.setFragment(MessageFragment.class);
                builder.start();
                break;
            // The info box and the avatar lead to the same settings screen; when logged out, a
            // click on them silently does nothing.
            case R.id.box_info:
            case R.id.iv_avatar:
                if (!UserManager.isLoggedIn()) {
                    return;
                }
                CommonUtils.startActivity(UserInfoSettingActivity.class);
                break;
            case R.id.tv_coupon_box:
                CommonUtils.startActivity(CouponCenterActivity.class);
                break;
            case R.id.tv_about_us:
                CommonUtils.startActivity(AboutUsActivity.class);
                break;
            case R.id.tv_account_security:
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivity(AccountSecurityActivity.class);
                break;
            // Unlike the other gated items, the coin box sends a logged-out user straight to login
            // instead of showing a toast.
            case R.id.tv_coin_box: {
                if (UserManager.isLoggedIn()) {
                    CoinPageFragment.start(getActivity());
                } else {
                    UserManager.gotoLogin();
                }
                break;
            }
            case R.id.tv_recharge: {
                CommonUtils.startActivity(BuyCoinActivity.class);
                break;
            }
            case R.id.tv_fav:
                if (!UserManager.isLoggedIn()) {
                    Toaster.showRes(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivity(MyFavorityActivity.class);
                break;
            // My games opens with no login check; the badge for it is hidden while logged out.
            case R.id.tv_game:
                CommonUtils.startActivity(MyGameActivity.class);
                break;
            case R.id.tv_help_center:
                WebViewActivity.start(getString(R.string.help_center), "http://game.portal.example/app.php/HelpCenter/get_faq_list");
                break;
            case R.id.tv_setting:
                CommonUtils.startActivity(SettingActivity.class);
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies the user number only when logged in. It returns true in every case to consume the
        // long press.
        if (UserManager.isLoggedIn()) {
            StringUtils.copyToClipboard(UserManager.getUserInfo().user_number);
        }
        return true;
    }

    @Override
    public void onSuccess(int id, ApiResponse response, HttpCall call) {
        switch (id) {
            case 1372: {
                // A count that arrives after logout still sets the text, but the badge stays
                // hidden because showView runs only while logged in.
                if (UserManager.isLoggedIn()) {
                    showView(R.id.tv_count_coupon);
                }
                // A missing data field falls back to 0, so a reply without it shows a zero count
                // with the suffix text.
                setText(R.id.tv_count_coupon, response.getInt("data", 0) + "张未使用");
                break;
            }
            case 1373: {
                if (UserManager.isLoggedIn()) {
                    showView(R.id.tv_fav_count);
                }
                setText(R.id.tv_fav_count, String.valueOf(response.getInt("data", 0)));
                break;
            }
            case 1011: {
                if (UserManager.isLoggedIn()) {
                    showView(R.id.tv_game_count);
                }
                // The badge shows how many entries the server matched against the sent package
                // list, for example 4 entries give "4".
                List<LocalAppInfo> gameInfos = response.getList(LocalAppInfo.class);
                setText(R.id.tv_game_count, String.valueOf(gameInfos.size()));
                break;
            }
            case 1043: {
                // The dialog is shown only when the data parses into a RedpacketQuotaInfo; a null
                // result is silently ignored.
                RedpacketQuotaInfo quotaInfo = response.getData(RedpacketQuotaInfo.class);
                if (quotaInfo != null) {
                    RedpacketInfoDialog.newInstance(quotaInfo).show();
                }
                break;
            }
            case 1369: {
                // The data text is compared with a fixed status string. On a match, the user is
                // joined through onOpenNow and the landing page opens; otherwise the invite dialog
                // lets the user open it themselves.
                if (response.data.toString().equals("已参与活动")) {
                    onOpenNow();
                    WebViewActivity.start(null, "http://game.portal.example/app.php/landing/home_page");
                } else {
                    inviteDialog.show();
                }
                break;
            }


        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed on to ActivityResultHelper after the base class has seen them.
        ActivityResultHelper.handle(requestCode, resultCode, data);
    }
}
