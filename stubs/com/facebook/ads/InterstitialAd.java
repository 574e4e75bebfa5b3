package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: an interstitial, which never finishes loading. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfig.Builder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadConfig.Builder<>();
    }

    public void loadAd(LoadConfig<InterstitialAdListener> config) {
        config.answerNoFill(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
