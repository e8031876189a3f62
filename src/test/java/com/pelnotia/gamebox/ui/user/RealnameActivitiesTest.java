/*
 * Covers RealnameRecognizeActivity and GetBackIdCardActivity, with a phone logged in fresh before
 * each test. Commit is checked first with an empty name, then with a filled form that ends at the
 * illegal-name toast while the activity stays open. The appeal screen first shows its form. After
 * the account's idCardAuditStatus is set to 3, a new instance shows the audit-state panel, and its
 * retry button returns to the form.
 */
package com.pelnotia.gamebox.ui.user;

import static org.junit.Assert.*;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.Account;
import stub.StubServer;

/** Real-name verification and the appeal for an ID number already used. */
public class RealnameActivitiesTest extends AccountTests {
    private static final String PHONE = "13700000005";
    private Account account;

    @Before
    public void setUp() {
        // The reset comes before login, so the login creates its account on cleared data.
        StubServer.reset();
        account = TestUtil.login(PHONE);
    }

    @Test
    public void realNameChecksStopAtTheHiddenValidator() {
        RealnameRecognizeActivity activity = Robolectric.buildActivity(RealnameRecognizeActivity.class).setup().get();
        click(activity, R.id.btn_commit);
        assertTrue(toasted(R.string.tip_input_real_name));
        type(activity, R.id.edt_real_name, "Li Lei");
        type(activity, R.id.edt_idcard, "110101199003077777");
        click(activity, R.id.btn_commit);
        assertTrue(toasted(R.string.tip_real_name_illegal));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appealShowsTheServersAuditState() {
        RealnameRecognizeActivity realname = Robolectric.buildActivity(RealnameRecognizeActivity.class).setup().get();
        click(realname, R.id.tv_id_used);
        GetBackIdCardActivity activity = startNext(GetBackIdCardActivity.class);
        TestUtil.waitFor(() -> shown(activity, R.id.rl_main));
        assertFalse(shown(activity, R.id.rl_audit_state));
        type(activity, R.id.edt_real_name, "Li Lei");
        click(activity, R.id.btn_commit);
        assertTrue(toasted(R.string.tip_real_name_illegal));

        // The screen reads the audit state when it starts, so a new instance is built after the
        // change. Status 3 shows the idcard_audit_state2 text.
        account.idCardAuditStatus = 3;
        GetBackIdCardActivity rejected = Robolectric.buildActivity(GetBackIdCardActivity.class).setup().get();
        TestUtil.waitFor(() -> shown(rejected, R.id.rl_audit_state));
        assertEquals(rejected.getString(R.string.idcard_audit_state2), text(rejected, R.id.tv_state_tip));
        click(rejected, R.id.btn_retry);
        // Retry swaps the state panel back for the main form.
        assertTrue(shown(rejected, R.id.rl_main));
    }
}
