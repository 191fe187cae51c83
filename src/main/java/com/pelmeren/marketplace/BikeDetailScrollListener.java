/*
 * On each scroll change, tells the owning activity whether the scroll offset shrank since the
 * previous event, then stores the new offset in its prevScrollY for the next comparison.
 */
package com.pelmeren.marketplace;

import android.view.ViewTreeObserver;

class BikeDetailScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final BikeDetailTextActivity owner;

    BikeDetailScrollListener(BikeDetailTextActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        int newY = owner.scrollView.getScrollY();
        owner.updateBar(newY < owner.prevScrollY);
        owner.prevScrollY = newY;
    }
}
