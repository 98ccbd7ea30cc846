package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

/** Stand-in for Google's consent SDK: a dialog with the privacy page and the options. */
public final class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private ConsentFormListener listener;
    private boolean personalizedAdsOption;
    private boolean nonPersonalizedAdsOption;

    private ConsentForm(Context context, URL privacyUrl) {
        this.context = context;
        this.privacyUrl = privacyUrl;
    }

    /**
     * Reports loaded at once, synchronously, whereas Google's consent form loads its web page
     * first.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    /**
     * Shows a plain AlertDialog with the URL as its message, not Google's web form.
     */
    public void show() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(privacyUrl.toString());
        if (personalizedAdsOption)
            dialog.setPositiveButton("Personalized ads",
                    (d, which) -> close(ConsentStatus.PERSONALIZED));
        if (nonPersonalizedAdsOption)
            dialog.setNegativeButton("Non-personalized ads",
                    (d, which) -> close(ConsentStatus.NON_PERSONALIZED));
        dialog.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final ConsentForm form;

        public Builder(Context context, URL privacyUrl) {
            form = new ConsentForm(context, privacyUrl);
        }

        public Builder withListener(ConsentFormListener listener) {
            form.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            form.personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            form.nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return form;
        }
    }
}
