package com.pelmeren.marketplace.support;

/**
 * Listener interface for sort click events.
 */

public interface SortListener {
    /**
     * Called when the sort control is clicked.
     */
    void onSortClick();
}
