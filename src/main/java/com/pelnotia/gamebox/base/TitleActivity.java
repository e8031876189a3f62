/*
 * Wraps each screen's layout in the frame act_title, which holds a title bar above a content box.
 * onCreate runs onPreInit, then onSetupContent, which sets up the frame; later setContentView
 * calls fill only the content box. A screen that overrides onSetupContent without the frame leaves
 * the box null, and setContentView then uses its layout whole and takes the title bar from it.
 */
package com.pelnotia.gamebox.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

/**
 * An activity under a title bar: the layout given to setContentView goes below the bar.
 */
public class TitleActivity extends BaseActivity {

    protected TitleBar titleBar;
    private ViewGroup contentBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreInit();
        onSetupContent();
    }

    /**
     * Runs before the title frame is set up.
     */
    protected void onPreInit() {
    }

    /**
     * Sets up the title bar and the content box below it; a screen whose own layout holds the
     * title bar skips it.
     */
    protected void onSetupContent() {
        // The parent's setContentView puts the frame in whole; contentBox and titleBar then come
        // from it.
        super.setContentView(R.layout.act_title);
        contentBox = findView(R.id.content);
        titleBar = new TitleBar(findView(R.id.title_bar));
    }

    @Override
    public void setContentView(int layoutResID) {
        // No content box means the layout is the whole screen; it must then hold a title_bar view
        // with an iv_back button, which TitleBar wires up.
        if (contentBox == null) {
            super.setContentView(layoutResID);
            titleBar = new TitleBar(findView(R.id.title_bar));
            return;
        }
        // Replaces whatever an earlier call put in the box.
        contentBox.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentBox, true);
    }

    @Override
    public void setContentView(View view) {
        if (contentBox == null) {
            super.setContentView(view);
            titleBar = new TitleBar(findView(R.id.title_bar));
            return;
        }
        contentBox.removeAllViews();
        contentBox.addView(view);
    }

    public class TitleBar {
        public final TextView titleView;
        public final TextView rightTextView;
        public final ImageView rightIconView;

        TitleBar(View bar) {
            titleView = (TextView) bar.findViewById(R.id.tv_bar_title);
            rightTextView = (TextView) bar.findViewById(R.id.tv_title_right);
            rightIconView = (ImageView) bar.findViewById(R.id.iv_title_right);
            bar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the activity's onBackPressed, so a screen that overrides it also
                    // governs the back arrow.
                    onBackPressed();
                }
            });
        }

        public void setTitle(int resId) {
            titleView.setText(resId);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setRightText(int resId) {
            rightTextView.setText(resId);
            rightTextView.setVisibility(View.VISIBLE);
        }

        public void setRightText(CharSequence text) {
            rightTextView.setText(text);
            rightTextView.setVisibility(View.VISIBLE);
        }

        public void setRightTextSize(int sp) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }

        public void setRightIcon(int resId) {
            rightIconView.setImageResource(resId);
            rightIconView.setVisibility(View.VISIBLE);
        }

        /**
         * Only the parts that have something to show are toggled: with text set but no icon, only
         * the text changes.
         */
        public void setRightVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (rightTextView.getText().length() > 0) rightTextView.setVisibility(visibility);
            if (rightIconView.getDrawable() != null) rightIconView.setVisibility(visibility);
        }

        public void setRightClickListener(View.OnClickListener listener) {
            rightTextView.setOnClickListener(listener);
            rightIconView.setOnClickListener(listener);
        }
    }
}
