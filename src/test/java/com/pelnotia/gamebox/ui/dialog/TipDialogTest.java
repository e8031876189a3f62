/*
 * Exercises TipDialog under Robolectric. Each test builds a dialog through its Builder and
 * attaches listeners that append a name to the shared clicks list. It then shows the dialog,
 * drains the main looper, and asserts visibility, the recorded clicks and whether the fragment is
 * still added. A BaseActivity is set up before each test so the dialog has a host. JUnit makes a
 * fresh instance per test method, so clicks starts empty every time.
 */
package com.pelnotia.gamebox.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume. The controller is not
        // kept, and nothing below refers to the activity directly.
        Robolectric.buildActivity(BaseActivity.class).setup();
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    private TipDialog show(TipDialog.Builder builder) {
        // Both listeners are always attached, so any click a test did not expect shows up in
        // clicks. For example, a back press on a cancellable dialog must leave the list empty.
        TipDialog dialog = builder.setOnLeftClickListener(record("left")).setOnRightClickListener(record("right")).build();
        dialog.show();
        // show() leaves work pending on the paused main looper. Idling runs it, so getView() and
        // getDialog() are usable when the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void pressBack(Dialog dialog) {
        // A back press is sent as the full DOWN then UP pair, because a Dialog starts tracking on
        // key down and acts on back only at key up. The idle afterwards lets any dismiss finish
        // before assertions.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneButtonFormHidesLeftAndRightClickDismisses() {
        // setLeftText(null) selects the one-button form. The left button and divider are expected
        // GONE, while the title set from a string resource stays visible.
        TipDialog dialog = show(TipDialog.builder().setTitleRes(R.string.sp_tip).setContent("disk full").setLeftText(null));
        View root = dialog.getView();

        assertEquals(View.GONE, root.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.devider_line).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_title).getVisibility());
        assertEquals("disk full", ((TextView) root.findViewById(R.id.tv_content)).getText().toString());

        root.findViewById(R.id.btn_right).performClick();
        // The idle lets any dismiss posted by the click complete before isAdded() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[right]", clicks.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void twoButtonFormRunsLeftListenerAndKeepsDialogWithoutAutoDismiss() {
        // setAutoDismiss(false, true) is expected to keep the dialog after the left click but
        // dismiss it after the right one. The two halves below check this in that order.
        TipDialog dialog = show(TipDialog.builder().setContent("sure?").setAutoDismiss(false, true));
        View root = dialog.getView();

        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_left).getVisibility());
        root.findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left]", clicks.toString());
        assertTrue(dialog.getDialog().isShowing());

        root.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left, right]", clicks.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void backClosesOnlyACancellableDialog() {
        TipDialog fixed = show(TipDialog.builder().setContent("fixed"));
        pressBack(fixed.getDialog());
        // Without setCancelable the dialog is expected to be non-cancelable, so the back press
        // leaves it showing.
        assertFalse(fixed.isCancelable());
        assertTrue(fixed.getDialog().isShowing());

        TipDialog cancellable = show(TipDialog.builder().setContent("free").setCancelable(true));
        pressBack(cancellable.getDialog());
        assertFalse(cancellable.isAdded());
        // Cancelling by back goes through neither button listener, so clicks stays empty across
        // both dialogs.
        assertTrue(clicks.isEmpty());
    }
}
