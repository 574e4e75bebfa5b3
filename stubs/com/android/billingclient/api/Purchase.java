package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing, which the registry does not serve: a paid purchase that the store holds. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String purchaseToken;
    private final List<String> products;

    public Purchase(String purchaseToken, List<String> products) {
        this.purchaseToken = purchaseToken;
        this.products = products;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public List<String> getSkus() {
        return products;
    }
}
