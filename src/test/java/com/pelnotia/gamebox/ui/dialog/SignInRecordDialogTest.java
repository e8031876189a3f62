package com.pelnotia.gamebox.ui.dialog;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.ui.coin.CoinFragment;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.Account;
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
        CoinFragment coins = CoinTestSupport.host(CoinFragment.class);
        FragmentActivity activity = coins.getActivity();
        View chart = CoinTestSupport.dialog(activity, SignInRecordDialog.class);
        RecyclerView days = chart.findViewById(R.id.recyclerView);
        TestUtil.waitFor(() -> days.getChildCount() == 7);
        assertEquals(ResUtils.getFormatted(R.string.durative_sign_in_count, 0), text(chart, R.id.tv_durative_sign_in_count));
        assertEquals(ResUtils.getText(R.string.click_to_get), text(days.getChildAt(0), R.id.tv_day));
        days.getChildAt(1).performClick();
        days.getChildAt(0).performClick();
        TestUtil.waitFor(() -> account.signInDays.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View success = CoinTestSupport.dialog(activity, SignInSuccessDialog.class);
        assertEquals("+ 10" + ResUtils.getText(R.string.coin), text(success, R.id.tv_img_coin));
        assertEquals(ResUtils.getFormatted(R.string.durative_sign_in_count, 1), text(chart, R.id.tv_durative_sign_in_count));
        assertEquals(View.GONE, coins.getView().findViewById(R.id.iv_un_sign_in_dot).getVisibility());
        success.findViewById(R.id.btn_get_coin).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        success.findViewById(R.id.iv_close).performClick();
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SignInSuccessDialog") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignInRecordDialog"));
    }
}
