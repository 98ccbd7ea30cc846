package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;

/** Stand-in for Leadbolt's SDK: no ad; it keeps the listener, and the session's key. */
public final class AppTracker {

    public static AppModuleListener moduleListener;
    public static AppModuleListener sessionModuleListener;
    public static String sessionApiKey;

    public static void setModuleListener(AppModuleListener listener) {
        moduleListener = listener;
    }

    public static void startSession(Context context, String apiKey, boolean autoCache) {
        sessionApiKey = apiKey;
        sessionModuleListener = moduleListener;
    }
}
