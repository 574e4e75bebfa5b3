package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing, which the registry does not serve. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
