package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
