/*
 * Shows short custom toast dialogs built from a fixed layout, with an optional icon beside the
 * text. Callers configure an instance through the setters and call show, which renders on the main
 * thread; the static currentToast is shared across instances, so showing a new toast cancels the
 * previous one.
 */
package com.pelnotia.gamebox.base.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.common.ToastDialog;

import java.lang.ref.WeakReference;

public class Toaster {

    /**
     * A weak reference, so this static field does not keep a dismissed dialog from being
     * collected.
     */
    private static WeakReference<ToastDialog> currentToast;

    private int duration = 0;
    private int gravity = Gravity.START;
    private int iconRes;
    private CharSequence message;

    public static void showRes(int resId) {
        Toaster toaster = create();
        toaster.setMessageRes(resId);
        toaster.show();
    }

    public static Toaster create() {
        return new Toaster();
    }

    @SuppressLint("RtlHardcoded")
    private void render() {
        // Cancels any toast still on screen, so at most one tracked toast is visible at a time.
        dismissCurrent();
        ToastDialog toastDialog = new ToastDialog(AppContext.getContext());
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.toast_normal, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_text);
        // An icon is placed only when iconRes is positive; START/LEFT put it before the text and
        // END/RIGHT after it, and any other gravity adds no icon.
        if (iconRes > 0) { // it makes icon on its gravity-direction
            switch (gravity) {
                case Gravity.TOP:
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                    break;
                case Gravity.BOTTOM:
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconRes);
                    break;
                case Gravity.START:
                    textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                    break;
                case Gravity.END:
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                    break;
                case Gravity.RIGHT:
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
                    break;
                case Gravity.LEFT:
                    textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                    break;
            }
        }
        if (message != null) {
            textView.setText(message);
        }
        toastDialog.setView(view);
        // The whole toast is always centered on screen; the gravity field only decides the icon's
        // side.
        toastDialog.setGravity(Gravity.CENTER, 0, 0);
        toastDialog.setDuration(duration);
        toastDialog.show();
        currentToast = new WeakReference<>(toastDialog);
    }

    public static void showText(CharSequence text) {
        Toaster toaster = create();
        toaster.setMessage(text);
        toaster.show();
    }

    public Toaster setMessageRes(int resId) {
        message = ResUtils.getText(resId);
        return this;
    }

    public static void dismissCurrent() {
        // Also clears the reference once cancelled, so repeat calls do nothing.
        if (currentToast != null && currentToast.get() != null) {
            currentToast.get().cancel();
            currentToast.clear();
            currentToast = null;
        }
    }

    public Toaster setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public void show() {
        // Off the main thread, rendering is posted to the UI thread through ActivityStack.
        if (CommonUtils.isMainThread()) {
            render();
        } else {
            ActivityStack.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

}
