// Stand-in for Google Play Billing (not served): a store on this device that answers unpaid.
// Nothing is owned and the catalogue is empty until a test's own call fills them; a billing flow
// ends cancelled unless the test paid for that product (paidSkus). Answers arrive on the main
// looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Static, so all clients share one store that keeps its contents until a test clears it,
     * unlike Play, which holds the catalogue and purchases for the account.
     */
    public static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    public static final List<Purchase> ownedInApp = new ArrayList<>();
    public static final List<Purchase> ownedSubs = new ArrayList<>();
    public static final Set<String> paidSkus = new HashSet<>();
    public static int consumeResponse = BillingResponseCode.OK;
    public static int acknowledgeResponse = BillingResponseCode.OK;
    private static int tokens;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored.
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, which Play Billing's builder
         * rejects with IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds, and onBillingServiceDisconnected is never called.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(params.type)) found.add(details);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>("subs".equals(productType) ? ownedSubs : ownedInApp);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        if (!paidSkus.contains(details.getSku())) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        // Buys again even when already owned, adding another purchase with a fresh token (token-1,
        // then token-2), where Play answers ITEM_ALREADY_OWNED.
        Purchase purchase = new Purchase(details.getSku(), "token-" + (++tokens), false);
        ("subs".equals(details.getType()) ? ownedSubs : ownedInApp).add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static Purchase findOwned(String token) {
        for (Purchase purchase : ownedInApp) if (purchase.getPurchaseToken().equals(token)) return purchase;
        for (Purchase purchase : ownedSubs) if (purchase.getPurchaseToken().equals(token)) return purchase;
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : consumeResponse;
        if (code == BillingResponseCode.OK) ownedInApp.remove(purchase);
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : acknowledgeResponse;
        if (code == BillingResponseCode.OK) purchase.acknowledged = true;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
