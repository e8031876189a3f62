/*
 * Opens the screens reached from the Mine tab with a user logged in on the stub server, where the
 * screen needs one. Favourites and my games are checked for their tab adapters. Recharge is driven
 * through a custom amount that is left unpaid and a preset amount that is paid through
 * CoinTestSupport, then resumed to show the new balance. It also closes when its balance request
 * fails. The invite poster loads with a code and opens the share sheet, and finishes with a toast
 * when no code is given.
 */
package com.pelnotia.gamebox.ui.user;

import static com.pelnotia.gamebox.ui.user.MineTestSupport.login;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.text;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.game.MyDownloadGameFragment;
import com.pelnotia.gamebox.ui.topline.MyTopLineListFragment;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.Account;
import stub.Accounts;
import stub.Billing;
import stub.StubServer;

/** Favourites, my games, recharge and the invite poster, as the Mine tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    @Test
    public void favouritesHaveAGameTabAndAHeadlineTab() {
        login(a -> { });
        MyFavorityActivity activity = Robolectric.buildActivity(MyFavorityActivity.class).setup().get();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_favs)).getAdapter();
        assertEquals(2, tabs.getCount());
        assertEquals(activity.getString(R.string.topline), tabs.getPageTitle(1));
        assertTrue(tabs.getItem(1) instanceof MyTopLineListFragment);
    }

    @Test
    public void myGamesOpensTheDownloadingTabWhenAsked() {
        // The isFromDownload extra makes the screen open its second tab, the downloads list.
        Intent intent = new Intent(AppContext.getContext(), MyGameActivity.class).putExtra("isFromDownload", true);
        MyGameActivity activity = Robolectric.buildActivity(MyGameActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_games);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(1) instanceof MyDownloadGameFragment);
    }

    @Test
    public void rechargePaysTheChosenOrTypedAmountAndShowsThePaidCoinsOnReturn() throws Exception {
        // Starts with a balance of 250; after 50 is paid, the balance reads 300 on resume.
        login(a -> a.balance = 250);
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity activity = controller.get();
        View root = activity.findViewById(android.R.id.content);
        assertEquals(CoinFormatter.format(250), text(root, R.id.tv_coin));
        RecyclerView options = activity.findViewById(R.id.rcv_options);
        TestUtil.waitFor(() -> options.getChildCount() > 0);
        // The first preset option is selected by default.
        assertTrue(options.getChildAt(0).isSelected());

        EditText amount = activity.findViewById(R.id.edt_other_amount);
        // 0 is cleared from the custom amount field, and 50 shows as 50.00元 beside it.
        amount.setText("0");
        assertEquals("", amount.getText().toString());
        amount.setText("50");
        assertEquals("50.00元", text(root, R.id.tv_other_money));
        activity.findViewById(R.id.btn_confirm).performClick();
        // The stub leaves this order unpaid, so the toast says so and the first order records 50.
        TestUtil.waitFor(() -> "not paid".equals(toast()));
        assertEquals(50.0, ((Number) Billing.orders().get(0).get("amount")).doubleValue(), 0);

        // Choosing a preset clears the custom amount. The next order still totals 50, so this
        // preset is worth 50.
        options.getChildAt(1).performClick();
        assertEquals("", amount.getText().toString());
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(50.0, ((Number) CoinTestSupport.order(2, true).get("amount")).doubleValue(), 0);
        // Pausing and resuming makes the activity fetch the balance again, which now reads 250 +
        // 50 = 300.
        controller.pause().resume();
        TestUtil.waitFor(() -> text(root, R.id.tv_coin).equals(CoinFormatter.format(300)));
    }

    @Test
    public void aFailedBalanceRefreshClosesRecharge() {
        Account account = login(a -> { });
        Accounts.login(account); // logged in elsewhere: the app's token no longer holds
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The balance request fails with the app's old token, and the activity finishes itself.
        TestUtil.waitFor(activity::isFinishing);
    }

    @Test
    public void invitePosterLoadsAndShareOpensTheShareSheet() {
        login(a -> { });
        Intent intent = new Intent(AppContext.getContext(), ShareInviteCodeActivity.class).putExtra("inviteCode", "ABC123");
        ShareInviteCodeActivity activity = Robolectric.buildActivity(ShareInviteCodeActivity.class, intent).setup().get();
        ImageView poster = activity.findViewById(R.id.iv_pic);
        // The poster can take a while to load, so this wait passes a larger limit.
        TestUtil.waitFor(() -> poster.getDrawable() instanceof BitmapDrawable, 20000);
        assertEquals("ABC123", text(activity.findViewById(android.R.id.content), R.id.tv_invite_code));

        activity.findViewById(R.id.btn_share).performClick();
        // Share adds a ShareFragment under the tag "ShareFragment".
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareFragment") instanceof ShareFragment);
    }

    @Test
    public void invitePosterWithoutACodeCloses() {
        // Without an inviteCode extra the activity finishes during setup and toasts the data
        // error.
        ShareInviteCodeActivity activity = Robolectric.buildActivity(ShareInviteCodeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.tip_data_error), toast());
    }
}
