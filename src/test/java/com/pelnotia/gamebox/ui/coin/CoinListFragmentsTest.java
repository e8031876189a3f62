/*
 * Covers the mining power screen, the coin task page and the three record lists, each hosted as a
 * fragment and fed by the stub server. Before every test a fresh user is logged in with 1200 VIP
 * growth points. The list helper blocks until a screen's list has its full row count and enough
 * rows attached to tap by child index. Taps are checked by the dialog they open, the screen they
 * start or the row they expand.
 */
package com.pelnotia.gamebox.ui.coin;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** Mining power and its tasks (MineralPower/valid_mineral_power, get_behavior_list_v2) and the record lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CoinListFragmentsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void login() {
        // The 1200 points set here are the value the growth record screen reports at the end of
        // recordLists.
        CoinTestSupport.login().vipPoint = 1200;
    }

    /**
     * Waits for the adapter to hold exactly rows items and for more than two rows to be attached,
     * so getChildAt(1) and getChildAt(2) exist. The tall w360dp-h1000dp screen of the class config
     * leaves room for the later rows, up to the fifth, that the tests tap.
     */
    private static RecyclerView list(Fragment fragment, int rows) {
        RecyclerView list = fragment.getView().findViewById(R.id.simple_rcv_list);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 2);
        return list;
    }

    private static String nextScreen(Fragment fragment) {
        // Reads and consumes the next activity started from the fragment's host; if nothing was
        // started the null intent makes this throw.
        return shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void powerProgressTasksAndTheDiamondVipEntry() {
        MineralPowerFragment fragment = CoinTestSupport.host(MineralPowerFragment.class);
        View root = fragment.getView();
        RecyclerView tasks = list(fragment, 5);
        // The maximum of 100 is awaited on its own before the power text and the bar, which reads
        // 3 at zero power, are checked.
        TestUtil.waitFor(() -> text(root, R.id.tv_max).equals("100"));
        assertEquals(ResUtils.getFormatted(R.string.tip_my_mineral_power_, "0"), text(root, R.id.tv_my_mpower));
        assertEquals(3, ((ProgressBar) root.findViewById(R.id.pb_progress)).getProgress());

        // Row 1's button opens the sign-in record dialog, the diamond VIP link opens DVipActivity,
        // and row 4's button opens real-name verification.
        tasks.getChildAt(1).findViewById(R.id.btn_go).performClick();
        CoinTestSupport.dialog(fragment.getActivity(), SignInRecordDialog.class);
        root.findViewById(R.id.tv_open_dvip).performClick();
        assertEquals(DVipActivity.class.getName(), nextScreen(fragment));
        tasks.getChildAt(4).findViewById(R.id.btn_go).performClick();
        assertEquals(RealnameRecognizeActivity.class.getName(), nextScreen(fragment));
    }

    @Test
    public void coinPageExpandsOneTaskAtATime() {
        CoinPageFragment fragment = CoinTestSupport.host(CoinPageFragment.class);
        RecyclerView tasks = list(fragment, 5);
        TestUtil.waitFor(() -> text(fragment.getView(), R.id.tv_coin).equals(ResUtils.getFormatted(R.string.tip_can_get_coin_, "12")));
        tasks.getChildAt(1).performClick();
        TestUtil.waitFor(() -> tasks.getChildAt(1).findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE);
        // Expanding row 2 must collapse row 1, so at most one description shows at a time.
        tasks.getChildAt(2).performClick();
        TestUtil.waitFor(() -> tasks.getChildAt(2).findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE
                && tasks.getChildAt(1).findViewById(R.id.tv_desc).getVisibility() == View.GONE);
        // The title-bar button belongs to the host activity, not the fragment, and opens the coin
        // records through the fragment extra.
        fragment.getActivity().findViewById(R.id.tv_title_right).performClick();
        assertEquals(CoinRecordFragment.class.getName(), shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra("fragment"));

        // signing in reloads the list collapsed; the row expanded before expands again on a tap
        tasks.getChildAt(1).findViewById(R.id.btn_go).performClick();
        RecyclerView days = CoinTestSupport.dialog(fragment.getActivity(), SignInRecordDialog.class).findViewById(R.id.recyclerView);
        // The sign-in dialog fills its seven day rows asynchronously, and tapping before they
        // exist would fail.
        TestUtil.waitFor(() -> days.getChildCount() == 7);
        days.getChildAt(0).performClick();
        TestUtil.waitFor(() -> tasks.getChildAt(2).findViewById(R.id.tv_desc).getVisibility() == View.GONE);
        tasks.getChildAt(2).performClick();
        TestUtil.waitFor(() -> tasks.getChildAt(2).findViewById(R.id.tv_desc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordLists() {
        CoinRecordFragment fragment = CoinTestSupport.host(CoinRecordFragment.class);
        RecyclerView records = list(fragment, 12);
        View root = fragment.getView();
        // The records screen shows the locked-coin block with 1000 locked, a date header as the
        // first row and an entry as the second, and no divider under the third row; its unlock
        // link opens the regular unlock screen.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_lock_coin).getVisibility());
        assertEquals("1000", text(root, R.id.tv_coin_count));
        assertEquals("2026-12-01", text(records.getChildAt(0), R.id.tv_title));
        assertEquals("Sign-in reward", text(records.getChildAt(1), R.id.tv_title));
        assertEquals(View.GONE, records.getChildAt(2).findViewById(R.id.line).getVisibility());
        root.findViewById(R.id.tv_unlocked).performClick();
        assertEquals(RegularUnLockCoinActivity.class.getName(), nextScreen(fragment));

        // The mining and growth record lists also load 12 rows; the growth value text is built as
        // HTML from the 1200 points and compared as plain text.
        assertEquals("+1", text(list(CoinTestSupport.host(MineralRecordFragment.class), 12).getChildAt(0), R.id.tv_count));
        MyVipGrowthRecordFragment growth = CoinTestSupport.host(MyVipGrowthRecordFragment.class);
        assertEquals("Recharge 10 yuan", text(list(growth, 12).getChildAt(0), R.id.tv_remark));
        assertEquals(ResUtils.getHtml(R.string.current_growth_value_of_x, 1200).toString(), text(growth.getView(), R.id.tv_current_value));
    }
}
