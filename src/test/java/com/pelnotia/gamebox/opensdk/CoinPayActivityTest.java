/*
 * Exercises CoinPayActivity as the entry screen reaches it. open builds EntryActivity from
 * EntryActivityTest.payIntent, taps tv_go, and creates the confirm screen from the intent that was
 * started. Each test logs in a fresh account with real-name status set, a pay password and 100
 * coins. It then drives the confirm button and password dialog, and reads the effect back from the
 * account's fields. Payment succeeds only after StubServer.setPaid marks the game order.
 */
package com.pelnotia.gamebox.opensdk;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.dialog;
import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.opensdk.ui.CoinPayActivity;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stub.Account;
import stub.StubServer;

/** Paying an SDK order with coins: the gates before the pay password, the signed sdk.php payment, its answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's HTTPS side (JDK TLS) fails with Conscrypt's EC parameters
public class CoinPayActivityTest {
    private Account account;
    private EntryActivity entry;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        // Resets the server and logs out before logging in, so payment state and the user from the
        // previous test do not carry over.
        StubServer.reset();
        UserManager.logout();
        account = TestUtil.login("13700000021");
        account.ageStatus = Account.RECOGNIZED;
        account.payPassword = "135790";
        account.balance = 100;
    }

    /** The confirm screen as the pay window opens it for the coin channel. */
    private CoinPayActivity open() {
        entry = EntryActivityTest.open(EntryActivityTest.payIntent());
        entry.findViewById(R.id.tv_go).performClick();
        // Builds the confirm screen from the intent the entry actually started, so it gets the
        // entry's extras.
        return Robolectric.buildActivity(CoinPayActivity.class, EntryActivityTest.waitStarted()).setup().get();
    }

    private static void pay(CoinPayActivity activity, String password) {
        activity.findViewById(R.id.btn_confirm).performClick();
        // Nothing is pressed after typing. Filling the password field is what sends the payment in
        // these tests.
        View view = dialog(activity, InputPayPasswordDialog.class);
        ((EditText) view.findViewById(R.id.edt_pay_password)).setText(password);
    }

    @Test
    public void paymentStaysUnpaidUntilTheTestPaysIt() {
        CoinPayActivity activity = open();
        assertEquals("19.9 coins", text(activity, R.id.tv_price));

        pay(activity, "135790");
        // Before setPaid the order is reported unpaid: a toast appears, the screen stays open and
        // the balance is untouched.
        TestUtil.waitFor(() -> "payment not completed".equals(CoinTestSupport.toast()));
        assertFalse(activity.isFinishing());
        assertEquals(100, account.balance);

        StubServer.setPaid("ext-1");
        pay(activity, "135790");
        TestUtil.waitFor(entry::isFinishing);
        // The paid attempt lowers the balance from 100 to 80. It finishes the entry, not the
        // confirm screen, with code 0 and data starting "SO".
        assertEquals(80, account.balance);
        assertEquals(0, shadowOf(entry).getResultIntent().getIntExtra(EntryActivity.KEY_RESP_CODE, 99));
        assertEquals("SO", shadowOf(entry).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_DATA).substring(0, 2));
    }

    @Test
    public void wrongPayPasswordOffersToTypeItAgain() {
        CoinPayActivity activity = open();
        pay(activity, "111111");
        View tip = dialog(activity, TipDialog.class);
        // The tip's text is filled in after the server answers, hence the wait. Its left button
        // brings the password dialog back.
        TestUtil.waitFor(() -> text(tip, R.id.tv_content).equals("wrong pay password"));
        tip.findViewById(R.id.btn_left).performClick();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("InputPayPasswordDialog") != null);
    }

    @Test
    public void missingRealNameOrCoinsLeadToWhatIsNeeded() {
        // Without real-name status, confirm shows a tip whose right button starts
        // RealnameRecognizeActivity.
        account.ageStatus = 0;
        CoinPayActivity activity = open();
        activity.findViewById(R.id.btn_confirm).performClick();
        dialog(activity, TipDialog.class).findViewById(R.id.btn_right).performClick();
        assertEquals(RealnameRecognizeActivity.class.getName(),
                EntryActivityTest.waitStarted().getComponent().getClassName());

        // Marks both the local user and the server account as recognized so the next confirm
        // passes that gate. The 10-coin balance is below the 19.9 price.
        UserManager.getUserInfo().age_status = Account.RECOGNIZED;
        account.ageStatus = Account.RECOGNIZED;
        account.balance = 10;
        // Waits for the first tip to close before confirming again, so dialog() finds the new one.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TipDialog") == null);
        activity.findViewById(R.id.btn_confirm).performClick();
        View tip = dialog(activity, TipDialog.class);
        // The pay line and the balance line come back joined, with no separator in the text.
        assertEquals("Pay 19.9 coins for 60 gemsBalance 10 coins, not enough", text(tip, R.id.tv_content));
        tip.findViewById(R.id.btn_right).performClick();
        assertEquals(BuyCoinActivity.class.getName(), EntryActivityTest.waitStarted().getComponent().getClassName());
    }
}
