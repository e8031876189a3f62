/*
 * Polls a condition in real time, running the Robolectric main looper between checks. Also logs a
 * test account in without going through the login screen.
 */
package com.pelnotia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.util.function.BooleanSupplier;

import stub.Account;
import stub.Accounts;

/** Test helper: runs the main looper until a condition holds (requests answer on other threads). */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Measured in real time rather than on the looper's clock, because the awaited work
        // happens on real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException notYet = null;
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                notYet = e; // a view or list the condition reads is not there yet
            }
            // The last exception, if any, becomes the failure's cause, so a timeout shows what the
            // condition tripped on.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms", notYet);
            }
            try {
                // Gives other threads time to deliver results before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers the account on the stand-in server and saves it as the app's logged-in user. */
    public static Account login(String phone) {
        Account account = Accounts.find(phone);
        // Reuses an existing account, otherwise registers one with a fixed password. A fresh token
        // from Accounts.login goes into the saved user.
        if (account == null) account = Accounts.register(phone, "abc123");
        UserInfo user = new UserInfo();
        user.user_id = account.userId;
        user.account = account.account;
        user.phone = phone;
        user.token = Accounts.login(account);
        UserManager.setUserInfo(user);
        return account;
    }
}
