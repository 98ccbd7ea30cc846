package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the Google Analytics SDK: no hit leaves the device; each is kept in HITS. */
public final class GoogleAnalytics {

    public static final List<Map<String, String>> HITS = new ArrayList<>();

    /**
     * Returns a new object on each call, whereas the real SDK returns one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public static final class Tracker {
        private final String trackingId;

        private Tracker(String trackingId) {
            this.trackingId = trackingId;
        }

        public void send(Map<String, String> params) {
            params.put("&tid", trackingId);
            HITS.add(params);
        }
    }
}
