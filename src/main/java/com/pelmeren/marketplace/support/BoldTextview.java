/*
 * A text view that always draws in the muli_black font. The XML-inflation constructor loads the
 * font directly, while the other two share a static Typeface that is loaded on first use.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.pelmeren.marketplace.R;

public class BoldTextview extends AppCompatTextView {

    public BoldTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.muli_black), Typeface.NORMAL);
    }

    public BoldTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getBoldFont(context));
    }

    public BoldTextview(Context context) {
        super(context);
        setTypeface(getBoldFont(context));
    }

    /**
     * Shared by all instances and filled from whichever context calls first, so later calls skip
     * the resource lookup.
     */
    static Typeface boldFont;
    static Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            boldFont = ResourcesCompat.getFont(context, R.font.muli_black);
        }
        return boldFont;
    }
}
