/*
 * Runtime-retained field annotation, so reflection can read the view id and click flag while the
 * app runs.
 */
package com.pelnotia.gamebox.base.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field that ActivityHelper.bind fills with the view of this id.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewBind {
    /**
     * The id of the view to look up.
     */
    int value();

    /**
     * Whether the activity, a View.OnClickListener, gets the view's clicks.
     */
    boolean bindClick() default false;
}
