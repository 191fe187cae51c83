/*
 * Looks only at finger-up events and, when a listener is set, compares the touch point with the
 * compound padding on each side to decide which drawable was tapped. The event always goes on to
 * EditText afterwards, so editing and cursor placement still work.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports a tap on one of its compound drawables (e.g. a close icon on the right)
 * to a DrawableClickListener.
 */
public class CustomEditText extends EditText {
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            // Drawables are left, top, right, bottom; each sits in the compound padding of its side.
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            float y = event.getY();
            // The checks run left, right, top, bottom and stop at the first hit, so a touch in a
            // corner reports only one side. For example, with 48 px of left padding, x = 20
            // reports LEFT even when y is inside the top padding too.
            if (drawables[0] != null && x < getCompoundPaddingLeft()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
            } else if (drawables[2] != null && x > getWidth() - getCompoundPaddingRight()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            } else if (drawables[1] != null && y < getCompoundPaddingTop()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
            } else if (drawables[3] != null && y > getHeight() - getCompoundPaddingBottom()) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
            }
        }
        return super.onTouchEvent(event);
    }
}
