/*
 * Drives EntryActivity with intents shaped like a game's calls: KEY_COMMAND 1 asks for the
 * logged-in account, and 2 for a payment described by the _hmboxapi_payreq_ extras. Each test
 * resets StubServer and logs out. open waits for the coin rate line, so the pay window has its
 * server data before a test clicks anything. Answers are read from the shadow's result intent:
 * code, data, account and echoed transaction. payIntent, open, row and waitStarted are public
 * static so other tests can reuse them.
 */
package com.pelnotia.gamebox.opensdk;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.opensdk.ui.CoinPayActivity;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import stub.Account;
import stub.Billing;
import stub.Seed;
import stub.StubServer;

/** The SDK entry a game starts: login tip, the pay channel choice, the coupon picker and the result handed back. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        StubServer.reset();
        UserManager.logout();
    }

    /** The intent a game sends for a coin order of 19.90 yuan. */
    public static Intent payIntent() {
        // The 1990 price is shown as 19.9. "ext-1" is the value StubServer.setPaid is given to
        // mark this order paid.
        return new Intent(AppContext.getContext(), EntryActivity.class)
                .putExtra(EntryActivity.KEY_COMMAND, 2)
                .putExtra(EntryActivity.KEY_TRANSACTION, "tx-1")
                .putExtra("_hmboxapi_basereq_openid", "open-1")
                .putExtra("_hmboxapi_payreq_appid", "app-1")
                .putExtra("_hmboxapi_payreq_gameid", "1")
                .putExtra("_hmboxapi_payreq_appname", "Game One")
                .putExtra("_hmboxapi_payreq_title", "60 gems")
                .putExtra("_hmboxapi_payreq_price", 1990)
                .putExtra("_hmboxapi_payreq_extdata", "ext-1")
                .putExtra("_hmboxapi_payreq_isSupportCoupon", true);
    }

    public static EntryActivity open(Intent intent) {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        TestUtil.waitFor(() -> text(activity, R.id.tv_coin_rate).equals("1 yuan = 1 coins"));
        return activity;
    }

    private static int resultCode(Activity activity) {
        // The default 99 makes a missing code distinct from 0 and -2.
        return shadowOf(activity).getResultIntent().getIntExtra(EntryActivity.KEY_RESP_CODE, 99);
    }

    @Test
    public void closingThePayWindowHandsCancelledBackToTheGame() {
        EntryActivity activity = open(payIntent());
        assertEquals("60 gems", text(activity, R.id.tv_product_name));
        assertEquals("19.9 coins", text(activity, R.id.tv_need_pay));

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Closing hands back RESULT_CANCELED and code -2, with the transaction id echoed.
        assertEquals(-2, resultCode(activity));
        assertEquals("tx-1", shadowOf(activity).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_TRANSACTION));
    }

    @Test
    public void loginCommandReturnsTheBoxAccountAfterTheTip() {
        TestUtil.login("13700000011");
        Intent intent = new Intent(AppContext.getContext(), EntryActivity.class).putExtra(EntryActivity.KEY_COMMAND, 1);
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // When logged in, the tip view shows and the activity does not finish at once. Two seconds
        // of main looper time later it answers OK with the token and account.
        assertNotNull(activity.findViewById(R.id.tv_text));
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(UserManager.getToken(), shadowOf(activity).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_DATA));
        assertEquals("13700000011", shadowOf(activity).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_ACCOUNT));
    }

    @Test
    public void loginCommandWhileLoggedOutAnswersAfterTheLoginScreen() {
        Intent intent = new Intent(AppContext.getContext(), EntryActivity.class).putExtra(EntryActivity.KEY_COMMAND, 1);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, intent).setup();
        // When logged out, the entry starts LoginActivity first. pause and stop, then login, then
        // restart and resume play out a return from the login screen. After idling, it answers 0
        // with the newly logged-in account.
        assertEquals(LoginActivity.class.getName(), waitStarted().getComponent().getClassName());
        controller.pause().stop();

        TestUtil.login("13700000015");
        EntryActivity activity = controller.restart().resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, resultCode(activity));
        assertEquals("13700000015", shadowOf(activity).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_ACCOUNT));
    }

    @Test
    public void alipayIsHandedBackOnlyOnceTheOrderIsPaid() throws Exception {
        TestUtil.login("13700000012");
        EntryActivity activity = open(payIntent());
        activity.findViewById(R.id.rb_alipay).performClick();
        // Choosing the rb_alipay channel switches the price shown from coins to yuan.
        assertEquals("19.9 yuan", text(activity, R.id.tv_need_pay));

        // The billing stand-in answers unpaid: the window stays, the order is dropped.
        activity.findViewById(R.id.tv_go).performClick();
        TestUtil.waitFor(() -> "not paid".equals(CoinTestSupport.toast()));
        assertFalse(activity.isFinishing());
        Map<String, Object> first = Billing.orders().get(0);
        // The first tap creates a billing order of 19.9, but it is not paid.
        assertEquals(19.9, ((Number) first.get("amount")).doubleValue(), 0);

        // Paid by the test's own call: the game order the payment is for.
        StubServer.setPaid("ext-1");
        activity.findViewById(R.id.tv_go).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertEquals(0, resultCode(activity));
        String data = shadowOf(activity).getResultIntent().getStringExtra(EntryActivity.KEY_RESP_DATA);
        // The data starts with "SO" and differs from the first billing order's out_trade_no, so
        // the paid tap made a new order.
        assertTrue(data.startsWith("SO") && !data.equals(first.get("out_trade_no")));
    }

    @Test
    public void orderOfAnotherAccountAsksToSwitchFirst() {
        TestUtil.login("13700000013");
        // A userAccount extra naming a different account from the logged-in one makes tv_go show a
        // tip and start no activity.
        EntryActivity activity = open(payIntent().putExtra("_hmboxapi_payreq_userAccount", "13700000099"));
        activity.findViewById(R.id.tv_go).performClick();
        CoinTestSupport.dialog(activity, com.pelnotia.gamebox.ui.dialog.TipDialog.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chosenCouponLowersThePriceAndCoinsGoToTheConfirmScreen() {
        Account account = TestUtil.login("13700000014");
        // Copies seeded coupon 1 into the account and sets its status to 1. tv_coupon turns
        // enabled once the coupons have loaded.
        account.myCoupons.add(Seed.copy(Seed.find("coupons", 1)));
        account.myCoupons.get(0).put("status", 1);
        EntryActivity activity = open(payIntent());
        TestUtil.waitFor(() -> activity.findViewById(R.id.tv_coupon).isEnabled());

        activity.findViewById(R.id.tv_coupon).performClick();
        TestUtil.waitFor(() -> activity.findViewById(R.id.rcv_coupon) != null
                && ((RecyclerView) activity.findViewById(R.id.rcv_coupon)).getAdapter().getItemCount() > 0);
        // Selects the first row, then closes the picker through the close icon of the first child
        // fragment of the first fragment.
        row(activity.findViewById(R.id.rcv_coupon), 0).performClick();
        activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.iv_close).performClick();
        TestUtil.waitFor(() -> activity.findViewById(R.id.rcv_coupon) == null);
        assertEquals("-5￥", text(activity, R.id.tv_coupon));
        // A 5 discount takes 19.9 down to 14.9.
        assertEquals("14.9 coins", text(activity, R.id.tv_need_pay));

        activity.findViewById(R.id.tv_go).performClick();
        Intent started = waitStarted();
        assertEquals(CoinPayActivity.class.getName(), started.getComponent().getClassName());
        // The confirm screen gets the discounted price, the original list_price of 1990 and
        // coupon_id 1.
        assertEquals(14.9, started.getDoubleExtra("price", 0), 0.001);
        assertEquals(1990, started.getIntExtra("list_price", 0));
        assertEquals(1, started.getIntExtra("coupon_id", 0));
    }

    /** A row of a list, laid out as it shows. */
    public static View row(RecyclerView list, int position) {
        // RecyclerView only creates row views during layout. Measuring and laying out a 1080 by
        // 1920 box lets findViewByPosition find the row; it returns null for a position that was
        // not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The next activity the app starts (from any screen). */
    public static Intent waitStarted() {
        Intent[] started = new Intent[1];
        // The one-element array carries the value out of the lambda. getNextStartedActivity takes
        // the intent off the queue, so each call returns the next activity started.
        TestUtil.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
