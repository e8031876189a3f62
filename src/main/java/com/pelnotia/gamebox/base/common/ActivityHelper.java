/*
 * Fills each field marked @ViewBind with the view of the annotation's id and, when asked and the
 * activity is an OnClickListener, makes the activity that view's click listener. Call it after the
 * content view is set, or the fields get null.
 */
package com.pelnotia.gamebox.base.common;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills an activity's @ViewBind fields from its content view.
 */
public class ActivityHelper {

    public static void bind(Activity activity) {
        // Walks up from the activity's class to just below Activity, so marked fields in base
        // screens are filled too.
        for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewBind bind = field.getAnnotation(ViewBind.class);
                if (bind == null) continue;
                View view = activity.findViewById(bind.value());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field.getName(), e);
                }
                if (bind.bindClick() && view != null && activity instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) activity);
                }
            }
        }
    }
}
