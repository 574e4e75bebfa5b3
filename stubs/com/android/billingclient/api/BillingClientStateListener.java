package com.android.billingclient.api;

/** Stand-in for Google Play Billing, which the registry does not serve. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
