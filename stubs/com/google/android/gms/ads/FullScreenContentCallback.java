package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: interstitial show callbacks. */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
