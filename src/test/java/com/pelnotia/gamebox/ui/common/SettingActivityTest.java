/*
 * Checks the settings screen for two users. A logged-in user can open account security and log out
 * through a confirm dialog. A guest gets no logout button and a login toast instead of account
 * security, and clearing the cache first asks to cancel a running download.
 */
package com.pelnotia.gamebox.ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.ui.user.AccountTests;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.manager.CacheManager;
import com.pelnotia.gamebox.manager.DownloadManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AccountTests {

    @Test
    public void userOpensAccountSecurityAndLogsOut() {
        TestUtil.login("13700000007");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.6.4.9060", text(activity, R.id.tv_version));
        click(activity, R.id.tv_account_security);
        assertEquals(AccountSecurityActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(activity, R.id.btn_logout);
        // The TipDialog is committed on the main looper, so the looper is drained before the
        // dialog is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        TipDialog dialog = (TipDialog) activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
        dialog.getView().findViewById(R.id.btn_right).performClick();
        assertFalse(UserManager.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    /**
     * Casts the view to TextView, so id must name a TextView or the cast throws.
     */
    private static String dialogText(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void guestIsKeptOutAndCacheIsClearedAfterDownloadsAreCancelled() throws Exception {
        // A 4096-byte file in the cache directory makes the cache size non-zero and is checked
        // later to be deleted.
        new FileOutputStream(new File(CacheManager.getCachePath(), "old.bin")).write(new byte[4096]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(shown(activity, R.id.btn_logout));
        click(activity, R.id.tv_account_security);
        assertTrue(toasted(R.string.tip_unlogin));
        assertNull(nextStarted());

        TestUtil.waitFor(() -> text(activity, R.id.tv_cache_size).length() > 0);
        assertFalse(text(activity, R.id.tv_cache_size).startsWith("0"));
        DownloadInfo task = new DownloadInfo();
        task.downloadUrl = "http://assets.example/download/other.apk";
        // A queued download makes the cache clear ask first, and confirming cancels every task
        // before the files are removed.
        DownloadManager.getInstance().download(task);
        click(activity, R.id.tv_clean_cache);
        shadowOf(Looper.getMainLooper()).idle();
        TipDialog dialog = (TipDialog) activity.getSupportFragmentManager().findFragmentByTag("TipDialog");
        assertEquals(activity.getString(R.string.tip_has_download_task), dialogText(dialog.getView(), R.id.tv_content));
        dialog.getView().findViewById(R.id.btn_right).performClick();
        assertFalse(DownloadManager.getInstance().hasTask());
        // Each poll gives the main looper 200 ms, so work posted by the clear can run until the
        // size text starts with 0.
        TestUtil.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text(activity, R.id.tv_cache_size).startsWith("0");
        });
        assertFalse(new File(CacheManager.getCachePath(), "old.bin").exists());
        assertFalse(activity.getLoadingView().isShown());
    }
}
