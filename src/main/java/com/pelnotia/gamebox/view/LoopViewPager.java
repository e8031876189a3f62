/*
 * A ViewPager over a plain list of views, using its own adapter. With looping on, the adapter
 * claims Integer.MAX_VALUE positions and maps each to a view by position % size. Because one view
 * can back many positions, placedAt records where each view was last placed so a stale destroy
 * does not remove it. Each change of views or loop flag resets the adapter and jumps to the start
 * position.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewPager over a list of page views. With loop on (and more than one page) it pages endlessly
 * both ways: position p shows page p % size, and it starts at a large multiple of size.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Each view is reused for every position that maps to it.
     */
    private final List<View> pageViews = new ArrayList<>();
    // The position each page view was last placed at: a jump can place a view anew before its old
    // position is destroyed, and that late destroy must leave it in place.
    private final Map<View, Integer> placedAt = new IdentityHashMap<>();
    private boolean loop;

    private final PagerAdapter loopAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With one page or none, looping is off and the count is just the list size.
            return isLooping() ? Integer.MAX_VALUE : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Called only when the count is above zero. For example, with 3 views, position
            // 1073741825 shows view 1073741825 % 3 = 2.
            View view = pageViews.get(position % pageViews.size());
            // A view that is still attached elsewhere is detached first, since a view can have
            // only one parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            placedAt.put(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Integer placed = placedAt.get(object);
            // Removes the view only if it is still at this position. After a jump that placed it
            // again at a new position, the old destroy leaves it in place.
            if (placed != null && placed == position) {
                container.removeView((View) object);
                placedAt.remove(object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so a new list is shown at once.
            return POSITION_NONE;
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageViews(List<View> views) {
        pageViews.clear();
        // A null list clears the pager.
        if (views != null) pageViews.addAll(views);
        refresh();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        refresh();
    }

    public boolean isLooping() {
        return loop && pageViews.size() > 1;
    }

    private void refresh() {
        if (getAdapter() == null) {
            // The adapter is set on first use; later calls only notify it.
            setAdapter(loopAdapter);
        } else {
            loopAdapter.notifyDataSetChanged();
        }
        int size = pageViews.size();
        // Looping starts at the largest multiple of size up to Integer.MAX_VALUE / 2, so it shows
        // view 0 with room to page both ways. For example, with size 3 it starts at 1073741823.
        // size is never 0 here, since looping needs more than one page.
        setCurrentItem(isLooping() ? Integer.MAX_VALUE / 2 / size * size : 0, false);
    }
}
