package com.pelmeren.marketplace.support;

/**
 * Receives clicks on a drawable at one of the given positions.
 */
public interface DrawableClickListener {

    /**
     * Receives which side's drawable was tapped.
     */
    public void onClick(DrawablePosition target);

    public static enum DrawablePosition {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
