/*
 * Robolectric tests of the coupon centre and the my-coupons screen, run against a reset stub
 * server with a freshly logged-in account. tabList finds a tab's fragment through the pager's
 * adapter and forces layout until the tab's list has rows. Claiming a coupon is checked in the row
 * and in the account's myCoupons, and coupons seeded into myCoupons with different status values
 * are expected to land in the matching tabs.
 */
package com.pelnotia.gamebox.ui.coupon;

import static com.pelnotia.gamebox.opensdk.EntryActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.opensdk.EntryActivityTest;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.Account;
import stub.Seed;
import stub.StubServer;

/** The coupon centre (coupon/coupon_list, claiming) and my coupons (coupon/coupon_status) by tab. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivitiesTest {
    /**
     * The stub-side account of the logged-in user; tests seed or inspect its myCoupons.
     */
    private Account account;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void reset() {
        // Clears the state that earlier tests left in the stub server before logging in again, so
        // each test starts from the seed data.
        StubServer.reset();
        UserManager.logout();
        account = TestUtil.login("13700000041");
    }

    /** The list of a tab once its page has loaded. */
    private static RecyclerView tabList(FragmentActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.vp_content);
        // getItem returns the page at the given tab position; the test reads that fragment's view.
        Fragment page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
        TestUtil.waitFor(() -> {
            View decor = activity.getWindow().getDecorView();
            // Without a measure and layout pass the RecyclerView creates no child rows, so every
            // poll lays out the window at 1080 by 1920 before checking.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            // Polling continues until the page has a view and its list holds at least one item, so
            // calling this for a tab that stays empty only stops when waitFor gives up.
            return page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.simple_rcv_list))
                    .getAdapter().getItemCount() > 0;
        });
        return page.getView().findViewById(R.id.simple_rcv_list);
    }

    private static Map<String, Object> myCoupon(int id, int status) {
        Map<String, Object> coupon = Seed.copy(Seed.find("coupons", id));
        // In these tests status 1 lands in the first tab and status 0 in the overdue tab at
        // position 2.
        coupon.put("status", status);
        return coupon;
    }

    @Test
    public void claimedCouponTurnsIntoUseAndLandsInMyCoupons() {
        CouponCenterActivity activity = Robolectric.setupActivity(CouponCenterActivity.class);
        RecyclerView list = tabList(activity, 0);
        assertEquals("Coupon 1", ((TextView) row(list, 0).findViewById(R.id.tv_coupon_name)).getText().toString());
        assertEquals(activity.getString(R.string.free_to_get), ((TextView) row(list, 0).findViewById(R.id.btn_get)).getText().toString());

        row(list, 0).findViewById(R.id.btn_get).performClick();
        // The claim is answered in the background; the button turning disabled marks that it has
        // been handled.
        TestUtil.waitFor(() -> !row(list, 0).findViewById(R.id.btn_get).isEnabled());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_goto_use).getVisibility());
        // The claim must have reached the server side as one coupon on the account.
        assertEquals(1, account.myCoupons.size());

        activity.findViewById(R.id.btn_get_coupon).performClick();
        assertEquals(MyCouponActivity.class.getName(), EntryActivityTest.waitStarted().getComponent().getClassName());
    }

    @Test
    public void myCouponsSplitUnusedFromOverdue() {
        account.myCoupons.add(myCoupon(1, 1));
        account.myCoupons.add(myCoupon(2, 0));
        MyCouponActivity activity = Robolectric.setupActivity(MyCouponActivity.class);

        RecyclerView unused = tabList(activity, 0);
        assertEquals(1, unused.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(unused, 0).findViewById(R.id.btn_use_now).getVisibility());
        // Unused coupons show the use button and hide the state image; overdue ones show the image
        // and hide the action box.
        assertEquals(View.GONE, row(unused, 0).findViewById(R.id.iv_state).getVisibility());

        RecyclerView overdue = tabList(activity, 2);
        assertEquals("Coupon 2", ((TextView) row(overdue, 0).findViewById(R.id.tv_coupon_name)).getText().toString());
        assertEquals(View.VISIBLE, row(overdue, 0).findViewById(R.id.iv_state).getVisibility());
        assertFalse(row(overdue, 0).findViewById(R.id.box_action).getVisibility() == View.VISIBLE);
    }
}
