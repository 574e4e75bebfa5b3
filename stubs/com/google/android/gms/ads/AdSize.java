package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a banner size. */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
