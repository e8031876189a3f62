/*
 * Checks SplashActivity's startup gate: the disk-space check, the tip dialog, the runtime
 * permission request and the timed start of MainActivity. Before each test ShadowStatFs reports a
 * roomy data directory, and the full-disk test re-registers it as nearly full. Dialogs are reached
 * through ShadowDialog's latest dialog and pressed with click. Permission outcomes are fed by
 * granting them on the shadow application and then calling onRequestPermissionsResult directly.
 */
package com.pelnotia.gamebox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The three permissions the splash asks for. They are used both to grant the permissions on
     * the shadow and as the permission list of the result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void roomyDisk() {
        // registerStats takes the total block count, the free blocks and the available blocks:
        // 100000 in all, with 50000 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    private ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Always returns the most recently shown dialog, so once a second dialog opens this no longer
     * reaches the first one.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper after the click, so anything the click posted has run before the next
     * assertion.
     */
    private static void click(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeingAndGrantingOpensMainAfter2500ms() {
        SplashActivity splash = start().get();
        assertEquals(splash.getString(R.string.sp_tip), ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        // Agreeing with the tip's right button requests all three permissions with request code 0.
        click(R.id.btn_right);
        assertEquals(0, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Taken off the queue so that the null check after 2400 ms sees only what the splash
        // starts itself.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        // Granting on the shadow makes later permission checks pass, which is needed because the
        // result callback is called by hand here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // At 2400 ms nothing has started yet. After 100 ms more, 2500 ms in all, MainActivity is
        // started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leftButtonOfTheTipClosesAndBackIsIgnored() {
        SplashActivity splash = start().get();
        // While the tip is showing, back is ignored, and the tip's left button finishes the
        // splash.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        click(R.id.btn_left);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsGoToSettingsAndAreCheckedOnReturn() {
        ActivityController<SplashActivity> controller = start();
        SplashActivity splash = controller.get();
        click(R.id.btn_right);
        // With all three permissions denied, idling shows a second dialog with the
        // denied-permission text. Its right button opens the application details settings screen.
        splash.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(splash.getString(R.string.alert_BASE_PERMISSION_DENIFY),
                ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        click(R.id.btn_right);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // Once the permissions are granted, pausing and resuming checks them again, and
        // MainActivity starts 2500 ms later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullDiskShowsATipThatOnlyClosesTheApp() {
        // One free block out of 100 is treated as a full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        SplashActivity splash = start().get();
        assertEquals(splash.getString(R.string.tip_disk_is_full),
                ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        // The full-disk tip hides its left button and stays open on back. That leaves only the
        // right button, which finishes the splash.
        assertTrue(dialog().findViewById(R.id.btn_left).getVisibility() != android.view.View.VISIBLE);
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        click(R.id.btn_right);
        assertTrue(splash.isFinishing());
    }
}
