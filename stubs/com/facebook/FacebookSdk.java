package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK: it reaches no server and keeps what it is given. */
public final class FacebookSdk {

    public static String applicationId;
    public static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
