package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: why an ad failed. */
public class AdError {
    final int code;
    final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
