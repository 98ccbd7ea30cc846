/*
 * Reads the consent-form switch from the cached ad settings. It is false when the key, or the
 * whole cache, is missing.
 */
package app.ads;

import android.content.Context;

import app.utils.AppSettings;

/** Settings common to all ad networks, read from the cached ad settings. */
public final class Ads {

    private Ads() {}

    public static boolean isUserConsentFormEnabled(final Context context) {
        return AppSettings.Ads.getSettings(context).optBoolean("user_consent_form_enabled");
    }
}
