/*
 * Covers BuyCoinActivity's coin purchase: the stock cap on a typed amount, the price at the
 * configured rate, the order created on confirm, the VIP reward once paid, and presets checked
 * against the stock. Config values are set through Seed before the screen opens. Orders, balance
 * and VIP points are read back from the server's records and from the cached user.
 */
package com.pelnotia.gamebox.ui.coin;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.event.PayEvent;
import com.pelnotia.gamebox.ui.dialog.VipRewardDialog;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.Account;
import stub.Billing;
import stub.Seed;
import stub.StubServer;

/** Buying coins: the rate and stock (user/bgcc_rate), the order PayHelper creates, the VIP callback once paid. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Waits until all six option rows are laid out, so the options have loaded before a test
     * clicks one.
     */
    private static BuyCoinActivity open() {
        BuyCoinActivity activity = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        RecyclerView options = activity.findViewById(R.id.rcv_options);
        TestUtil.waitFor(() -> options.getChildCount() == 6);
        return activity;
    }

    @Test
    public void paidPurchaseCreditsTheCoinsAtTheirPriceAndShowsTheVipReward() throws Exception {
        Account account = CoinTestSupport.login();
        Seed.object("config").put("coin_rate", 0.5);
        BuyCoinActivity activity = open();
        assertEquals("100000", text(activity, R.id.tv_coin_stock));
        // Confirm stays disabled until the rule checkbox is ticked.
        assertFalse(activity.findViewById(R.id.btn_confirm).isEnabled());
        EditText other = activity.findViewById(R.id.edt_other_amount);
        // A typed amount above the stock of 100000 is replaced by the stock.
        other.setText("999999");
        assertEquals("100000", other.getText().toString());
        other.setText("350");
        // 350 coins at a coin_rate of 0.5 cost 175.00元.
        assertEquals("175.00元", text(activity, R.id.tv_other_money));
        activity.findViewById(R.id.cb_rule).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        // The first order is for 175.0. Once it is paid, the VIP reward dialog offers to continue
        // upgrading. The account then holds 350 coins and 1750 VIP points, ten times the 175 paid,
        // both on the server and in the cached user.
        assertEquals(175.0, (Double) CoinTestSupport.order(1, true).get("amount"), 0);
        String left = text(CoinTestSupport.dialog(activity, VipRewardDialog.class), R.id.btn_get_coin);
        assertEquals(ResUtils.getText(R.string.continue_to_upgrade), left);
        assertEquals(350, account.balance);
        assertEquals(1750, account.vipPoint);
        assertEquals(1750, UserManager.getUserInfo().vip_point);

        // another screen's paid order posts its success: this purchase is not called back again
        Map<String, Object> order = Billing.create("order", account, 20, 0, new HashMap<>());
        StubServer.setPaid((String) order.get("out_trade_no"));
        new PayEvent().post();
        // Waits a full second of wall time rather than for a condition, because the check is that
        // no further callback raises the points.
        long end = System.currentTimeMillis() + 1000;
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1750, account.vipPoint);
    }

    @Test
    public void presetAboveTheStockIsNotPaidFor() throws Exception {
        CoinTestSupport.login();
        // With max_coin at 300 the sixth preset is above the stock. The order created carries
        // 10.0, not that preset's amount.
        Seed.object("config").put("max_coin", 300);
        BuyCoinActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.rcv_options)).getChildAt(5).performClick();
        activity.findViewById(R.id.cb_rule).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(10.0, (Double) CoinTestSupport.order(1, false).get("amount"), 0);
    }

    @Test
    public void noPresetIsPaidForWhenTheStockIsBelowThemAll() {
        CoinTestSupport.login();
        // With max_coin at 5 every preset is above the stock, so confirming only toasts the
        // empty-option tip and creates no order.
        Seed.object("config").put("max_coin", 5);
        BuyCoinActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.rcv_options)).getChildAt(1).performClick();
        activity.findViewById(R.id.cb_rule).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(ResUtils.getText(R.string.tip_empty_pay_option), CoinTestSupport.toast());
        assertTrue(Billing.orders().isEmpty());
    }
}
