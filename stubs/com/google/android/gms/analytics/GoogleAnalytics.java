// Stand-in for Google Analytics, which no registry serves: trackers log each hit they are sent,
// and nothing reaches the network.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void dispatchLocalHits() {
        Log.d("GoogleAnalytics", "local hits dispatched");
    }
}
