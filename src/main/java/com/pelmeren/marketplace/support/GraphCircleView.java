/*
 * Draws a small ring gauge: a full gray circle with a colored arc on top that starts at 270
 * degrees (the top, since Android measures clockwise from 3 o'clock) and sweeps by angle. The
 * arc's paint starts green, and AngleAnimation switches it to red or green while moving angle from
 * its current value to a target. All sizes are given in dp and converted to pixels once, in the
 * constructor.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GraphCircleView extends View {

    public static final int redColor = 0xFFEB2727;
    public static final int greenColor = 0xFF359E65;

    private final float strokeWidth;
    private final float graphAngle;
    private float angle;
    private float angleRed;
    private RectF mRect;
    private Paint mPaintGreen;
    private Paint mPaintRed;
    private float size;
    private float radius;
    private float startAngleGreen;
    private float startAngleRed;
    private Paint mPaintPrimary;
    private float indicatorStartAngleRed;
    private float indicatorStartAngle;
    private Paint mPaintGray;

    public GraphCircleView(Context context) {
        this(context, null);
    }

    public GraphCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        graphAngle = 360;
        strokeWidth = convertToPx(8);
        size = convertToPx(35);

        startAngleGreen = 270;
        startAngleRed = 45;

        angle = 0.0f;
        angleRed = 0.0f;

        mPaintGreen = new Paint();
        mPaintGreen.setAntiAlias(true);
        mPaintGreen.setStyle(Paint.Style.STROKE);
        mPaintGreen.setStrokeWidth(strokeWidth);
        mPaintGreen.setColor(greenColor);

        // The bounds run from 5dp to 35dp on both axes, so the ring sits in a 30dp square; they
        // are fixed and do not follow the view's measured size.
        mRect = new RectF(convertToPx(5), convertToPx(5), size, size);

        mPaintRed = new Paint();
        mPaintRed.setAntiAlias(true);
        mPaintRed.setStyle(Paint.Style.STROKE);
        mPaintRed.setStrokeWidth(strokeWidth);
        mPaintRed.setColor(redColor);

        // This is the same Paint object as mPaintGreen, so the arc stays green until
        // setmPaintPrimary swaps it.
        mPaintPrimary = mPaintGreen;

        mPaintGray = new Paint();
        mPaintGray.setAntiAlias(true);
        mPaintGray.setStyle(Paint.Style.STROKE);
        mPaintGray.setStrokeWidth(strokeWidth);
        mPaintGray.setColor(0xFFD9CDA8);


        radius = mRect.width() / 2;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() == View.GONE)
            return;

        super.onDraw(canvas);

        canvas.drawArc(mRect, startAngleGreen, graphAngle, false, mPaintGray);
        canvas.drawArc(mRect, startAngleGreen, angle, false, mPaintPrimary);

    }

    /**
     * Only stores the value; this method does not trigger a redraw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return this.angle;
    }

    public Paint getmPaintGreen() {
        return mPaintGreen;
    }

    public Paint getmPaintRed() {
        return mPaintRed;
    }

    public static class AngleAnimation extends Animation {
        private GraphCircleView view;

        private float newAngle;
        private float oldAngle;

        private boolean positive = true;

        private float oldAngle2;
        private float newAngle2;


        /**
         * The start angle is the view's angle when the animation is built, and the paint switches
         * to green or red right away, before the animation starts.
         */
        public AngleAnimation(GraphCircleView view, int newAngle, boolean positive) {
            this.oldAngle = view.getAngle();
            this.newAngle = newAngle;
            this.view = view;
            this.positive = positive;
            view.setmPaintPrimary(positive ? view.getmPaintGreen() : view.getmPaintRed());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // For example, animating from 0 to 180, an interpolated time of 0.25 sets angle to 45.
            float hlp = oldAngle + (newAngle - oldAngle) * interpolatedTime;
            view.setAngle(hlp);
            view.requestLayout();
        }
        /**
         * Adds diff to the target angle instead of replacing it; a target of 90 with diff 30
         * becomes 120.
         */
        public void setNewAngle(int diff) {
            this.newAngle += diff;
        }

        public void setOldAngle(float oldAngle) {
            this.oldAngle = oldAngle;
        }

        public boolean isPositive() {
            return positive;
        }

        public void setPositive(boolean positive) {
            this.positive = positive;
        }

    }

    /**
     * Scales dp by screen density and rounds half up: 35dp at density 1.5 gives 52.5 + 0.5, which
     * truncates to 53.
     */
    public int convertToPx(int value) {
        Resources r = getResources();
        return (int) (value * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets custom primary paint
     */
    public void setmPaintPrimary(Paint mPaintPrimary) {
        this.mPaintPrimary = mPaintPrimary;
    }


}
