package com.android.billingclient.api;

/** Stand-in for Google Play Billing, which the registry does not serve. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
