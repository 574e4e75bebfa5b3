package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: a banner height in dp. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
