/*
 * Drives the red-packet screens and dialogs under Robolectric against StubServer: opening a
 * waiting packet, jumping straight to the detail of an already-opened one, sending a packet with
 * the pay password, the create-circle password dialog, and the quota dialog. Every test registers
 * a fresh account with pay password 123456 and 500 coins, then mirrors it into UserManager so the
 * app sees a logged-in user. Dialogs are found by their fragment tag, which must equal the
 * dialog's simple class name. Time-based UI steps are advanced by moving the main looper's clock
 * with idle.
 */
package com.pelnotia.gamebox.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.PhoneVerifyEvent;
import com.pelnotia.gamebox.helper.CoinFormatter;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForCreateCircleDialog;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRedPacketDialog;
import com.pelnotia.gamebox.ui.dialog.RedPacketOpeningDialog;
import com.pelnotia.gamebox.ui.dialog.RedpacketInfoDialog;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.Account;
import stub.Accounts;
import stub.StubServer;

/** Red packets against the stand-in: waiting list, opening, detail, sending with the pay password; the quota dialog. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    /**
     * Server-side record of the test user; tests seed extra entries on it and read balance after
     * server calls.
     */
    private Account account;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void login() {
        StubServer.reset();
        // Registering and logging in on the server side alone does not log in the app, so a
        // matching UserInfo is built and stored below.
        account = Accounts.register("13700000098", "secret12");
        Accounts.login(account);
        account.payPassword = "123456";
        account.balance = 500;
        UserInfo user = new UserInfo();
        user.user_id = account.userId;
        user.account = account.account;
        user.token = account.token;
        UserManager.setUserInfo(user);
    }

    /**
     * Builds and fully sets up an activity whose intent carries the given extras; passing a bare
     * Intent gives one with no extras.
     */
    private static <T extends FragmentActivity> T start(Class<T> cls, Intent extras) {
        return Robolectric.buildActivity(cls, new Intent(AppContext.getContext(), cls).putExtras(extras)).setup().get();
    }

    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> cls) {
        // Waits because several dialogs are shown only after server replies; returns the dialog's
        // content view.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName())).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper's clock by ms, running any delayed work that falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void waitingPacketOpensIntoItsDetail() {
        DismantlRedEnvelopeActivity activity = start(DismantlRedEnvelopeActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // StubServer is expected to supply three waiting packets, and they arrive asynchronously,
        // so the test waits for the adapter's count.
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.red_packet_wait_count, 3), text(activity.getWindow().getDecorView(), R.id.tv_count));
        // The RecyclerView has no child views until it is measured and laid out, and getChildAt(0)
        // would return null without this step.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).performClick();

        View opening = dialog(activity, RedPacketOpeningDialog.class);
        assertEquals("Circle 1 player1", text(opening, R.id.tv_redpacket_from));
        opening.findViewById(R.id.iv_stamp).performClick();
        // The detail start happens only after delayed main-looper work, so the clock is first
        // moved 1000 ms and then moved in 100 ms steps until a start is recorded.
        idle(1000);
        TestUtil.waitFor(() -> {
            idle(100);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DismantlRedPacketInfo result = detail.getParcelableExtra("result");
        assertEquals(30, result.coin);
        // Opening pays the packet's 30 coins into the account: 500 + 30 = 530.
        assertEquals(530, account.balance);

        // The detail screen is started by hand with the recorded intent's extras, so it shows the
        // result passed in, with no new request.
        RedpacketDetailActivity detailScreen = start(RedpacketDetailActivity.class, new Intent().putExtras(detail.getExtras()));
        assertEquals(detailScreen.getString(R.string.red_packet_got, CoinFormatter.format(30)),
                text(detailScreen.getWindow().getDecorView(), R.id.tv_coin));
    }

    @Test
    public void openedPacketGoesStraightToTheServerDetail() {
        RedPacketDetailInfo info = new RedPacketDetailInfo();
        info.no = "RP002";
        info.circle_name = "Circle 2";
        info.nickname = "player2";
        // got set to "1" marks the packet as already opened, and the extra entry gives the server
        // the 30 coins it reports for RP002.
        info.got = "1";
        account.extra.put("packet:RP002", 30L);
        DismantlRedEnvelopeActivity activity = start(DismantlRedEnvelopeActivity.class, new Intent());
        RedPacketOpeningDialog.newInstance(info).show();
        View opening = dialog(activity, RedPacketOpeningDialog.class);
        assertEquals(activity.getString(R.string.tip_circle_red_packet_opened), text(opening, R.id.tv_desc));
        opening.findViewById(R.id.iv_stamp).performClick();

        // For an opened packet the stamp click starts the detail at once, with only the packet
        // number, and no delayed step is needed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("RP002", next.getStringExtra("no"));
        RedpacketDetailActivity detail = start(RedpacketDetailActivity.class, new Intent().putExtras(next.getExtras()));
        // Given only the number, the detail screen loads the amount from the server, hence the
        // wait.
        TestUtil.waitFor(() -> detail.getString(R.string.red_packet_got, CoinFormatter.format(30))
                .equals(text(detail.getWindow().getDecorView(), R.id.tv_coin)));
    }

    @Test
    public void sendRedPacketAsksThePayPasswordAndRetriesAWrongOne() {
        SendRedPacketActivity activity = start(SendRedPacketActivity.class, new Intent().putExtra("aidouId", "20000002"));
        activity.findViewById(R.id.btn_send).performClick();
        // Sending with an empty amount shows a custom toast, whose text is read from the toast
        // view's tv_text.
        assertEquals(activity.getString(R.string.tip_input_red_packet_amount),
                text(ShadowToast.getLatestToast().getView(), R.id.tv_text));

        ((EditText) activity.findViewById(R.id.edt_amount)).setText("100");
        activity.findViewById(R.id.btn_send).performClick();
        View pay = dialog(activity, InputPayPwdForRedPacketDialog.class);
        assertEquals(activity.getString(R.string.send_to_who, "20000002"), text(pay, R.id.tv_message));
        // The pay dialog shows the recipient and a poundage of 2 for an amount of 100.
        assertEquals(activity.getString(R.string.send_red_packet_poundage, "2"), text(pay, R.id.tv_poundage));

        EditText password = pay.findViewById(R.id.edt_pay_password);
        password.setText("654321");
        // A wrong password is refused and the field is cleared so it can be retyped; the cleared
        // field is the signal to continue.
        TestUtil.waitFor(() -> password.getText().length() == 0);
        password.setText("123456");
        TestUtil.waitFor(activity::isFinishing);
        // The balance loses the amount plus the poundage: 500 - 100 - 2 = 398.
        assertEquals(398, account.balance);
    }

    @Test
    public void createCirclePasswordGoesToTheListener() {
        DismantlRedEnvelopeActivity activity = start(DismantlRedEnvelopeActivity.class, new Intent());
        // The dialog is shown over an unrelated screen because only its password callback is under
        // test.
        InputPayPwdForCreateCircleDialog dialog = new InputPayPwdForCreateCircleDialog();
        Bundle args = new Bundle();
        args.putString("amount", "1000");
        dialog.setArguments(args);
        // One-element array so the anonymous listener can write a value that the test reads back.
        final String[] entered = new String[1];
        dialog.setPayPwdListener(new InputPayPwdForRedPacketDialog.PayPwdListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onPasswordEntered(String password) {
                entered[0] = password;
            }
        });
        dialog.show();
        View root = dialog(activity, InputPayPwdForCreateCircleDialog.class);
        assertEquals(activity.getString(R.string.create_circle), text(root, R.id.tv_message));
        // Unlike the red-packet dialog it reuses the listener type of, this dialog hides the
        // poundage line.
        assertEquals(View.GONE, root.findViewById(R.id.tv_poundage).getVisibility());
        ((EditText) root.findViewById(R.id.edt_pay_password)).setText("123456");
        // Checked immediately after setText, so the callback fires synchronously once six digits
        // are entered.
        assertEquals("123456", entered[0]);
        root.findViewById(R.id.iv_close).performClick();
        TestUtil.waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void quotaDialogShowsTheQuotaAndAnswersPhoneVerification() {
        DismantlRedEnvelopeActivity activity = start(DismantlRedEnvelopeActivity.class, new Intent());
        RedpacketQuotaInfo quota = new RedpacketQuotaInfo();
        quota.g_day_limit = 1000;
        quota.g_unused = 300;
        RedpacketInfoDialog dialog = RedpacketInfoDialog.newInstance(quota);
        dialog.show();
        View root = dialog(activity, RedpacketInfoDialog.class);
        // The unused part of the quota is formatted with CoinFormatter, as on the other coin
        // screens.
        assertEquals(activity.getString(R.string.redpacket_unused, CoinFormatter.format(300)), text(root, R.id.tv_unused));
        assertEquals(activity.getString(R.string.tip_is_not_authentic_phone_for_redpacket), text(root, R.id.tv_authentic));
        PhoneVerifyEvent event = new PhoneVerifyEvent();
        event.setData(true);
        event.post();
        // Posting a PhoneVerifyEvent with true updates the verification line at once, with no
        // server call.
        assertEquals(activity.getString(R.string.redpacket_phone_verified), text(root, R.id.tv_authentic));
        root.findViewById(R.id.btn_confirm).performClick();
        TestUtil.waitFor(() -> !dialog.isAdded());
        // After confirm, the dialog either no longer exists or is no longer showing.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
