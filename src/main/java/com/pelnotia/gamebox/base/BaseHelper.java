/*
 * Both handlers return false by default, so a helper overrides only the ones it wants and lets
 * every other result pass on to the next helper.
 */
package com.pelnotia.gamebox.base;

import android.content.Intent;

/**
 * A part of an activity that takes the activity's results: BaseActivity hands each result to its
 * helpers until one returns true.
 */
public abstract class BaseHelper {

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
