/*
 * Animates one dimension of a view inside a RelativeLayout, either its left margin (WIDTH) or its
 * height (HEIGHT). It moves from the value read at construction to toDimension on a decelerating
 * curve, writing each frame's value into the layout params.
 */
package com.pelmeren.marketplace.support;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class FABAnimation extends Animation {

    public enum Type {
        WIDTH, HEIGHT
    }

    private View view;
    private final int fromDimension;
    private int toDimension;
    private Type type;


    public FABAnimation(View view, int toDimension, Type type, long duration) {
        this.view = view;

        // The params must be RelativeLayout.LayoutParams, or this cast throws ClassCastException.
        // The start value is read once here, so any change made before the animation runs is not
        // picked up.
        RelativeLayout.LayoutParams recyclerViewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        this.fromDimension = type == Type.WIDTH ? recyclerViewLayoutParams.leftMargin : view.getLayoutParams().height;
        this.toDimension = toDimension;
        this.type = type;
        setDuration(duration);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Blends start and target linearly at the eased time and truncates to int; from 0 to 200,
        // a time of 0.5 gives 100.
        int distance = fromDimension + (int) ((toDimension - fromDimension) * interpolatedTime);

        RelativeLayout.LayoutParams recyclerViewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        switch (type) {
            case WIDTH:
                recyclerViewLayoutParams.setMargins(distance, recyclerViewLayoutParams.topMargin, recyclerViewLayoutParams.rightMargin, recyclerViewLayoutParams.bottomMargin);
                break;

            case HEIGHT:
                view.getLayoutParams().height = distance;
                break;
        }

        // Changed params take effect only after a layout pass, so one is requested on every frame.
        view.requestLayout();
    }
}
