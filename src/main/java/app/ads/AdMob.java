/*
 * Reads AdMob's switch and ids from the cached ad settings JSON, which is parsed again on every
 * call. A missing switch gives false and a missing id gives null.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

/** AdMob's settings, read from the cached ad settings. */
public final class AdMob {

    private AdMob() {}

    public static boolean isSupported(final Context context) {
        return AppSettings.Ads.getSettings(context).optBoolean("ad_mob_supported");
    }

    public static String getAppId(final Context context) {
        return AppSettings.Ads.getSettings(context).optString("ad_mob_app_id", null);
    }

    public static String getPublisherId(final Context context) {
        return AppSettings.Ads.getSettings(context).optString("ad_mob_publisher_id", null);
    }
}
