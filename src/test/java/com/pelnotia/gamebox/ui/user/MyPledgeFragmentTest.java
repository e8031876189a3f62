/*
 * Drives MyPledgeFragment and its RedeemDialog under Robolectric against the stub server. login
 * and dvip set up a diamond VIP, open hosts the fragment and waits for its list, and redeem clicks
 * the button and looks the dialog up by tag. The main test walks the amount step, an unpaid order,
 * a paid order settled through CoinTestSupport, and the fragment's reload after the dialog closes.
 * The other tests check when Next is enabled and that an expired VIP gets a toast instead of the
 * dialog.
 */
package com.pelnotia.gamebox.ui.user;

import static com.pelnotia.gamebox.ui.user.MineTestSupport.dvip;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.host;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.login;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.text;
import static com.pelnotia.gamebox.ui.user.MineTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.dialog.RedeemDialog;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.Account;
import stub.Billing;
import stub.StubServer;

/** My pledge (dia_vip/getRedeemHomepageV2) and its redeem dialog (dia_vip/redeem, then payment). */
@RunWith(RobolectricTestRunner.class)
public class MyPledgeFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the reset below clears its data between tests.
        StubServer.start();
    }

    @Before
    public void reset() {
        // Reset and logout run before every test, so one test's accounts and orders never carry
        // into the next.
        StubServer.reset();
        UserManager.logout();
    }

    private static MyPledgeFragment open(Account account) {
        MyPledgeFragment fragment = host(MyPledgeFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.simple_rcv_list);
        // Tests read the cards only after the pledge list holds all ten rows.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        return fragment;
    }

    private static RedeemDialog redeem(MyPledgeFragment fragment) {
        fragment.getView().findViewById(R.id.btn_redeem_now).performClick();
        // Runs pending main-looper tasks so the dialog's transaction commits before the tag
        // lookup. The lookup yields null when no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (RedeemDialog) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("RedeemDialog");
    }

    private static void slide() {
        // Advances the main looper's clock by half a second, which the tests use to let the
        // dialog's step slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void redeemTakesTheAmountToPaymentAndRefreshesAfterPaying() throws Exception {
        Account account = login(a -> dvip(a, 2, 30 * 86400L));
        MyPledgeFragment fragment = open(account);
        View root = fragment.getView();
        ViewPager cards = root.findViewById(R.id.vp_dvip);
        // A level-2 VIP yields one card, so the page indicator stays hidden and the card offers
        // 1000 to redeem.
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.indicator).getVisibility());
        assertEquals(fragment.getString(R.string.tip_can_redeem_, 1000), text(cards.getChildAt(0), R.id.tv_can_redeem));

        RedeemDialog dialog = redeem(fragment);
        View box = dialog.getView();
        EditText amount = box.findViewById(R.id.edt_amount);
        View next = box.findViewById(R.id.btn_next);
        // 5000 is more than the 1000 available, and the field clamps it to 1000.
        amount.setText("5000");
        assertEquals("1000", amount.getText().toString());
        assertTrue(next.isEnabled());
        assertEquals(View.GONE, box.findViewById(R.id.tv_outdate_tip).getVisibility());
        // The first Next moves to the pay-way step once the slide has run.
        next.performClick();
        slide();
        assertEquals(View.VISIBLE, box.findViewById(R.id.rg_pay_way).getVisibility());

        // The second Next places an order that stays unpaid. The test expects a "not paid" toast,
        // exactly one order of 1000, and the dialog still on the pay step.
        next.performClick();
        TestUtil.waitFor(() -> "not paid".equals(toast()));
        assertEquals(1, Billing.orders().size());
        assertEquals(1000.0, ((Number) Billing.orders().get(0).get("amount")).doubleValue(), 0);
        assertEquals(View.VISIBLE, box.findViewById(R.id.rg_pay_way).getVisibility());

        next.performClick();
        // The retried payment is settled through CoinTestSupport.order. The loop keeps sliding
        // until the success panel is visible.
        CoinTestSupport.order(2, true);
        TestUtil.waitFor(() -> {
            slide();
            return box.findViewById(R.id.tv_redeem_success).getVisibility() == View.VISIBLE;
        });
        // Raising the level to 3 on the server before the last Next makes the refreshed card show
        // 1500, which shows the fragment reloads after the dialog closes.
        dvip(account, 3, 30 * 86400L);
        next.performClick();
        TestUtil.waitFor(() -> text(((ViewPager) root.findViewById(R.id.vp_dvip)).getChildAt(0), R.id.tv_can_redeem)
                .equals(fragment.getString(R.string.tip_can_redeem_, 1500)));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void nextStaysOffForEmptyTextOrNothingToRedeem() {
        Account account = login(a -> dvip(a, 1, 86400L));
        RedeemDialog dialog = redeem(open(account));
        EditText amount = dialog.getView().findViewById(R.id.edt_amount);
        View next = dialog.getView().findViewById(R.id.btn_next);
        // Next starts disabled, stays off for 0 and for empty text, and turns on for a positive
        // amount such as 12.
        assertFalse(next.isEnabled());
        amount.setText("0");
        assertFalse(next.isEnabled());
        amount.setText("12");
        assertTrue(next.isEnabled());
        amount.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void anExpiredVipIsToldSoInsteadOfRedeeming() {
        // With the end time a day in the past, the redeem click shows the expiry toast and no
        // dialog is found under its tag.
        MyPledgeFragment fragment = open(login(a -> dvip(a, 1, -86400L)));
        assertNull(redeem(fragment));
        assertEquals(fragment.getString(R.string.tip_dvip_outdate), toast());
    }
}
