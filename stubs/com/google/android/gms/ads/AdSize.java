package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a banner size in dp. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
