package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: settings for every request. */
public class AdSettings {
    static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
