/*
 * Lets a page name its vertically scrolling view and, if it wishes, drop its soft keyboard.
 */
package com.pelnotia.gamebox.view;

import android.view.View;

/**
 * A page inside a ScrollableLayout that tells which of its views scrolls vertically.
 */
public interface ScrollableChild {

    View getScrollableView();

    /**
     * Hides the soft keyboard the page may have open; pages without text input have none.
     */
    default void hideKeyboard() {
    }
}
