/*
 * Drives the coin centre screen against the stub server, with CoinFragment hosted the way the app
 * hosts it. A guest sees a login prompt instead of a balance, sees four task tiles, and gets a
 * login toast on tapping one. A logged-in user with a known balance and bean count collects the
 * pot, and each tile is then tapped to see which screen or toast it leads to.
 */
package com.pelnotia.gamebox.ui.coin;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.Account;
import stub.StubServer;

/** The coin centre: balance and beans (GoldBean/getHomePage), the mining pot host, collecting, the task grid and its links. */
@RunWith(RobolectricTestRunner.class)
public class CoinFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared stub server once for the class; each test then sets its own user
        // state.
        StubServer.start();
    }

    @Test
    public void guestSeesTheTasksAndIsAskedToLogIn() {
        // Clears any user left by an earlier test, so the fragment takes its guest path.
        UserManager.logout();
        View root = CoinTestSupport.host(CoinFragment.class).getView();
        assertEquals(ResUtils.getText(R.string.login_to_lookup_coin), text(root, R.id.tv_coin_nums));
        RecyclerView tasks = root.findViewById(R.id.rcv_coin_tip);
        // The tiles arrive asynchronously, so the test polls until all four are attached before
        // reading the first.
        TestUtil.waitFor(() -> tasks.getChildCount() == 4);
        assertEquals("Play games", text(tasks.getChildAt(0), R.id.tv_title));
        tasks.getChildAt(0).performClick();
        assertEquals(ResUtils.getText(R.string.tip_unlogin), toast());
    }

    @Test
    public void loggedInSeesTheBalanceAndCollectsBeansAndThePot() {
        Account account = CoinTestSupport.login();
        account.balance = 500;
        account.beans = 20;
        CoinFragment fragment = CoinTestSupport.host(CoinFragment.class);
        View root = fragment.getView();
        // Waits for both the bean count of 20 and the pot of 30 to show; the extra second of
        // main-looper time then lets the balance text of 500 settle.
        TestUtil.waitFor(() -> text(root, R.id.tv_get_game_gold).equals("20") && text(root, R.id.tv_get_mineral_gold).equals("30"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("500", text(root, R.id.tv_coin_nums));

        // Tapping the pot collects both amounts at once: 500 + 20 + 30 gives the balance of 550,
        // and both counters drop to 0.
        root.findViewById(R.id.tv_get_mineral_gold).performClick();
        TestUtil.waitFor(() -> account.balance == 550 && text(root, R.id.tv_get_mineral_gold).equals("0")
                && text(root, R.id.tv_get_game_gold).equals("0"));
        assertEquals(ResUtils.getText(R.string.tip_recv_pot_success), toast());

        RecyclerView tasks = root.findViewById(R.id.rcv_coin_tip);
        // Tile 2 only toasts; tile 1 opens the landing page in WebViewActivity, with its address
        // under "url" in the "args" bundle.
        tasks.getChildAt(2).performClick();
        assertEquals(ResUtils.getText(R.string.tip_act_coming_soon), toast());
        tasks.getChildAt(1).performClick();
        Intent page = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://game.portal.example/app.php/landing/home_page", page.getBundleExtra("args").getString("url"));
        for (int tab = 0; tab < 2; tab++) { // "Play games" opens the game area tab, "Read top lines" the top lines tab
            tasks.getChildAt(tab * 3).performClick();
            Intent main = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(tab, main.getIntExtra("showTab", -1));
        }
    }
}
