// Stand-in for Google Analytics for Android (play-services-analytics), GoogleAnalytics:
// hands out trackers that accept hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The config resource is ignored here; the SDK reads the tracker's settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
