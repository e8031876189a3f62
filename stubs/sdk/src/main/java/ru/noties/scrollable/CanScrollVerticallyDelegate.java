package ru.noties.scrollable;

/**
 * Stand-in for ru.noties:scrollable's CanScrollVerticallyDelegate (library not served): tells
 * ScrollableLayout whether its scrolling content can still scroll in a direction.
 */
public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
