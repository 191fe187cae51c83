/*
 * A RecyclerView that, before each draw, copies the adapter's current item count into old_count
 * and then draws as usual.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DynamicGridView extends RecyclerView {

    /**
     * Item count seen at the most recent draw with an adapter set; it stays 0 until then.
     */
    private int old_count = 0;
    private ViewGroup.LayoutParams params;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips the count update if no adapter is set when the view draws.
        if (getAdapter() != null && getAdapter().getItemCount() != old_count) {
            old_count = getAdapter().getItemCount();
        }

        super.onDraw(canvas);
    }
}
