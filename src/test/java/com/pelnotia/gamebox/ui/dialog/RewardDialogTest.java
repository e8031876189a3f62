/*
 * Robolectric tests of rewarding coins from a web page. Before each test a logged-in account is
 * given a balance of 500, and a WebViewActivity is built straight from an intent carrying the
 * fragment class and a url argument. The bridge's reward method is then invoked by reflection,
 * which opens RewardDialog, and the setup waits until the presets have loaded. Each test taps a
 * preset or types an amount, types the pay password and checks the stub account's balance and the
 * toasts.
 */
package com.pelnotia.gamebox.ui.dialog;

import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.text;
import static com.pelnotia.gamebox.ui.coin.CoinTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.ResUtils;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.coin.CoinTestSupport;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.common.WebViewFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import stub.Account;
import stub.Accounts;
import stub.StubServer;

/** Rewarding coins from a web page: presets (headline/getRewardCoin), pay/payCheck, the pay password, headline/rewardCoin. */
@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {
    /**
     * The stub account behind the login; tests read and set its balance directly.
     */
    private Account account;
    /**
     * The web screen that hosts the dialogs; its fragment manager is used to look them up.
     */
    private WebViewActivity page;
    /**
     * The reward dialog's view; it stays valid for the whole test.
     */
    private View reward;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The page's own JS call gamebox.reward() opens the dialog. */
    @Before
    public void openFromAPage() throws Exception {
        account = CoinTestSupport.login();
        // 500 covers the rewards the tests make, and the last test lowers it to force the recharge
        // path.
        account.balance = 500;
        Bundle args = new Bundle();
        args.putString("url", "http://game.portal.example/app.php/article/1");
        // The activity is built from an explicit intent with "fragment" and "args" extras, not
        // through WebViewActivity.start.
        Intent intent = new Intent(AppContext.getContext(), WebViewActivity.class)
                .putExtra("fragment", WebViewFragment.class.getName()).putExtra("args", args);
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("gamebox");
        // getMethod finds only public methods by name; setAccessible lets invoke go through when
        // the bridge's class is not visible from this package.
        Method method = bridge.getClass().getMethod("reward");
        method.setAccessible(true);
        method.invoke(bridge);
        reward = CoinTestSupport.dialog(page, RewardDialog.class);
        // The presets arrive from the server; the sixth showing 100 marks them as loaded.
        TestUtil.waitFor(() -> text(reward, R.id.tv_coin_6).equals("100"));
    }

    private View payPassword(int preset) {
        // Tapping a preset is expected to open the pay password dialog directly, which is returned
        // once shown.
        reward.findViewById(preset).performClick();
        return CoinTestSupport.dialog(page, InputPayPwdForRewardDialog.class);
    }

    @Test
    public void presetIsRewardedAfterThePayPassword() {
        View password = payPassword(R.id.tv_coin_3);
        // tv_coin_3 is the 10-coin preset. Typing six digits submits with no button press, and
        // success means a balance of 500 - 10 = 490 and the reward dialog closed.
        assertEquals(ResUtils.getFormatted(R.string.reward_coin_value, "10"), text(password, R.id.tv_message));
        ((EditText) password.findViewById(R.id.edt_pay_password)).setText("123456");
        TestUtil.waitFor(() -> account.balance == 490 && page.getSupportFragmentManager().findFragmentByTag("RewardDialog") == null);
        assertEquals(ResUtils.getText(R.string.reward_success), toast());
    }

    @Test
    public void rewardRefusedWithAnotherCodeSaysWhy() {
        View password = payPassword(R.id.tv_coin_3);
        Accounts.login(account); // the account logs in elsewhere before the reward is sent
        ((EditText) password.findViewById(R.id.edt_pay_password)).setText("123456");
        // The toast carries the server's own message for the refusing code, and the balance stays
        // 500.
        TestUtil.waitFor(() -> "please log in first".equals(toast()));
        assertEquals(500, account.balance);
    }

    @Test
    public void wrongPasswordEmptyAmountAndShortBalanceEachGetTheirTip() {
        View password = payPassword(R.id.tv_coin_3);
        EditText input = password.findViewById(R.id.edt_pay_password);
        input.setText("000000");
        // A wrong password toasts the server's message and empties the input for another try.
        TestUtil.waitFor(() -> "wrong pay password".equals(toast()) && input.length() == 0);

        reward.findViewById(R.id.tv_input_coin).performClick();
        // Choosing the free-input option and confirming with no amount is stopped in the dialog
        // with tip_input_coin.
        reward.findViewById(R.id.tv_confirm).performClick();
        assertEquals(ResUtils.getText(R.string.tip_input_coin), toast());

        // A balance of 5 is below the 20 asked for, so confirming opens the recharge tip with that
        // amount, and its confirm button starts BuyCoinActivity.
        account.balance = 5;
        ((EditText) reward.findViewById(R.id.ed_coin)).setText("20");
        reward.findViewById(R.id.tv_confirm).performClick();
        View recharge = CoinTestSupport.dialog(page, TipRechargeDialog.class);
        assertEquals(ResUtils.getFormatted(R.string.reward_coin_value, "20"), text(recharge, R.id.tv_message));
        recharge.findViewById(R.id.btn_confirm).performClick();
        assertEquals(BuyCoinActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
