/*
 * Keeps one CompoundButton checked among the children of a LinearLayout, where each child is the
 * button itself or a group holding one. Buttons are hooked up in onViewAdded; a user's change
 * flows through childListener to select, which unchecks the old button and tells the listener
 * about both. The updating flag keeps the setChecked calls made inside select from re-entering
 * childListener.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of checkable buttons of which one is checked, addressed by the index of the child that is
 * or holds the button.
 */
public class CheckGroup extends LinearLayout {

    private OnCheckedChangeListener listener;
    /**
     * Null when nothing is checked.
     */
    private CompoundButton checked;
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips the changes that select itself makes.
            if (updating) return;
            if (isChecked) {
                select(buttonView);
            } else if (buttonView == checked) {
                checked = null;
                if (listener != null) listener.onCheckedChanged(buttonView, false);
            }
        }
    };

    public CheckGroup(Context context) {
        super(context);
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        // Only direct children reach here, so a button added later inside a nested group is never
        // hooked up.
        super.onViewAdded(child);
        CompoundButton button = findButton(child);
        if (button == null) return;
        // This replaces any listener the button already had.
        button.setOnCheckedChangeListener(childListener);
        // A child that arrives already checked takes over and unchecks the one checked before it.
        if (button.isChecked()) select(button);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the button of the child at index and unchecks the one checked before.
     */
    public void check(int index) {
        // An index out of range, or a child with no button, is ignored.
        CompoundButton button = index >= 0 && index < getChildCount() ? findButton(getChildAt(index)) : null;
        if (button != null) select(button);
    }

    public CompoundButton getChecked() {
        return checked;
    }

    public int getCheckedId() {
        return checked == null ? View.NO_ID : checked.getId();
    }

    private void select(CompoundButton button) {
        // Selecting the current button again does nothing and fires no callback.
        if (button == checked) return;
        CompoundButton old = checked;
        checked = button;
        updating = true;
        if (old != null) old.setChecked(false);
        button.setChecked(true);
        updating = false;
        // The listener runs after both states are set, old button first, so it always sees the
        // final state.
        if (listener != null) {
            if (old != null) listener.onCheckedChanged(old, false);
            listener.onCheckedChanged(button, true);
        }
    }

    private static CompoundButton findButton(View view) {
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, and the first button found wins; later buttons in the same child
                // are never hooked up.
                CompoundButton button = findButton(group.getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }
}
