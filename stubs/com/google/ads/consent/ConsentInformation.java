package com.google.ads.consent;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in for Google's consent SDK: no server; the status is the form's, UNKNOWN before. */
public final class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public void addTestDevice(String deviceId) {
        // With no server, a test device changes nothing.
    }

    /**
     * Answers at once with the stored status, whereas Google's SDK asks its server asynchronously.
     */
    public void requestConsentInfoUpdate(String[] publisherIds,
                                         ConsentInfoUpdateListener listener) {
        for (final String id : publisherIds)
            if (TextUtils.isEmpty(id)) {
                listener.onFailedToUpdateConsentInfo("Invalid publisher id: " + id);
                return;
            }
        listener.onConsentInfoUpdated(consentStatus);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
