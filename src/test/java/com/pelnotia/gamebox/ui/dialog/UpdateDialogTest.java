/*
 * Drives UpdateDialog for a forced update from start to install. A VersionInfo parsed from JSON
 * opens the dialog, and the update button starts DownloadService. The test then runs that service
 * itself and waits for the button to come back. It finds the APK in the download cache, clicks
 * again, and expects an installer intent with the package-archive type.
 */
package com.pelnotia.gamebox.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.TestUtil;
import com.pelnotia.gamebox.ui.user.AccountTests;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.manager.CacheManager;
import com.pelnotia.gamebox.service.DownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateDialogTest extends AccountTests {
    private static final String APK = "http://assets.example/download/gamebox-270000.apk";

    @Test
    public void forcedUpdateDownloadsTheApkThenInstallsIt() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // With version equal to base_version, the test expects the forced form, in which the close
        // button is GONE.
        VersionInfo info = new Gson().fromJson("{\"version\":270000,\"base_version\":270000,\"version_name\":\"2.7.0\","
                + "\"version_desc\":\"Faster\",\"app_download\":\"" + APK + "\"}", VersionInfo.class);
        UpdateDialog dialog = UpdateDialog.newInstance(info);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        assertEquals("Update to 2.7.0", ((TextView) root.findViewById(R.id.tv_upadte_title)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.iv_close).getVisibility());

        Button button = root.findViewById(R.id.btn_update);
        button.performClick();
        // The button is disabled while the download runs. It is expected to re-enable when the
        // download ends, which waitFor polls for.
        assertFalse(button.isEnabled());
        // Robolectric records startService calls instead of running them. The recorded intent is
        // fed to a built DownloadService, and startCommand(0, 1) runs it with flags 0 and start id
        // 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        TestUtil.waitFor(button::isEnabled);
        assertEquals(dialog.getString(R.string.update_now), button.getText().toString());
        // The expected file is the hex hash of the download URL plus ".apk", under the cache's
        // download directory. The same URL therefore always maps to the same file.
        File apk = new File(CacheManager.getDownloadDir() + StringUtils.hashHex(APK) + ".apk");
        assertTrue(apk.length() > 0);

        button.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The second click starts the installer activity, while the dialog stays added.
        assertTrue(dialog.isAdded());
    }
}
