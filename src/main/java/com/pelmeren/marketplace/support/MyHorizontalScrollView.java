/*
 * HorizontalScrollView whose touch handling depends on enableScrolling. While it is false, both
 * touch methods return false without calling the parent class, so the view neither intercepts nor
 * consumes touches and cannot be scrolled by dragging.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView
{
    private boolean enableScrolling = false;

    public MyHorizontalScrollView(Context context)
    {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The short-circuit means the parent class sees the event only when scrolling is enabled.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return enableScrolling && super.onTouchEvent(ev);
    }
}
