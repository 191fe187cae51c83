// Stand-in for the Places SDK's AutocompletePrediction: one matching place, by name.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String primaryText;

    public AutocompletePrediction(String primaryText) {
        this.primaryText = primaryText;
    }

    // The app passes no style, so none is applied.
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        // Any style that is passed is ignored too, while the SDK applies it to the matched text.
        return new SpannableString(primaryText);
    }
}
