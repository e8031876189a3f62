/*
 * Checks that CheckGroup treats its direct children as numbered slots, keeps at most one button
 * checked and reports each change to its listener. A slot may be a layout wrapping the button:
 * index 1 is the FrameLayout holding id 22, so check(1) selects that button.
 */
package com.pelnotia.gamebox.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckGroupTest {

    @Test
    public void checksByChildIndexIncludingWrappedButtonsAndTellsTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        CheckGroup group = new CheckGroup(context);
        RadioButton first = new RadioButton(context);
        first.setId(11);
        FrameLayout box = new FrameLayout(context);
        RadioButton wrapped = new RadioButton(context);
        wrapped.setId(22);
        box.addView(wrapped);
        RadioButton third = new RadioButton(context);
        third.setId(33);
        group.addView(first);
        group.addView(box);
        group.addView(third);

        final List<String> events = new ArrayList<>();
        group.setOnCheckedChangeListener(new CheckGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                events.add(buttonView.getId() + "=" + isChecked);
            }
        });

        group.check(1);
        assertEquals(22, group.getCheckedId());
        assertSame(wrapped, group.getChecked());
        assertEquals("[22=true]", events.toString());

        // Moving to index 2 reports the old button unchecked first and the new one checked after
        // it.
        group.check(2);
        assertTrue(third.isChecked());
        assertFalse(wrapped.isChecked());
        assertEquals("[22=true, 22=false, 33=true]", events.toString());

        // A direct click on a child also clears the button that was checked before.
        first.performClick();
        assertEquals(11, group.getCheckedId());
        assertFalse(third.isChecked());

        // Index 5 is past the three children, so the checked button stays as it was.
        group.check(5);
        assertEquals(11, group.getCheckedId());
    }
}
