/*
 * Checks the regular and flexible coin unlock screens for a fresh account with 1000 locked coins
 * and a balance of 0. The regular screen unlocks a fixed quota once the rule box is ticked. It
 * also reports an unlock the server already recorded for today, without moving any coins. The
 * flexible screen caps and checks the typed amount, creates a payment order, and moves the coins
 * once that order is paid.
 */
package com.pelnotia.gamebox.ui.coin;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockPayDialog;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockSuccessDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import stub.Account;
import stub.StubServer;

/** Locked coins: the free daily unlock (coin/freeUnlock) and the paid one (an order, then coin/payCallBack). */
@RunWith(RobolectricTestRunner.class)
public class UnlockCoinActivityTest {
    /**
     * Replaced by login before each test, so the balance and the extra map start clean.
     */
    private Account account;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void login() {
        account = CoinTestSupport.login();
    }

    private RegularUnLockCoinActivity openFree() {
        RegularUnLockCoinActivity activity = Robolectric.buildActivity(RegularUnLockCoinActivity.class).setup().get();
        // The locked total of 1000 loads asynchronously, and the other fields are read only after
        // it shows.
        TestUtil.waitFor(() -> text(activity, R.id.tv_lock_total_coin).equals("1000"));
        return activity;
    }

    @Test
    public void freeUnlockNeedsTheRuleThenUnlocksTheQuota() {
        RegularUnLockCoinActivity activity = openFree();
        assertEquals("80", text(activity, R.id.tv_current_time_unlock_coin_limit));
        View unlock = activity.findViewById(R.id.tv_unlock_status);
        unlock.performClick();
        assertEquals(ResUtils.getText(R.string.tip_regular_unlock_coin_rule), toast());

        activity.findViewById(R.id.cb_rule).performClick();
        unlock.performClick();
        // The quota of 80 moves from locked to balance: 1000 - 80 leaves 920 locked, the balance
        // goes from 0 to 80, and the button becomes a disabled unlocked label.
        TestUtil.waitFor(() -> text(activity, R.id.tv_lock_total_coin).equals("920"));
        assertEquals(ResUtils.getText(R.string.unlocked_2), text(activity, R.id.tv_unlock_status));
        assertFalse(unlock.isEnabled());
        assertEquals(80, account.balance);
    }

    @Test
    public void unlockAlreadyDoneElsewhereReloadsTheWallet() {
        RegularUnLockCoinActivity activity = openFree();
        // Recording today's date under freeUnlockDay makes the server treat the free unlock as
        // used, so the screen switches to unlocked while the locked total stays at 1000.
        account.extra.put("freeUnlockDay", LocalDate.now().toString());
        activity.findViewById(R.id.cb_rule).performClick();
        activity.findViewById(R.id.tv_unlock_status).performClick();
        TestUtil.waitFor(() -> text(activity, R.id.tv_unlock_status).equals(ResUtils.getText(R.string.unlocked_2)));
        assertEquals("1000", text(activity, R.id.tv_lock_total_coin));
    }

    @Test
    public void paidUnlockChecksTheAmountThenFreesTheCoinsOncePaid() throws Exception {
        FlexibleUnlockCoinActivity activity = Robolectric.buildActivity(FlexibleUnlockCoinActivity.class).setup().get();
        TestUtil.waitFor(() -> text(activity, R.id.tv_lock_total_coin).equals("1000"));
        EditText amount = activity.findViewById(R.id.edt_coin);
        // An entry of 5000 is cut back to the 1000 locked coins at once; 250 is refused with the
        // amount tip, while 300 passes that check and only meets the rule tip.
        amount.setText("5000");
        assertEquals("1000", amount.getText().toString());
        View unlock = activity.findViewById(R.id.tv_unlock);
        amount.setText("250");
        unlock.performClick();
        assertEquals(ResUtils.getText(R.string.tip_input_unlock_coin), toast());
        amount.setText("300");
        unlock.performClick();
        assertEquals(ResUtils.getText(R.string.tip_flexible_unlock_coin_rule), toast());

        activity.findViewById(R.id.cb_rule).performClick();
        unlock.performClick();
        CoinTestSupport.dialog(activity, FlexibleUnlockPayDialog.class).findViewById(R.id.btn_confirm).performClick();
        // Confirming the pay dialog creates the first order, which charges 30.0 for 300 coins.
        // Once it is marked paid, the success dialog reports 300, leaving 1000 - 300 = 700 locked
        // and a balance of 300.
        assertEquals(30.0, (Double) CoinTestSupport.order(1, true).get("amount"), 0.001);
        View success = CoinTestSupport.dialog(activity, FlexibleUnlockSuccessDialog.class);
        assertEquals(ResUtils.getFormatted(R.string.coins_unlock_success, 300), text(success, R.id.tv_message));
        TestUtil.waitFor(() -> text(activity, R.id.tv_lock_total_coin).equals("700"));
        assertEquals(300, account.balance);
    }
}
