/*
 * TextView subclass of AppCompatTextView that keeps the three usual view constructors and adds a
 * muli_regular typeface shared across the whole app.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.pelmeren.marketplace.R;

public class TextView extends AppCompatTextView  {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView(Context context) {
        super(context);
    }

    /**
     * Loaded on the first getFont call; every later call returns the same instance.
     */
    static Typeface font;

    static Typeface getFont(Context context) {
        if (font == null) {
            font = ResourcesCompat.getFont(context, R.font.muli_regular);
        }
        return font;
    }
}
