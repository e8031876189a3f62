/*
 * Static helpers the web-screen tests share: reset the app's screen stack, read a view's text or
 * visibility, read the newest toast through its tv_text view, and turn intents the app only asked
 * to start into live activities. nextStarted takes the next intent off Robolectric's
 * started-activity queue, so every call uses one up and later calls see the ones after it.
 */
package com.pelnotia.gamebox.ui.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the web area's tests share: the screens, texts and toasts they look at. */
final class WebTests {
    private WebTests() {
    }

    /** Forgets the screens an earlier test left open, so screens start from this test's app. */
    static void clearScreens() {
        // Each pass removes the top screen, so the loop ends once currentActivity reports none.
        for (Activity a; (a = ActivityStack.getInstance().currentActivity()) != null; ) {
            ActivityStack.getInstance().remove(a);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    static boolean toasted(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId).equals(toast());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app asked for last, as Android would. */
    static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = nextStarted();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) intent = nextStarted();
        if (intent == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
