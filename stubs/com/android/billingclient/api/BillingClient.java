package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing, which the registry does not serve: a store that sells no
 * products and holds no purchases, so every user is unpaid. It connects, answers each query OK on
 * the main thread, and consumes what it is asked to. Only a test's own call to
 * setHeldPurchasesForTest makes it hold a paid purchase.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> heldPurchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store now holds just these paid purchases, and they are its history. */
    public static void setHeldPurchasesForTest(Purchase... purchases) {
        heldPurchases.clear();
        history.clear();
        for (Purchase purchase : purchases) {
            heldPurchases.add(purchase);
            history.add(new PurchaseHistoryRecord(purchase.getPurchaseToken(), purchase.getProducts()));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        handler.post(() -> responseListener.onSkuDetailsResponse(ok(), new ArrayList<>()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(heldPurchases);
        handler.post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(history);
        handler.post(() -> responseListener.onPurchaseHistoryResponse(ok(), records));
    }

    /** Nothing is sold, so the flow ends unpaid: the user is told of a cancelled purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        heldPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> responseListener.onConsumeResponse(ok(), params.purchaseToken));
    }
}
