package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: a banner size. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
