/*
 * Wraps the InputMethodManager and display metrics of the AppContext context. headerHeight is read
 * once when the class loads and is 0 if AppContext had no context then; every other method reads
 * the context on each call.
 */
package com.pelnotia.gamebox.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;

/**
 * Soft keyboard and screen measures.
 */
public class KeyboardUtils {

    /**
     * Height of a screen's title header in px.
     */
    public static int headerHeight = AppContext.getContext() == null ? 0
            : AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height);

    private static InputMethodManager getInputManager() {
        return (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        // Focus comes first, because showSoftInput acts on the focused view.
        view.requestFocus();
        getInputManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        // Works from the view's window token, so any view in the window will do; a detached view
        // has a null token and nothing closes.
        getInputManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftInput() {
        // Opens the keyboard when it is hidden and closes it when it is shown.
        getInputManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static DisplayMetrics getMetrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which gives
        // 28 px.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources res = AppContext.getContext().getResources();
        // Found by name among the platform's resources; 0 when no such id exists.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
