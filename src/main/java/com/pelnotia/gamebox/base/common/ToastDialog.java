/*
 * Wraps one Toast on the application context, keeping no activity alive; callers set view,
 * placement and duration, then show or cancel it.
 */
package com.pelnotia.gamebox.base.common;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast showing a custom view; duration 0 is short, 1 long.
 */
public class ToastDialog {
    private final Toast toast;

    public ToastDialog(Context context) {
        toast = new Toast(context.getApplicationContext());
    }

    public void setView(View view) {
        // A Toast made with its constructor has no view, so this must run before show.
        toast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
