/*
 * Forwards an activity result to the BaseHelper of the activity now on top of the stack. It
 * returns whether that helper handled it.
 */
package com.pelnotia.gamebox.util;

import android.app.Activity;
import android.content.Intent;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.BaseHelper;

/**
 * Hands a result that reached a fragment to the helper of the current activity (a result of an
 * activity started from a fragment goes to the fragment, not to its activity's helpers).
 */
public class ActivityResultHelper {

    public static boolean handle(int requestCode, int resultCode, Intent data) {
        Activity activity = ActivityStack.getInstance().currentActivity();
        // Returns false when the top activity is missing or not a BaseActivity, or when it has no
        // helper.
        if (!(activity instanceof BaseActivity)) return false;
        BaseHelper helper = ((BaseActivity) activity).getHelper(BaseHelper.class);
        return helper != null && helper.onActivityResult(requestCode, resultCode, data);
    }
}
