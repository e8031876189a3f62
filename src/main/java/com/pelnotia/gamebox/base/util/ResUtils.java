/*
 * Static shortcuts for reading strings, colors, drawables, formatted text and animations from
 * resources; all except loadAnimation resolve through the application context.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;

public class ResUtils {

    /**
     * Fills the format arguments first, then parses the resulting string as HTML.
     */
    public static CharSequence getHtml(int resId, Object... param) {
        return Html.fromHtml(AppContext.getContext().getString(resId, param));
    }

    public static int getColor(int id) {
        return AppContext.getContext().getResources().getColor(id);
    }

    public static Drawable getDrawable(int resId) {
        return AppContext.getContext().getResources().getDrawable(resId);
    }

    public static String getFormatted(int resId, Object... param) {
        return AppContext.getContext().getString(resId, param);
    }

    public static String getText(int resId) {
        return AppContext.getContext().getString(resId);
    }

    public static Animation loadAnimation(int resId) {
        // Prefers the current activity from ActivityStack as context and falls back to the
        // application context when there is none.
        ContextWrapper context = ActivityStack.getInstance().currentActivity();
        return AnimationUtils.loadAnimation(context == null ? AppContext.getContext() : context, resId);
    }

}
