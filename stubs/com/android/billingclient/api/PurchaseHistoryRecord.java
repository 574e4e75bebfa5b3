package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing, which the registry does not serve: a purchase made once, consumed or not. */
public class PurchaseHistoryRecord {
    private final String purchaseToken;
    private final List<String> skus;

    PurchaseHistoryRecord(String purchaseToken, List<String> skus) {
        this.purchaseToken = purchaseToken;
        this.skus = skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return skus;
    }
}
