/*
 * Gives the game tests the app's own way of hosting a screen and of finishing what a click starts.
 * Screens are built inside FragmentHolderActivity from a fragment class name and args. A queued
 * download is completed by building DownloadService from the recorded start intent and polling the
 * button's DownloadInfo. A login registers with StubServer and copies that account's token into
 * UserManager, so the server and the app share one token.
 */
package com.pelnotia.gamebox.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.DownloadButton;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stub.Account;
import stub.Accounts;

/** Shared steps of the game tests: a screen hosted as the app hosts it, and a logged-in user. */
final class GameTestSupport {
    /**
     * Not instantiable; every helper is static.
     */
    private GameTestSupport() {
    }

    /** The fragment inside FragmentHolderActivity, as FragmentHolderActivity.builder(...).start() opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T host(Class<T> fragment, Bundle args) {
        Intent intent = new Intent(AppContext.getContext(), FragmentHolderActivity.class)
                .putExtra("fragment", fragment.getName()).putExtra("args", args);
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // The cast is unchecked. If R.id.content holds a different fragment, the
        // ClassCastException surfaces at the caller's assignment.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The system's part of a download a button started: the service DownloadManager asked for runs it to the end. */
    static DownloadInfo completeDownload(DownloadButton button) {
        DownloadInfo task = button.getDownloadInfo();
        // The recorded service start is read from the activity ActivityStack reports as current,
        // which is the screen the button's click came from in these tests.
        Intent start = Shadows.shadowOf(ActivityStack.getInstance().currentActivity()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Polls the same DownloadInfo object until its status becomes 16, so the service is
        // expected to update it in place.
        TestUtil.waitFor(() -> task.status == 16);
        return task;
    }

    static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.simple_rcv_list);
    }

    /** Registers an account on the stand-in and logs the app in with its token. */
    static Account login() {
        // A fixed number and password are used. Each test calls this at most once, after its
        // StubServer.reset.
        Account account = Accounts.register("13700000077", "secret12");
        Accounts.login(account);
        // Only the id, account and token are copied from the server's record; other UserInfo
        // fields stay at their defaults.
        UserInfo user = new UserInfo();
        user.user_id = account.userId;
        user.account = account.account;
        user.token = account.token;
        UserManager.setUserInfo(user);
        return account;
    }
}
