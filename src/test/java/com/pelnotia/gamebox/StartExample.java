/*
 * Drives the app's real start-up under Robolectric and saves the resulting main screen as a PNG.
 * Each step runs the main looper before the next, because the splash dialog, the permission
 * handling and the delayed jump all run as posted tasks. List data arrives over HTTP on other
 * threads. Robolectric starts no activity by itself, so the intent the splash fires is read from
 * its shadow and built by hand.
 */
package com.pelnotia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import stub.StubServer;

/**
 * The start (README): does the host's part. Starts the stand-in server, launches SplashActivity from
 * the launcher intent, agrees to the permission tip, grants the permissions, lets the 2500 ms pass,
 * then saves a screenshot of MainActivity's first tab as target/start-main.png. Not part of the test
 * run (its name matches no surefire pattern): `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Gives the data directory 100000 blocks, 50000 of them free and available, so that
        // storage checks see room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume and makes it visible.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the permission tip: "agree" is its right button
        TestUtil.waitFor(() -> findInDialogs(R.id.btn_right) != null);
        findInDialogs(R.id.btn_right).performClick();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric shows no system permission prompt, so the permissions are granted on the
        // application and the result callback is called directly with request code 0.
        shadowOf(app).grantPermissions(permissions);
        splash.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With the looper paused, idleFor advances its clock and runs tasks delayed by up to 2500
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View decor = main.getWindow().getDecorView();
        // Allows up to 20 s for the first data to reach a visible list.
        TestUtil.waitFor(() -> hasFilledList(decor), 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // NATIVE graphics mode renders real pixels, so drawing the decor view captures the
        // laid-out screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start-main.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Main screen saved as " + out.getAbsolutePath());
    }

    private static View findInDialogs(int id) {
        // Searches only the most recently shown dialog, and returns null until one exists.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(id);
    }

    private static boolean hasFilledList(View view) {
        // isShown is false if the view or any ancestor is hidden, so lists off screen don't count.
        // The search is depth first and stops at the first filled list.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasFilledList(group.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
