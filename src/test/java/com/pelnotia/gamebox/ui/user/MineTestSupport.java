/*
 * Shared helpers for the Mine-area tests. login registers and logs in an account on the stub
 * server, lets the caller adjust it, then copies its info into UserManager, so the app starts with
 * the same user the server holds. dvip writes a diamond VIP level and end time into the account's
 * extra map; call it inside login's callback so the copied info includes it. host starts
 * FragmentHolderActivity for a given fragment class. text and toast read label text from a view or
 * from the latest toast.
 */
package com.pelnotia.gamebox.ui.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.Account;
import stub.Accounts;
import stub.Json;

/** Shared steps of the Mine-area tests: a logged-in user as the stand-in knows it, a hosted fragment. */
final class MineTestSupport {
    private MineTestSupport() {
    }

    /** Registers an account on the stand-in, lets the caller set its facts, and logs the app in with it. */
    static Account login(java.util.function.Consumer<Account> facts) {
        // Every call uses the same phone and password, so the test classes reset StubServer in
        // their @Before methods before calling this.
        Account account = Accounts.register("13700000066", "secret12");
        Accounts.login(account);
        // The callback runs after the login and before the copy below, so whatever it sets is part
        // of the UserInfo the app starts with.
        facts.accept(account);
        // Writes the account's info with Json and parses it back into the app's UserInfo bean with
        // Gson, so the app reads the same fields the server sends.
        UserManager.setUserInfo(new Gson().fromJson(Json.write(account.info()), UserInfo.class));
        return account;
    }

    /** Gives the account a diamond VIP of the level that ends after the given seconds (negative: ended). */
    static void dvip(Account account, int level, long secondsLeft) {
        account.extra.put("dia_vip_level", level);
        // The end time is in epoch seconds. With secondsLeft of 30 * 86400 it lies 30 days ahead;
        // with -86400 it lies one day past.
        account.extra.put("dia_vip_end", System.currentTimeMillis() / 1000 + secondsLeft);
    }

    /**
     * Runs full setup of FragmentHolderActivity with the fragment's class name in the "fragment"
     * extra. It returns whatever sits in R.id.content, and the cast is unchecked, so a mismatched
     * class fails at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T host(Class<T> fragment) {
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class)
                .putExtra("fragment", fragment.getName());
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no toast has been shown. Otherwise it reads the tv_text label of the
     * toast's view, so it expects toasts built on that layout.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : text(ShadowToast.getLatestToast().getView(), R.id.tv_text);
    }
}
