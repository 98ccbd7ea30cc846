package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/** Stand-in for Fresco, whose real library fails under Robolectric: it only notes the call. */
public final class Fresco {

    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
