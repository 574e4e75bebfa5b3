package com.android.billingclient.api;

/** Stand-in for Google Play Billing, which the registry does not serve: the answer to a call. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
