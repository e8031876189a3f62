/*
 * Base class for the account-screen tests: it starts StubServer once per test class, resets it
 * before every test, and provides static helpers for typing, reading text, clicking, checking
 * visibility, reading the last custom toast, and taking started intents. Subclasses inherit the
 * Robolectric runner and both setup hooks. Any @Before of a subclass runs after resetServer.
 */
package com.pelnotia.gamebox.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** What the account screens' tests share: the stand-in server, typing, the last toast, the screen started next. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTests {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetServer() {
        StubServer.reset();
    }

    /**
     * Works on any TextView, so it also fills EditText fields.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        // The app's toasts use a custom view, so their text is read from tv_text rather than from
        // the toast itself.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    public static boolean toasted(int resId) {
        // Compares the resource string with the last toast; false when no toast has been shown.
        return RuntimeEnvironment.getApplication().getString(resId).equals(toast());
    }

    public static Intent nextStarted() {
        // Each call takes one intent off the recorded start queue, so a second call returns a
        // different intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app asked for last, as Android would. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        // Intents for other screens are taken off the queue and discarded until one names cls; an
        // empty queue fails the test.
        Intent intent = nextStarted();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) intent = nextStarted();
        if (intent == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
