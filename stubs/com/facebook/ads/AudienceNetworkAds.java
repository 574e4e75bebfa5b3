package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: initialisation. */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
