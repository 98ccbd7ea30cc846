package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads: it shows no ad and keeps the app id it was started with. */
public final class MobileAds {

    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
