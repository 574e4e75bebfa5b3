package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: banner callbacks. */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
