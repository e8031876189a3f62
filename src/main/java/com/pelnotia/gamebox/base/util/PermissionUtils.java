/*
 * Checks runtime permissions and answers a denial by offering the app's system settings page
 * through TipDialog.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Every permission must be granted, and an empty array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * @return true when every asked permission was granted; an empty answer grants nothing
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Tells that a permission is missing and offers the app's settings page.
     */
    public static void showAlert(String message) {
        TipDialog.builder()
                .setContent(message)
                .setRightTextRes(R.string.go_setting)
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is looked up at click time, not when the dialog was built,
                        // and the application context serves when the stack is empty.
                        Context context = ActivityStack.getInstance().currentActivity();
                        if (context == null) context = AppContext.getContext();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // NEW_TASK lets the fallback application context start the settings
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
