package ru.noties.scrollable;

/**
 * Stand-in for ru.noties:scrollable's OnScrollChangedListener (library not served).
 */
public interface OnScrollChangedListener {

    void onScrollChanged(int y, int oldY, int maxY);
}
