/*
 * Drives MainActivity under Robolectric against StubServer and checks several behaviours: tab and
 * page sync, the two-press exit, tab choice from a new intent, the login prizes, the timed
 * real-name reward, the invite red packet and re-syncing the user. start runs the activity's
 * lifecycle to resumed and then drains the main looper, and shown finds added fragments by type.
 * Tests that need a user log in with a phone number no other test uses. They then change fields on
 * the returned Account to set what the server reports next.
 */
package com.pelnotia.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.data.DataManager;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.ui.dialog.CertificationRewardDialog;
import com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog;
import com.pelnotia.gamebox.ui.dialog.InviteFriendRedPacketDialog;
import com.pelnotia.gamebox.ui.game.GameAreaFragment;
import com.pelnotia.gamebox.ui.topline.TopLineFragment;
import com.pelnotia.gamebox.ui.user.MineFragment;
import com.pelnotia.gamebox.user.UserManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.Account;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts the server once for the whole class. Nothing resets it between tests here, and each
     * test that logs in uses a different phone number.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs the
     * work those callbacks posted to the main looper, so assertions see its effects.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the first fragment of the given type that is currently added, or null. Only the
     * activity's own fragment manager is searched, so a fragment held by a child fragment manager
     * is not found.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
        }
        return null;
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndBackTwiceExits() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // The game tab's banners are loaded by Glide into views that carry their own tags.
        TestUtil.waitFor(() -> activity.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_game)).isChecked());

        // Clicking the mine tab selects page 2, and turning the pager to page 1 checks the
        // top-line tab.
        activity.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_topline)).isChecked());
        // The top-line page's fragment is added, and so is the mine page's fragment, which was
        // shown just before.
        assertTrue(shown(activity, TopLineFragment.class) != null && shown(activity, MineFragment.class) != null);

        // The first back press only shows the exit tip, as a toast whose custom view holds the
        // text in tv_text; the activity keeps running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tip_click_to_exit),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString());
        assertFalse(activity.isFinishing());
        // A second back press finishes the activity. Finishing also stops DownloadService, which
        // is read from the shadow's record of stopService calls.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(DownloadService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void newIntentShowsTheAskedTab() {
        MainActivity activity = start(null).get();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        // An intent without a showTab extra moves the pager to page 2, and the page is read
        // without idling the looper.
        activity.onNewIntent(new Intent());
        assertEquals(2, pager.getCurrentItem());
        // With showTab 0 the game page is selected. The idle lets the fragment transaction for
        // GameAreaFragment run before the fragment is looked up.
        activity.onNewIntent(new Intent().putExtra("showTab", 0).putExtra("areaId", 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(activity, GameAreaFragment.class) != null);
    }

    @Test
    public void firstLoginPrizeShowsOnceAndIsStored() {
        TestUtil.login("13900000001");
        MainActivity activity = start(null).get();
        // idleFor advances the main looper's clock by 500 ms and runs the delayed work that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestUtil.waitFor(() -> shown(activity, FirstLoginRewardDialog.class) != null);
        assertTrue(DataManager.getInstance().isPrizeReceived());
    }

    @Test
    public void prizeAlreadyReceivedIsStoredWithoutDialog() {
        Account account = TestUtil.login("13900000002");
        // This account is marked on the server as having had its prize, so the app stores the flag
        // locally and no dialog appears.
        account.prizeReceived = true;
        MainActivity activity = start(null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestUtil.waitFor(() -> DataManager.getInstance().isPrizeReceived());
        assertNull(shown(activity, FirstLoginRewardDialog.class));
    }

    @Test
    public void realNameRewardPopsUpAfterAMinuteUnlessVerified() {
        TestUtil.login("13900000003");
        MainActivity activity = start(null).get();
        // After 59 seconds the reward dialog is still absent, and one more second brings it, so it
        // falls due at 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(shown(activity, CertificationRewardDialog.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestUtil.waitFor(() -> shown(activity, CertificationRewardDialog.class) != null);
        // Showing the dialog does not set the real-name flag in DataManager; for the RECOGNIZED
        // account below, the flag is set within 60 seconds.
        assertFalse(DataManager.getInstance().isRealNamePopShown());

        Account verified = TestUtil.login("13900000004");
        verified.ageStatus = Account.RECOGNIZED;
        start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestUtil.waitFor(() -> DataManager.getInstance().isRealNamePopShown());
    }

    @Test
    public void resumeReportsTheHelperLoginAndTheInviteBroadcastShowsTheRedPacket() {
        Account account = TestUtil.login("13900000005");
        MainActivity activity = start(null).get();
        TestUtil.waitFor(() -> account.helperLogins == 1);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("firstLoginActivity"));
        TestUtil.waitFor(() -> shown(activity, InviteFriendRedPacketDialog.class) != null);
        activity.onOpenNow();
        TestUtil.waitFor(() -> account.invitationJoined);
    }

    @Test
    public void networkBackSyncsTheUser() {
        Account account = TestUtil.login("13900000006");
        start(null);
        // Waits for the first user sync, so the renamed nickname can only come from a second
        // fetch.
        TestUtil.waitFor(() -> UserManager.getUserInfo().nickname != null);
        account.nickname = "renamed";
        // A connectivity broadcast makes the activity fetch the user again, and that fetch picks
        // up the nickname changed on the server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.waitFor(() -> "renamed".equals(UserManager.getUserInfo().nickname));
    }
}
