/*
 * Tests the Mine tab hosted as MainActivity selects it, through MineTestSupport's host, login and
 * view helpers against StubServer. open() hosts the fragment and calls onSelected, which loads the
 * header, the counters and the certification state. Tests cover the logged-in and guest headers,
 * the invite dialog and its landing page, the delayed certification recheck after a login event,
 * and recreating the screen while the invite dialog's countdown is running. Each test starts
 * logged out with a reset server.
 */
package com.pelnotia.gamebox.ui.user;

import static com.pelnotia.gamebox.ui.user.MineTestSupport.host;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.login;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.text;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.Account;
import stub.StubServer;

/** The Mine tab (MineFragment) as MainActivity selects it: header, the three counters, the entries, the invite. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        // Tests that need a user log in through MineTestSupport.login, which also returns the
        // server Account.
        UserManager.logout();
    }

    private static MineFragment open() {
        MineFragment fragment = host(MineFragment.class);
        // The fragment's loading runs on selection, so hosting it alone would leave the header and
        // counters unset.
        fragment.onSelected();
        return fragment;
    }

    @Test
    public void loggedInHeaderShowsTheUserAndTheCountsAsNumbers() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game2";
        // Installs one extra package before opening; the game counter is then expected to read 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        login(a -> {
            a.nickname = "Mia";
            a.balance = 1234;
            a.collectedGames.add(1);
            a.collectedGames.add(3);
            Map<String, Object> coupon = new HashMap<>();
            coupon.put("status", 1);
            a.myCoupons.add(coupon);
        });
        View root = open().getView();
        // The three counters are filled in from separate replies and stay hidden until then, so
        // the test waits for all of them.
        TestUtil.waitFor(() -> root.findViewById(R.id.tv_game_count).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.tv_fav_count).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.tv_count_coupon).getVisibility() == View.VISIBLE);
        assertEquals("Mia", text(root, R.id.tv_name));
        assertEquals(CoinFormatter.format(1234), text(root, R.id.tv_coin_nums));
        // The certification dot is shown because the account's age status has not been recognized.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_certify_dot).getVisibility());
        // One coupon with status 1 gives this counter label; it is compared as the literal text
        // the app shows.
        assertEquals("1张未使用", text(root, R.id.tv_count_coupon));
        // Two collected games give a count of 2.
        assertEquals("2", text(root, R.id.tv_fav_count));
        assertEquals("1", text(root, R.id.tv_game_count));
    }

    @Test
    public void loggedOutShowsTheGuestHeaderAndEntriesAskForALogin() {
        View root = open().getView();
        assertEquals(AppContext.getContext().getString(R.string.unlogin), text(root, R.id.tv_name));
        assertEquals(View.GONE, root.findViewById(R.id.tv_fav_count).getVisibility());
        root.findViewById(R.id.tv_fav).performClick();
        // Logged out, the favourites entry toasts a login prompt and starts nothing.
        assertEquals(AppContext.getContext().getString(R.string.tip_unlogin), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        root.findViewById(R.id.tv_game).performClick();
        // The game entry does not need a login and opens MyGameActivity directly.
        assertEquals(MyGameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteShowsTheRedPacketDialogAndOpenNowJoinsAndOpensTheLandingPage() {
        Account account = login(a -> { });
        MineFragment fragment = open();
        fragment.getView().findViewById(R.id.tv_invite_friend).performClick();
        // The dialog is shown after a server reply, and its view is created later still, so the
        // test waits for both.
        TestUtil.waitFor(() -> dialog(fragment) != null && dialog(fragment).getView() != null);
        dialog(fragment).getView().findViewById(R.id.btn_open_now).performClick();
        // Open now marks the invitation as joined on the server, and the landing page starts
        // afterwards.
        TestUtil.waitFor(() -> account.invitationJoined);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());

        // joined already: the landing page opens at once, without the dialog
        shadowOf(Looper.getMainLooper()).idle();
        // With the invitation already joined, the landing page opens at once, and its address is
        // passed as the url inside the args bundle.
        fragment.getView().findViewById(R.id.tv_invite_friend).performClick();
        TestUtil.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("http://game.portal.example/app.php/landing/home_page", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getBundleExtra("args").getString("url"));
    }

    @Test
    public void certificationIsCheckedAgainThirtySecondsAfterALoginEvent() {
        Account account = login(a -> { });
        View root = open().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_certify_dot).getVisibility());
        account.ageStatus = Account.RECOGNIZED;
        // Storing the user info again is treated as a login event, which schedules the next
        // certification check.
        UserManager.setUserInfo(UserManager.getUserInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 seconds the check has not run yet, so the stored age status is still not
        // recognized.
        assertTrue(UserManager.getUserInfo().age_status != Account.RECOGNIZED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 30 seconds the check runs, reads the recognized status and hides the dot; polling is
        // then expected to be off.
        TestUtil.waitFor(() -> root.findViewById(R.id.iv_certify_dot).getVisibility() == View.GONE);
        assertFalse(com.pelnotia.gamebox.data.DataManager.getInstance().isPollEnabled());
    }

    @Test
    public void inviteDialogRecreatedWithItsScreenLetsTheOldCountdownGo() {
        login(a -> { });
        MineFragment fragment = open();
        fragment.getView().findViewById(R.id.tv_invite_friend).performClick();
        TestUtil.waitFor(() -> dialog(fragment) != null && dialog(fragment).getView() != null);
        // The screen is recreated with the invite dialog showing, and the clock is moved past its
        // countdown; the test has no assertion and passes if nothing throws.
        fragment.getActivity().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private static DialogFragment dialog(MineFragment fragment) {
        // The invite dialog is found by its fragment tag on the hosting activity's fragment
        // manager, and null is returned when it is not attached.
        return (DialogFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag("InviteFriendRedPacketDialog");
    }
}
