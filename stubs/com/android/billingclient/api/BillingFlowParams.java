package com.android.billingclient.api;

/** Stand-in for Google Play Billing, which the registry does not serve: what to buy. */
public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
