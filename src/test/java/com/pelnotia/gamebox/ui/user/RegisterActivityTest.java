/*
 * Tests RegisterActivity along two paths. First, a WeChat auth response sent to WXEntryActivity
 * for a user with no bound phone closes the login screen and opens registration titled as phone
 * binding. The SMS code and ticked rules then bind the existing phone, log in and store a WeChat
 * open id, after which the same response logs straight in. Second, plain registration enables its
 * button only after a code is requested, then stops at the password checks without creating an
 * account.
 */
package com.pelnotia.gamebox.ui.user;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.Accounts;
import stub.StubServer;

public class RegisterActivityTest extends AccountTests {
    private static final String PHONE = "13700000003";

    @Test
    public void wechatLoginOfAnUnboundUserBindsAnExistingPhoneThenLogsIn() {
        Accounts.register(PHONE, "abc12345");
        // Kept as a controller so this first login screen can be torn down before the second
        // login.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = first.get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The same response object is replayed later for the bound login.
        resp.code = "auth1";
        // WeChat hands its answer to WXEntryActivity
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        TestUtil.waitFor(login::isFinishing);

        RegisterActivity activity = startNext(RegisterActivity.class);
        assertEquals(activity.getString(R.string.bind_phone), text(activity, R.id.tv_bar_title));
        type(activity, R.id.edt_phone_email, PHONE);
        click(activity, R.id.tv_get_checkcode);
        TestUtil.waitFor(() -> toasted(R.string.tip_get_check_code_success));
        // Binding an existing phone keeps the password box hidden.
        assertFalse(shown(activity, R.id.box_password));
        type(activity, R.id.edt_check_code, StubServer.lastSmsCode(PHONE));
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        click(activity, R.id.btn_register);
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(toasted(R.string.register_success));
        assertEquals(PHONE, UserManager.getAccount());
        assertNotNull(Accounts.find(PHONE).wxOpenId);

        // once bound, the same WeChat logs in at once
        first.pause().stop().destroy();
        // After the first login screen is destroyed and the user logged out, the replayed response
        // lands on a fresh LoginActivity.
        UserManager.logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        TestUtil.waitFor(again::isFinishing);
        assertEquals(PHONE, UserManager.getAccount());
    }

    @Test
    public void plainRegisterSendsTheCodeAndStopsAtTheHiddenPasswordCheck() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.edt_phone_email, PHONE);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        // With the phone typed and the rules ticked, register stays disabled until a code has been
        // requested.
        assertFalse(activity.findViewById(R.id.btn_register).isEnabled());
        click(activity, R.id.tv_get_checkcode);
        TestUtil.waitFor(() -> toasted(R.string.tip_get_check_code_success));
        assertTrue(activity.findViewById(R.id.btn_register).isEnabled());

        type(activity, R.id.edt_check_code, StubServer.lastSmsCode(PHONE));
        click(activity, R.id.btn_register);
        // Without a password the first click asks for one. abc12345 then fails the format check,
        // so no account exists for the phone.
        assertTrue(toasted(R.string.tip_set_login_password));
        type(activity, R.id.edt_password, "abc12345");
        click(activity, R.id.btn_register);
        assertTrue(toasted(R.string.tip_password_format_err));
        assertNull(Accounts.find(PHONE));
    }
}
