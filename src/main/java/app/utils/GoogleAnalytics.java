/*
 * Each Action constant is sent as an "app" event whose action label is the constant's name.
 * JobService carries the same name as its intent action and turns it back into a constant with
 * valueOf, so renaming a constant changes both the label and the intents.
 */
package app.utils;

import android.content.Context;

import app.R;

import java.util.HashMap;
import java.util.Map;

/** Sends the app's analytics events through the Google Analytics SDK. */
public final class GoogleAnalytics {

    private GoogleAnalytics() {}

    public enum Action {
        USER_KEPT_APP_FOR_3PLUS_DAYS,
        USER_OPENS_APP_AT_3RD_TIME;

        /** Sends this action as an event hit of the category "app". */
        public void sendEvent(final Context context) {
            // A fresh map for every hit, because Tracker.send adds the tracking id parameter to
            // the map it is given.
            final Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            hit.put("&ec", "app");
            hit.put("&ea", name());
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(context)
                    .newTracker(context.getString(R.string.google_analytics__tracking_id))
                    .send(hit);
        }
    }
}
