/*
 * Provides the coin tests' shared setup and readers. host starts FragmentHolderActivity with a
 * fragment class name and returns the fragment it placed. login resets the stub server and signs
 * both the server and the app in as one account. order, text, toast and dialog wait for or read
 * what the app produced.
 */
package com.pelnotia.gamebox.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.Account;
import stub.Accounts;
import stub.Billing;
import stub.StubServer;

/** Shared steps of the coin tests: screens hosted as the app hosts them, a logged-in user, what shows. */
public final class CoinTestSupport {
    private CoinTestSupport() {
    }

    /** The fragment inside FragmentHolderActivity, as FragmentHolderActivity.builder(...).start() hosts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T host(Class<T> fragment) {
        // setup() runs create, start and resume, so the fragment is attached and has a view when
        // it is looked up in R.id.content.
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class).putExtra("fragment", fragment.getName());
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** A fresh stand-in with one account (pay password 123456, real name verified) the app is logged in as. */
    public static Account login() {
        // Resetting first gives each test a fresh account, and logout clears the app-side user
        // before the new one is set.
        StubServer.reset();
        UserManager.logout();
        Account account = Accounts.register("13700000088", "secret12");
        Accounts.login(account);
        account.payPassword = "123456";
        account.ageStatus = Account.RECOGNIZED;
        // The app-side user copies the id, account name, token and age status from the server
        // account, so the app's requests carry the server's token.
        UserInfo user = new UserInfo();
        user.user_id = account.userId;
        user.account = account.account;
        user.token = account.token;
        user.age_status = Account.RECOGNIZED;
        UserManager.setUserInfo(user);
        return account;
    }

    /** Waits for the nth payment order (1 the first); paid, as the user would pay it in the pay app before the result is asked. */
    public static Map<String, Object> order(int nth, boolean pay) throws InterruptedException {
        // Polls every 20 ms for up to 20 s; if fewer than nth orders exist by then, get(nth - 1)
        // throws IndexOutOfBoundsException.
        long end = System.currentTimeMillis() + 20000;
        while (Billing.orders().size() < nth && System.currentTimeMillis() < end) Thread.sleep(20);
        Map<String, Object> order = Billing.orders().get(nth - 1);
        // The order is marked paid before the app asks for the result, so the app sees it as paid.
        if (pay) StubServer.setPaid((String) order.get("out_trade_no"));
        return order;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String toast() {
        // Returns null when no toast was shown; otherwise reads the tv_text view of the custom
        // toast layout.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** Waits until a dialog of the class shows over the activity, and gives its content view. */
    public static View dialog(FragmentActivity activity, Class<? extends DialogFragment> cls) {
        // Depends on dialogs being shown with their simple class name as tag; waits up to 30000
        // ms.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName()) != null, 30000);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName())).getView();
    }
}
