/*
 * Callback that reports a delete for the item at position pos.
 */
package com.pelmeren.marketplace.support;

public interface DeleteListener {
    void onDelete(int pos);
}
