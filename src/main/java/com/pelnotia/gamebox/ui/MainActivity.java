/*
 * Hosts the app's main three-page ViewPager, driven by a tab CheckGroup, and sets up app-wide
 * broadcast receivers, push registration and event-bus subscription in onCreate, releasing the
 * receivers in onDestroy. Tab clicks and page swipes feed each other: onCheckedChanged moves the
 * pager, and the page-change listener checks the matching tab and moves the
 * onUnselected/onPageHide and onSelected/onPageShow callbacks to the newly current BaseFragment.
 * For a logged-in user, two delayed requests (on create, or on a UserEvent of type 2) fetch a
 * prize and a real-name reward popup. onSuccess and onFailure route their results by request id
 * and record in DataManager when each need not be asked again. A receiver for the
 * "firstLoginActivity" broadcast lives between onResume and onPause and shows the invitation
 * red-packet dialog.
 */
package com.pelnotia.gamebox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.widget.CompoundButton;

import http.HttpCall;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.session.SessionManager;
import com.pelnotia.gamebox.base.util.EventBusUtils;
import com.pelnotia.gamebox.base.util.GsonUtil;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.Toaster;
import com.pelnotia.gamebox.base.view.CheckGroup;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.data.DataManager;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.user.UserCache;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.util.AccountUtils;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.service.DateChangeReceiver;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.service.InstalledReceiver;
import com.pelnotia.gamebox.service.NetworkStateReceiver;
import com.pelnotia.gamebox.third.GTPushService;
import com.pelnotia.gamebox.third.GTService;
import com.pelnotia.gamebox.ui.dialog.CertificationRewardDialog;
import com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog;
import com.pelnotia.gamebox.ui.dialog.InviteFriendRedPacketDialog;
import com.pelnotia.gamebox.ui.game.GameAreaFragment;
import com.pelnotia.gamebox.ui.topline.TopLineFragment;
import com.pelnotia.gamebox.ui.user.MineFragment;
import com.igexin.sdk.PushManager;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements CheckGroup.OnCheckedChangeListener, NetworkStateReceiver.NetworkListener,
        InviteFriendRedPacketDialog.OpenListener {

    /**
     * Maps each tab button id to its pager index, and must match the order in createFragments
     * (game 0, topline 1, mine 2). SparseIntArray.get returns 0 for an unmapped id, so such a
     * button would select the first page.
     */
    private SparseIntArray tabPositions = new SparseIntArray(4) {
        {
            put(R.id.rb_game, 0);
            put(R.id.rb_topline, 1);
            put(R.id.rb_mine, 2);
        }
    };
    /**
     * Pages in pager order; filled by createFragments and indexed by position in the page
     * listener, onNewIntent and onResume.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private CheckGroup tabGroup;

    private InstalledReceiver installedReceiver;
    private NetworkStateReceiver networkStateReceiver;
    private DateChangeReceiver dateChangeReceiver;

    /**
     * Page whose hide/show callbacks are sent on pause/resume; set by the page-change listener, or
     * lazily in onResume.
     */
    private BaseFragment currentFragment;
    private InviteFriendRedPacketDialog redPacketDialog;
    /**
     * Time of the last back press that showed the exit hint; starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Schedules the real-name reward request 60000 ms (1000 * 60) later on the pager's queue, but
     * only for a logged-in user, once the pager exists, and while DataManager has not recorded the
     * popup as shown.
     */
    private void requestRealNamePop() {
        if (!UserManager.isLoggedIn())
            return;

        if (viewPager == null)
            return;

        if (DataManager.getInstance().isRealNamePopShown())
            return;

        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Login is checked again because the user may log out during the one-minute delay.
                if (!UserManager.isLoggedIn())
                    return;
                HttpRequest request = newRequest();
                request.setPath("activity/realNamePop");
                request.setId(1138);

                // The result comes back through this activity's onSuccess/onFailure under id 1138.
                request.execute(MainActivity.this);
            }
        }, 1000 * 60);
    }

    /**
     * Same pattern as requestRealNamePop, but with a 500 ms delay and gated on isPrizeReceived;
     * the result arrives as id 1133.
     */
    private void requestPrize() {

        if (!UserManager.isLoggedIn())
            return;

        if (viewPager == null)
            return;

        if (DataManager.getInstance().isPrizeReceived())
            return;

        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!UserManager.isLoggedIn())
                    return;
                HttpRequest request = newRequest();
                request.setPath("user/getPrize");
                request.setId(1133);

                request.execute(MainActivity.this);
            }
        }, 500);
    }

    /**
     * Appends to the field itself, so the list handed to the adapter is the same object the page
     * listener and onNewIntent index into.
     */
    private List<Fragment> createFragments() {
        fragments.add(new GameAreaFragment());
        fragments.add(new TopLineFragment());
        fragments.add(new MineFragment());
        return fragments;
    }

    private void setupViewPager() {
        // The initial tab comes from the "showTab" extra and defaults to 0, the game page.
        int showTab = getIntent().getIntExtra("showTab", 0);
        // 设置页面
        viewPager = findView(R.id.vp_content);
        tabGroup = findView(R.id.rg_tabs);
        tabGroup.setOnCheckedChangeListener(this);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(createFragments());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count (3) keeps every page attached while switching
        // tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // The initial item is set before the listener is added, so the first page never goes
        // through onPageSelected; onResume assigns currentFragment instead.
        viewPager.setCurrentItem(showTab);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                tabGroup.check(position);

                // The old page is unselected and hidden before the new one is selected and shown.
                if (currentFragment != null) {
                    currentFragment.onUnselected();
                    currentFragment.onPageHide();
                }
                Fragment f = fragments.get(position);
                if (f instanceof BaseFragment) {
                    currentFragment = (BaseFragment) f;
                    currentFragment.onSelected();
                    currentFragment.onPageShow();
                }
            }
        });
    }

    /**
     * The receiver objects are kept in fields so onDestroy can unregister the same instances. The
     * package filter needs the "package" data scheme to match add/remove broadcasts.
     */
    private void registerReceivers() {
        // 安装卸载监听
        installedReceiver = new InstalledReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter1.addDataScheme("package");
        registerReceiver(installedReceiver, filter1);
        // 网络状态监听
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkStateReceiver, filter2);
        // Static listener registration, undone in onDestroy with removeListener.
        NetworkStateReceiver.addListener(this);
        // 日期改变监听
        dateChangeReceiver = new DateChangeReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateChangeReceiver, filter3);
    }

    /**
     * Launches from whichever activity ActivityStack reports as current. Tab 0 with areaId 8
     * (greater than 1) lets onNewIntent tell the game page to select that area.
     */
    public static void startMainAtGameArea() {
        Context context = ActivityStack.getInstance().currentActivity();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showTab", 0);
        intent.putExtra("areaId", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Runs on every resume for a logged-in user. Both callbacks are empty, so the result is
     * dropped and never reaches this activity's onSuccess.
     */
    private void reportHelperLogin() {
        if (UserManager.isLoggedIn()) {
            HttpRequest request = newRequest();
            request.setPath("user/updateHelperLogin");
            request.setId(1371);
            request.putParam("account", UserManager.getAccount());
            request.putParams(AccountUtils.getCommonParams());
            request.putParams(commonParams());
            request.execute(new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(int requestId, ApiResponse response, HttpCall call) {

                }

                @Override
                public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {

                }
            });
        }
    }

    /**
     * Handles responses of the requests executed with this activity as callback, by request id.
     */
    @Override
    public void onSuccess(int requestId, ApiResponse response, HttpCall call) {
        switch (requestId) {
            case 1133:
                String coin = response.getString("data.coin", "");
                int power = response.getInt("data.mineral_power", 0);
                // The reward coin falls back to "" and mineral_power to 0 when the fields are
                // absent.
                FirstLoginRewardDialog.newInstance(coin, power).show();

                // Recording the prize here makes later requestPrize calls return early.
                DataManager.getInstance().setPrizeReceived();
                break;
            case 1138:
                // The dialog is shown through SessionManager.post, and login is re-checked when it
                // runs. Success here does not set the shown flag; only the 4003 failure in
                // onFailure does.
                SessionManager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserManager.isLoggedIn())
                            return;
                        String beans = response.getString("data.beans", "0");
                        int mineral = response.getInt("data.mineral", 0);
                        CertificationRewardDialog.newInstance(beans, mineral).show();
                    }
                });
                break;
        }
    }

    /**
     * Only these two error codes persist the flags; any other failure leaves them unset, so the
     * next login or launch asks again.
     */
    @Override
    public void onFailure(int requestId, ApiResponse response, HttpCall call, Exception e) {
        if (1133 == requestId && response.getCode() == 2818) {
            DataManager.getInstance().setPrizeReceived();
        }
        if (1138 == requestId && response.getCode() == 4003) {
            DataManager.getInstance().setRealNamePopShown();
        }
    }

    // 打印设备信息
    public void reportDeviceInfo() {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("device_id", DeviceConfig.getDeviceIdForGeneral(this));
            param.put("mac", DeviceConfig.getMac(this));
            Logger.info("umeng", GsonUtil.toJson(param));
        } catch (Exception e) {
            Logger.error("umeng", e);
        }
    }

    /**
     * Delivered on the main thread. Type 2 re-triggers both reward requests, except while
     * EntryActivity is on the activity stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(UserEvent event) {
        if (event.type == 2) {
            if (ActivityStack.getInstance().findActivity(EntryActivity.class) != null) return;

            requestPrize();
            requestRealNamePop();
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            UserManager.syncUserInfo();
        }
    }

    /**
     * Dereferences getUserInfo() without a check, so it relies on a logged-in user.
     */
    @Override
    public void onOpenNow() {
        // Executed with this activity as callback under id 1370, which onSuccess has no case for.
        HttpRequest request = newRequest();
        request.setPath("Invitation/joinInvitationActivity");
        request.setId(1370);
        request.putParam("account", UserManager.getUserInfo().account);
        request.execute(this);
    }

    /**
     * Two presses within 2000 ms exit. For example, a press at 10000 ms (last 0) shows the hint
     * and stores 10000, and a press at 11500 (difference 1500) exits.
     */
    @Override
    public void onBackPressed() {
        // 点击两次退出APP
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toaster.showRes(R.string.tip_click_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Stops the download service as well as finishing the activity.
            stopService(new Intent(this, DownloadService.class));
            finish();
        }
    }

    @Override
    // 切换Tab
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to the newly checked button and skips the move when the pager is already
        // there, so it does not bounce back and forth with onPageSelected's tabGroup.check.
        // Passing false jumps without animation.
        if (isChecked && viewPager.getCurrentItem() != tabPositions.get(buttonView.getId()))
            viewPager.setCurrentItem(tabPositions.get(buttonView.getId()), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        setupWindow();
        // setupViewPager must run before requestPrize and requestRealNamePop, since both return
        // early while viewPager is null.
        setupViewPager();
        UserManager.syncUserInfo();
        requestPrize();
        requestRealNamePop();
        registerReceivers();
        // 个推注册
        PushManager.getInstance().initialize(getApplicationContext(), GTPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GTService.class);
        EventBusUtils.register(this);

        reportDeviceInfo();
        // 初始化数据库
        DaoManager.ins().getDaoSession().getDownloadInfoDao().insertInTx();
        // Created once and reused each time firstLoginReceiver fires.
        redPacketDialog = InviteFriendRedPacketDialog.newInstance();
        redPacketDialog.setOpenListener(this);
    }

    /**
     * Unregisters the same receiver instances registered in registerReceivers, then clears the
     * cached user.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(installedReceiver);
        unregisterReceiver(networkStateReceiver);
        unregisterReceiver(dateChangeReceiver);
        NetworkStateReceiver.removeListener(this);
        UserCache.clear();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default here is 2 (the mine page), unlike setupViewPager's 0. For example,
        // startMainAtGameArea sends tab 0 and areaId 8, and because 8 > 1 and page 0 is a
        // GameAreaFragment, that area gets selected.
        int tab = intent.getIntExtra("showTab", 2);
        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
            if (intent.hasExtra("areaId")) {
                int areaId = intent.getIntExtra("areaId", -1);
                if (areaId > 1) {
                    Fragment f = fragments.get(tab);
                    if (f instanceof GameAreaFragment) {
                        ((GameAreaFragment)f).selectAreaById(areaId);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration at the end of onResume.
        unregisterReceiver(firstLoginReceiver);

        if (currentFragment != null)
            currentFragment.onPageHide();
    }

    /**
     * Shows the red-packet dialog for each "firstLoginActivity" broadcast received while resumed.
     */
    private BroadcastReceiver firstLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            redPacketDialog.show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume currentFragment is still null, so the else branch takes it from the
        // pager's current item.
        if (currentFragment != null) {
            currentFragment.onSelected();
            currentFragment.onPageShow();
        } else if (viewPager != null) {
            // The cast assumes every page is a BaseFragment. This branch calls only onPageShow, not
            // onSelected.
            currentFragment = (BaseFragment) fragments.get(viewPager.getCurrentItem());
            currentFragment.onPageShow();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("firstLoginActivity");
        registerReceiver(firstLoginReceiver, filter);

        // Reports the helper login on every resume, not only on the first one.
        reportHelperLogin();
    }

    /**
     * Like startMainAtGameArea, but uses the caller's context and a chosen tab, with no areaId.
     */
    public static void startMainTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showTab", tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
