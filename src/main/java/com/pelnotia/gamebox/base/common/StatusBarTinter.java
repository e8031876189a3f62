/*
 * Holds a colour and an enabled flag for one activity's window; either setter reapplies, and the
 * colour is written only while enabled and on Lollipop or later.
 */
package com.pelnotia.gamebox.base.common;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar.
 */
public class StatusBarTinter {
    private final Window window;
    private int tintColor;
    private boolean tintEnabled;

    public StatusBarTinter(Activity activity) {
        window = activity.getWindow();
    }

    public void setTintColor(int color) {
        tintColor = color;
        apply();
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        apply();
    }

    private void apply() {
        if (!tintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tintColor);
    }
}
