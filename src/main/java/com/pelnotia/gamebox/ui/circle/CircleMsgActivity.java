/*
 * A titled screen that hosts one MessageFragment in R.id.content.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.ui.common.MessageFragment;

/**
 * The messages the circles sent the user (MessageFragment's notice list).
 */
public class CircleMsgActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.circle_msg);
        // Added only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new MessageFragment()).commit();
        }
    }
}
