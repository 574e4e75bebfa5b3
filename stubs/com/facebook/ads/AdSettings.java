package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: settings for every request. */
public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
