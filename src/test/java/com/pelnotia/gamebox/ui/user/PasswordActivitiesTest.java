/*
 * Exercises the forgot-password and set-password screens through the helpers inherited from
 * AccountTests. The reset flow starts on LoginActivity and carries the typed phone into
 * ModifyPasswordActivity. It then verifies the SMS code read from StubServer and rejects
 * mismatched passwords before saving. The other flow opens SetPasswordActivity for a logged-in
 * phone and expects both it and the login screen to close once a long-enough password is saved.
 * Both tests end by reading the stored password from Accounts.
 */
package com.pelnotia.gamebox.ui.user;

import static org.junit.Assert.*;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Accounts;
import stub.StubServer;

/** Forgot password (ModifyPasswordActivity) and the password set after a code sign-up (SetPasswordActivity). */
public class PasswordActivitiesTest extends AccountTests {
    private static final String PHONE = "13700000004";

    @Test
    public void forgottenPasswordIsResetInTwoSteps() {
        Accounts.register(PHONE, "old12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone_email, PHONE);
        click(login, R.id.tv_forget_pw);
        // startNext opens the activity the last click started; the phone typed on the login screen
        // arrives prefilled.
        ModifyPasswordActivity activity = startNext(ModifyPasswordActivity.class);
        assertEquals(PHONE, text(activity, R.id.edt_phone_email));

        click(activity, R.id.tv_get_checkcode);
        TestUtil.waitFor(() -> toasted(R.string.tip_get_check_code_success));
        // Uses the last code the stub server recorded for this phone.
        type(activity, R.id.edt_check_code, StubServer.lastSmsCode(PHONE));
        click(activity, R.id.btn_next);
        // Once the code is accepted, step one's box hides and Next is relabelled as complete.
        TestUtil.waitFor(() -> !shown(activity, R.id.box_step1));
        assertEquals(activity.getString(R.string.complete), text(activity, R.id.btn_next));

        type(activity, R.id.edt_password, "new12345");
        type(activity, R.id.edt_password2, "new99999");
        click(activity, R.id.btn_next);
        // The mismatch is caught before any request is sent, so the toast is checked at once
        // without waiting.
        assertTrue(toasted(R.string.tip_2password_diff));
        type(activity, R.id.edt_password2, "new12345");
        click(activity, R.id.btn_next);
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(toasted(R.string.modify_password_success));
        assertEquals("new12345", Accounts.find(PHONE).password);
    }

    @Test
    public void passwordSetAfterCodeSignUpClosesTheLoginScreen() {
        TestUtil.login(PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SetPasswordActivity.startWithPhone(PHONE, "");
        SetPasswordActivity activity = startNext(SetPasswordActivity.class);
        type(activity, R.id.edt_password, "abc1234");
        // Seven characters keep the button disabled; eight enable it.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        type(activity, R.id.edt_password, "abc12345");
        click(activity, R.id.btn_login);
        // Saving finishes both this screen and the LoginActivity built before it.
        TestUtil.waitFor(() -> activity.isFinishing() && login.isFinishing());
        assertTrue(toasted(R.string.modify_password_success));
        assertEquals("abc12345", Accounts.find(PHONE).password);
    }
}
