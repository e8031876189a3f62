/*
 * Exercises the pay-password screens under Robolectric: the menu's two entries, setting a first
 * password, the forgot flow that checks identity before setting a new one, and changing an
 * existing one. Each test starts from a fresh StubServer state and a freshly logged-in account,
 * then checks the result on both the UI and the server-side Account. Typing into the single
 * password field is the only input, and each step's outcome is read from either the tip text or a
 * TipDialog. confirmTip must close each dialog before the next step, or the next lookup would find
 * the stale one.
 */
package com.pelnotia.gamebox.ui.pay;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.opensdk.EntryActivityTest;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Account;
import stub.StubServer;

/** The pay-password screens: the menu, setting one, the forgot flow and changing it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordActivitiesTest {
    /**
     * Server-side record of the logged-in user; tests seed payPassword or idcard on it and assert
     * the saved password afterwards.
     */
    private Account account;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        // Reset the server, then log out and log in again, so no password or user info carries
        // over between tests.
        StubServer.reset();
        UserManager.logout();
        account = TestUtil.login("13700000031");
    }

    /**
     * No submit button is pressed anywhere in these tests: setting the field's text alone moves
     * each screen to its next step.
     */
    private static void type(FragmentActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.edt_pay_password)).setText(password);
    }

    /** Waits for the tip dialog, presses its right button and gives the tip it showed. */
    private static String confirmTip(FragmentActivity activity) {
        // Waits until the TipDialog fragment is attached, so this works even when the tip follows
        // an asynchronous server reply.
        View tip = CoinTestSupport.dialog(activity, TipDialog.class);
        String content = text(tip, R.id.tv_content);
        tip.findViewById(R.id.btn_right).performClick();
        // Waiting for the tag to disappear keeps a later confirmTip from finding this
        // already-dismissed dialog.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TipDialog") == null);
        return content;
    }

    private static String nextStarted() {
        // Uses EntryActivityTest's waiter for a started activity and reduces the intent to its
        // target class name.
        return EntryActivityTest.waitStarted().getComponent().getClassName();
    }

    @Test
    public void menuOpensModifyAndForgot() {
        PayPasswordActivity activity = Robolectric.setupActivity(PayPasswordActivity.class);
        activity.findViewById(R.id.tv_modify_pay_password).performClick();
        // The menu only starts the next screen, so each click is checked through the started
        // intent rather than through a visible screen.
        assertEquals(ModifyPayPasswordActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.tv_forget_pay_password).performClick();
        assertEquals(ForgetPayPasswordActivity.class.getName(), nextStarted());
    }

    @Test
    public void newPayPasswordMustBeStrongAndTypedTwice() {
        SetPayPasswordActivity activity = Robolectric.setupActivity(SetPayPasswordActivity.class);
        type(activity, "123456");
        // A six-digit password judged too simple is refused with a tip, and the screen stays on
        // the first entry.
        assertEquals(activity.getString(R.string.tip_pay_password_to_simple), confirmTip(activity));
        type(activity, "135790");
        // An accepted first entry only changes the prompt to ask for the same password again.
        assertEquals(activity.getString(R.string.tip_input_password_again), text(activity, R.id.tv_tip));
        type(activity, "135791");
        // A different second entry is refused, and the prompt goes back to the first entry, so the
        // whole pair must be typed again.
        assertEquals(activity.getString(R.string.tip_2password_diff), confirmTip(activity));
        assertEquals(activity.getString(R.string.tip_input_pay_password), text(activity, R.id.tv_tip));

        type(activity, "135790");
        type(activity, "135790");
        // The save goes through the server, so the test waits for the screen to finish before it
        // reads the stored password and the paypass_set flag.
        TestUtil.waitFor(activity::isFinishing);
        assertEquals("135790", account.payPassword);
        assertEquals(1, UserManager.getUserInfo().paypass_set);
    }

    @Test
    public void forgotPayPasswordChecksIdentityThenSetsANewOne() {
        account.payPassword = "135790";
        // The ID card number is seeded so the identity check later in this test can match it.
        account.idcard = "110101199001011234";
        ForgetPayPasswordActivity activity = Robolectric.setupActivity(ForgetPayPasswordActivity.class);
        assertEquals("13700000031", text(activity, R.id.tv_phone_num));
        activity.findViewById(R.id.btn_commit).performClick();
        // Committing before a check code has been requested only toasts a prompt for the ID card.
        assertEquals(activity.getString(R.string.tip_input_id_card_number), CoinTestSupport.toast());

        activity.findViewById(R.id.btn_get_check_code).performClick();
        TestUtil.waitFor(() -> activity.getString(R.string.tip_get_check_code_success).equals(CoinTestSupport.toast()));
        // Once a code is sent, its button is disabled, presumably during a resend countdown, and
        // commit becomes enabled.
        assertFalse(activity.findViewById(R.id.btn_get_check_code).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_commit).isEnabled());

        ((EditText) activity.findViewById(R.id.edt_idcard)).setText("110101199001011234");
        ((EditText) activity.findViewById(R.id.edt_check_code)).setText(StubServer.lastSmsCode("13700000031"));
        // Both fields are filled, with the code read back from StubServer, so commit now passes
        // the identity check and starts the next screen.
        activity.findViewById(R.id.btn_commit).performClick();
        Intent next = EntryActivityTest.waitStarted();
        assertTrue(next.getBooleanExtra("isForForgetPassword", false));

        // The started intent is replayed by hand into SetPayPasswordActivity, carrying its
        // isForForgetPassword extra, so the same set screen runs in forgot mode.
        SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next).setup().get();
        type(set, "246801");
        type(set, "246801");
        TestUtil.waitFor(set::isFinishing);
        assertEquals("246801", account.payPassword);
    }

    @Test
    public void changeNeedsTheRightOldPasswordAndADifferentNewOne() {
        account.payPassword = "135790";
        ModifyPayPasswordActivity activity = Robolectric.setupActivity(ModifyPayPasswordActivity.class);
        type(activity, "000000");
        // The text of a wrong old password comes from the server reply, so it is compared with the
        // literal message rather than a string resource.
        assertEquals("wrong pay password", confirmTip(activity));

        type(activity, "135790");
        // Checking the old password is asynchronous, so the test waits for the prompt to ask for
        // the new password.
        TestUtil.waitFor(() -> activity.getString(R.string.tip_input_pay_password_new).equals(text(activity, R.id.tv_tip)));
        type(activity, "135790");
        // A new password equal to the old one is refused with a tip before any save.
        assertEquals(activity.getString(R.string.tip_2pay_password_same), confirmTip(activity));
        type(activity, "246801");
        type(activity, "246801");
        TestUtil.waitFor(activity::isFinishing);
        assertEquals("246801", account.payPassword);
    }
}
