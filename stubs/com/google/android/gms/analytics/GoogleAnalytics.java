// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers that keep their hits in
// memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // configResId names the tracker's config XML; the stand-in has nothing to read from it.
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
