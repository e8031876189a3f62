/*
 * Builds one TextView tab per adapter page inside a horizontally scrolling LinearLayout and keeps
 * it in step with a ViewPager. The pager's scroll callbacks feed the strip a page index and
 * fraction, which onDraw interpolates into the underline's position. A page selection marks one
 * tab selected and scrolls it to the middle. A tap on a tab goes back through setCurrentItem, so
 * the pager remains the only source of the current page.
 */
package com.pelnotia.gamebox.view.smartTabLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

/**
 * Tab strip for a ViewPager: one tab per page titled by the adapter's page title, a tap selects
 * the page, and an underline follows the pager as it scrolls.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so a few tabs spread over the whole
        // bar.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Drops the tabs of an earlier pager first; with a null pager or no adapter, the strip
        // stays empty.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null) return;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.moveIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // The first matching entry wins, so selected must come before the empty catch-all state.
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{getResources().getColor(R.color.color_main), getResources().getColor(R.color.font_gray)});
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColors);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with wrapped width shares any leftover width equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs the tabs with the pager's current page, because no callback fires until the pager
        // moves.
        selectTab(pager.getCurrentItem());
        tabStrip.moveIndicator(pager.getCurrentItem(), 0f);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        // Puts the tab's centre at the view's centre. With a view 400 wide and a tab at 500 that
        // is 100 wide, the scroll is 500 - 150 = 350, so the tab shows at 150..250.
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 is 33, plus 0.5, truncated to 33.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; without this call, the indicator would never
            // be drawn.
            setWillNotDraw(false);
            indicatorPaint.setColor(getResources().getColor(R.color.color_main));
        }

        /**
         * Only stores the position and asks for a redraw; onDraw does the arithmetic.
         */
        void moveIndicator(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0f) {
                // Between pages, both edges slide toward the next tab; at offset 0.25 they have
                // covered a quarter of the distance.
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), indicatorPaint);
        }
    }
}
