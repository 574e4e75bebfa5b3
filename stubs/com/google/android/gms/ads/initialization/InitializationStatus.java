package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, which the registry does not serve: the state after initialisation. */
public class InitializationStatus {
    @Override
    public String toString() {
        return "stand-in ready, no ads";
    }
}
