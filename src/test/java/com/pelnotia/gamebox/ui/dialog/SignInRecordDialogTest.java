/*
 * Robolectric tests of the daily sign-in chart dialog, driven through coin-centre fragments hosted
 * by CoinTestSupport and run against the stub server. Tapping a claimable day signs in on the
 * server, shows SignInSuccessDialog after a delay on the main looper, updates the streak count and
 * hides the unsigned dot. Other tests cover a long chart scrolled to the end, closing the chart
 * before it loads, and a chart handed in as a record surviving activity recreation. pause waits in
 * real time, so background answers arrive while the looper stays untouched.
 */
package com.pelnotia.gamebox.ui.dialog;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.bean.SignInDayInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.ui.coin.CoinFragment;
import com.pelnotia.gamebox.ui.coin.CoinRecordFragment;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.Account;
import stub.Api;
import stub.Seed;
import stub.StubServer;

/** Daily sign-in: the chart the coin centre opens when today is not signed (SignIn/getSignInHomePage, SignIn/signIn). */
@RunWith(RobolectricTestRunner.class)
public class SignInRecordDialogTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void claimableDaySignsInShowsTheRewardAndCountsTheDay() {
        Account account = CoinTestSupport.login();
        // Hosting CoinFragment for a user who has not signed today is expected to open the chart
        // dialog without a tap.
        CoinFragment coins = CoinTestSupport.host(CoinFragment.class);
        FragmentActivity activity = coins.getActivity();
        View chart = CoinTestSupport.dialog(activity, SignInRecordDialog.class);
        RecyclerView days = chart.findViewById(R.id.recyclerView);
        // The seeded chart has seven days, one row each.
        TestUtil.waitFor(() -> days.getChildCount() == 7);
        assertEquals(ResUtils.getFormatted(R.string.durative_sign_in_count, 0), text(chart, R.id.tv_durative_sign_in_count));
        assertEquals(ResUtils.getText(R.string.click_to_get), text(days.getChildAt(0), R.id.tv_day));
        // Day 1 is not claimable yet, so this tap must not record anything; the wait for exactly
        // one signed day confirms that.
        days.getChildAt(1).performClick();
        days.getChildAt(0).performClick();
        days.getChildAt(0).performClick(); // a second tap before the answer sends nothing
        TestUtil.waitFor(() -> account.signInDays.size() == 1);
        // The success dialog is shown after a delay, so the looper's clock is advanced by a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View success = CoinTestSupport.dialog(activity, SignInSuccessDialog.class);
        // After real time for late answers has passed, no error toast may have appeared.
        pause();
        assertNull(CoinTestSupport.toast());
        // The first sign-in adds the seeded 10 coins to a balance that started at 0.
        assertEquals(10, account.balance);
        assertEquals("+ 10" + ResUtils.getText(R.string.coin), text(success, R.id.tv_img_coin));
        assertEquals(ResUtils.getFormatted(R.string.durative_sign_in_count, 1), text(chart, R.id.tv_durative_sign_in_count));
        assertEquals(View.GONE, coins.getView().findViewById(R.id.iv_un_sign_in_dot).getVisibility());
        success.findViewById(R.id.btn_get_coin).performClick();
        // The success dialog's get-coin button opens a web page.
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.iv_close).performClick();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SignInSuccessDialog") == null);
        // Closing the success dialog also dismisses the chart underneath it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignInRecordDialog"));
    }

    @Test
    public void dayFarDownAScrolledChartSignsInAndTomorrowIsRelabelled() {
        Account account = CoinTestSupport.login();
        List<Map<String, Object>> chart = Seed.list("sign_in_chart");
        // Adding days 8 to 28 makes the served chart 28 days long, which the wait below confirms.
        for (int day = 8; day <= 28; day++) chart.add(Api.map("day", day, "reward_coin", "5", "reward_mineral", "1"));
        // The 21 days before today are signed, so positions 0 to 20 are done, today is position 21
        // and tomorrow is position 22.
        for (int i = 1; i <= 21; i++) account.signInDays.add(LocalDate.now().minusDays(i).toString());
        FragmentActivity activity = CoinTestSupport.host(CoinFragment.class).getActivity();
        RecyclerView days = CoinTestSupport.dialog(activity, SignInRecordDialog.class).findViewById(R.id.recyclerView);
        TestUtil.waitFor(() -> days.getAdapter().getItemCount() == 28 && days.getChildCount() > 0);
        days.scrollToPosition(27);
        // Rows near the end exist only after the scroll has laid out past the first few positions.
        TestUtil.waitFor(() -> ((LinearLayoutManager) days.getLayoutManager()).findFirstVisibleItemPosition() > 4);
        days.getLayoutManager().findViewByPosition(21).performClick();
        // Signing today makes 21 + 1 = 22 recorded days.
        TestUtil.waitFor(() -> account.signInDays.size() == 22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CoinTestSupport.dialog(activity, SignInSuccessDialog.class);
        // After the sign-in, the next row is relabelled as claimable tomorrow.
        assertEquals(ResUtils.getText(R.string.tomorrow_can_get), text(days.getLayoutManager().findViewByPosition(22), R.id.tv_day));
    }

    @Test
    public void chartClosedBeforeItLoadsShowsNoMessage() {
        CoinTestSupport.login();
        FragmentActivity activity = CoinTestSupport.host(CoinRecordFragment.class).getActivity();
        // A null record makes the dialog load the chart itself, and it is closed before that load
        // can answer.
        SignInRecordDialog chart = SignInRecordDialog.newInstance(null);
        chart.show();
        activity.getSupportFragmentManager().executePendingTransactions();
        chart.getView().findViewById(R.id.img_close).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The late answer gets a second of real time to arrive and must then show no message.
        pause();
        assertNull(CoinTestSupport.toast());
    }

    @Test
    public void rotatedChartKeepsItsThousandsReward() {
        CoinTestSupport.login();
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class).putExtra("fragment", CoinRecordFragment.class.getName());
        ActivityController<FragmentHolderActivity> host = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
        SignInRecordInfo record = new SignInRecordInfo();
        SignInDayInfo day = new SignInDayInfo();
        day.day = 1;
        // The reward is a decimal string of a thousand and more, so its display has to be
        // formatted.
        day.reward_coin = "1500.0";
        record.sign_in_chart = new ArrayList<>();
        record.sign_in_chart.add(day);
        SignInRecordDialog.newInstance(record).show();
        CoinTestSupport.dialog(host.get(), SignInRecordDialog.class);
        // Recreating destroys and rebuilds the activity; the dialog has to come back holding the
        // same record without a server load.
        host.recreate();
        RecyclerView days = CoinTestSupport.dialog(host.get(), SignInRecordDialog.class).findViewById(R.id.recyclerView);
        TestUtil.waitFor(() -> days.getChildCount() == 1);
        // "1500.0" is shown as "1,500": the fraction is dropped and thousands are grouped.
        assertEquals(ResUtils.getFormatted(R.string.reward_x_coin, "1,500"), text(days.getChildAt(0), R.id.tv_coin_reward));
    }

    /** Lets a second of answers arrive. */
    private static void pause() {
        // The wait uses the wall clock, not the looper's clock, so answers from other threads
        // really get time to arrive.
        long end = System.currentTimeMillis() + 1000;
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
    }
}
