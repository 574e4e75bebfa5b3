package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: initialisation, which completes on the main thread. */
public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
