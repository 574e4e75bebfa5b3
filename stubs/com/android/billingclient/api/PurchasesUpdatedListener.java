package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing, which the registry does not serve. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
