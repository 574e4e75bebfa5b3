package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: why an ad failed to load. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
