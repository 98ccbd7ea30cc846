package com.facebook.appevents;

import android.app.Application;

/** Stand-in for the Facebook SDK's event logger: it keeps the activated app. */
public final class AppEventsLogger {

    public static Application activatedApp;

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
