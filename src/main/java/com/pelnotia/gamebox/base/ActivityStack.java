/*
 * Keeps the app's live activities in order of last push, so code without an activity at hand can
 * find the one on top, look one up by class, or post work to the UI thread. BaseActivity pushes
 * itself on create and resume and removes itself on destroy. Every read skips activities that are
 * already finishing, and all list access is synchronized, so any thread may call.
 */
package com.pelnotia.gamebox.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void push(Activity activity) {
        // Removing first keeps each activity in the list once and moves a returning one to the
        // end, which currentActivity treats as the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    public synchronized Activity findActivity(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls && !activity.isFinishing()) return activity;
        }
        return null;
    }

    /**
     * The app runs when more than the calling activity is alive.
     */
    public synchronized boolean isAppRunning() {
        int alive = 0;
        for (Activity activity : activities) {
            if (!activity.isFinishing()) alive++;
        }
        return alive > 1;
    }

    public void runOnUiThread(Runnable runnable) {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            handler.post(runnable);
        }
    }
}
