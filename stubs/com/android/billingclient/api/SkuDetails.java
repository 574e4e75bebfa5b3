package com.android.billingclient.api;

/** Stand-in for Google Play Billing, which the registry does not serve: a product for sale. The stand-in sells none, so nothing makes one. */
public class SkuDetails {
    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
