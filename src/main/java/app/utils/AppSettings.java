/*
 * Wraps the default SharedPreferences under fixed keys. Getters read the preferences on every
 * call. Setters use apply, which updates the values in memory at once and writes them to disk in
 * the background, so a read right after a set sees the new value. The nested Ads class keeps the
 * ad settings as the raw text JobService fetched, keeps the fetch time under a second key, and
 * parses the text on each read.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's settings, in the default shared preferences. */
public final class AppSettings {

    private AppSettings() {}

    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Returns the new count, 1 at the first start. */
    public static int incrementAppStartCount(final Context context) {
        // A missing key counts as 0, so the first call stores and returns 1, and a stored 2
        // becomes 3.
        final int count = getPreferences(context).getInt("app_start_count", 0) + 1;
        getPreferences(context).edit().putInt("app_start_count", count).apply();
        return count;
    }

    /** The stream URL of the channel played last, or null. */
    public static String getLastPlayedChannelUrl(final Context context) {
        return getPreferences(context).getString("last_played_channel_url", null);
    }

    /** The ad settings, cached from the app's web server. */
    public static final class Ads {

        private Ads() {}

        /** Returns the cached settings, empty while none are cached. */
        public static JSONObject getSettings(final Context context) {
            try {
                // Returns a new object on each call, so changes made to it never reach the
                // preferences. Stored text that is not a JSON object gives an empty object.
                return new JSONObject(getPreferences(context).getString("ads.settings", "{}"));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public static void setSettings(final Context context, final String settings,
                                       final long lastServerSynced) {
            // A single edit writes both keys, so the text and its sync time always change
            // together.
            getPreferences(context).edit().putString("ads.settings", settings)
                    .putLong("ads.last_server_synced", lastServerSynced).apply();
        }

        public static long getLastServerSynced(final Context context) {
            // 0 while no sync time has been stored.
            return getPreferences(context).getLong("ads.last_server_synced", 0);
        }

        public static void setAdMobConsentStatus(final Context context,
                                                 final ConsentStatus consentStatus) {
            // Stores the enum's name, so consentStatus must not be null.
            getPreferences(context).edit()
                    .putString("ads.ad_mob_consent_status", consentStatus.name()).apply();
        }
    }
}
