/*
 * Singleton wrapper around the Play Billing client that buys, restores and verifies in-app
 * products and subscriptions. Results go back through native static methods. Static entry points
 * check that an instance with a live activity exists. Work is then moved to the UI thread and held
 * in a queue until the client connects. Subscriptions are acknowledged straight away. Every other
 * product is kept in a pending list and sent out for token verification. That result comes back
 * through handleVerifiedToken and ends in a consume or acknowledge call. All notifications to the
 * game are posted to the activity's game thread.
 */
package com.teltano.iap;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.teltano.sugar.SugarActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.PurchaseTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayV2 {
    /**
     * The one shared instance. initialize replaces it when a different activity is passed.
     */
    private static GooglePayV2 instance;

    /**
     * Held weakly so the activity can be collected. Once it is gone, posted work is dropped and
     * the static entry points stop.
     */
    private final WeakReference<SugarActivity> activityRef;
    private final BillingClient billingClient;
    /**
     * Work queued while disconnected. After setup finishes it runs on the UI thread in queue
     * order, then the queue is cleared.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private boolean connected;
    /**
     * Guards connectBilling against starting a second connection while one is in progress.
     */
    private boolean connecting = false;
    private List<ProductInfo> products;
    private List<SkuDetails> inAppSkuDetails;
    private List<SkuDetails> subsSkuDetails;
    /**
     * Sku of the billing flow most recently launched. onPurchasesUpdated uses it to report a
     * failure, then clears it.
     */
    private String pendingSku;
    /**
     * Non-subscription purchases waiting for verification, matched later by sku and token. Created
     * lazily, so it stays null until the first one arrives.
     */
    private List<Purchase> ownedPurchases;
    private final Map<Integer, String> errorMessages = new HashMap<>();

    private GooglePayV2(SugarActivity activity) {
        activityRef = new WeakReference<>(activity);
        // Every purchase update from the client goes to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((responseCode, purchases) -> onPurchasesUpdated(responseCode, purchases))
                .build();
        connectBilling();

        errorMessages.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "service_timeout");
        errorMessages.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature_not_supported");
        errorMessages.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "service_disconnected");
        errorMessages.put(BillingClient.BillingResponseCode.OK, "ok");
        errorMessages.put(BillingClient.BillingResponseCode.USER_CANCELED, "user_canceled");
        errorMessages.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "service_unavailable");
        errorMessages.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing_unavailable");
        errorMessages.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
        errorMessages.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "developer_error");
        errorMessages.put(BillingClient.BillingResponseCode.ERROR, "error");
        errorMessages.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "item_already_owned");
        errorMessages.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item_not_owned");
    }

    /**
     * Replaces the catalog, then refreshes both detail caches once the client is connected.
     */
    public void setProducts(List<ProductInfo> products) {
        this.products = products;
        runWhenReady(()-> queryAllSkuDetails());
    }

    private void startPurchase(String sku) {
        runWhenReady(()-> fetchSkuDetailsAndBuy(sku));
    }

    /**
     * Count of outstanding purchase queries in a restore. While it is above zero, new restore
     * requests are dropped.
     */
    private int restoreCount = 0;
    private void startRestore() {
        if( restoreCount>0 ) {
            log("Still in restoring");
            return;
        }
        runWhenReady(()-> queryPurchases());
    }

    /**
     * Returns the pending purchase whose first sku and token both match, or null when none does or
     * the list was never created.
     */
    private Purchase findOwnedPurchase(String sku, String token) {
        if( ownedPurchases==null ) {
            return null;
        }
        for(Purchase purchase : ownedPurchases ) {
            if( purchase.getSkus().get(0).equals(sku) && purchase.getPurchaseToken().equals(token) ) {
                return purchase;
            }
        }
        return null;
    }

    private ProductInfo findProduct(String sku) {
        if( products==null ) {
            return null;
        }
        for(ProductInfo product : products) {
            if( product.sku.equals(sku) ) {
                return product;
            }
        }
        return null;
    }

    /**
     * Searches the in-app cache first, then the subscription cache. Returns null when neither
     * holds the sku.
     */
    private SkuDetails findSkuDetails(String sku) {
        SkuDetails skuDetails = findSkuDetailsIn(inAppSkuDetails, sku);
        if( skuDetails!=null ) {
            return skuDetails;
        } else {
            return findSkuDetailsIn(subsSkuDetails, sku);
        }
    }

    private SkuDetails findSkuDetailsIn(List<SkuDetails> skuDetailsList, String sku) {
        if( skuDetailsList==null ) {
            return null;
        }
        for(SkuDetails skuDetails : skuDetailsList) {
            if( skuDetails.getSku().equals(sku) ) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * Converts a billing response code to a message. Any code not in the map becomes "unknown".
     */
    private String getErrorMessage(int code) {
        if( errorMessages.containsKey(code) ) {
            return errorMessages.get(code);
        } else {
            return "unknown";
        }
    }

    /**
     * Converts a verification return code to a message. For example, 401 gives
     * "verify_unauthorized", and an unlisted code such as 500 gives "verify_unknown".
     */
    private String getVerifyErrorMessage(int code) {
        switch(code) {
            case -3: return "verify_unknown_server_error";
            case -2: return "verify_network_error";
            case -1: return "verify_illegal_token";
            case 400: return "verify_params_error";
            case 401: return "verify_unauthorized";
            case 403: return "verify_forbidden";
            case 40001005: return "verify_invalid_value";
            case 40001004: return "verify_get_product_fail";
            case 40001003: return "verify_user_attacking";
            case 40001002: return "verify_invalid_product";
            case 40001001: return "verify_purchase_unauthorized";
            default: return "verify_unknown";
        }
    }

    /**
     * Restore path. Unacknowledged purchases go through the same handling as fresh ones.
     * Acknowledged purchases of known products are reported to the game as successes. Unknown skus
     * are ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if( !purchase.isAcknowledged() ) {
            acknowledgeOrConsume(purchase);
            return;
        }
        final String sku = purchase.getSkus().get(0);
        final ProductInfo product = findProduct(sku);
        if( product==null ) {
            return;
        }
        postToGame(() -> notifyPurchaseSuccess(sku, product, purchase));
    }

    private void acknowledgeOrConsume(Purchase purchase) {
        final String sku = purchase.getSkus().get(0);
        final ProductInfo product = findProduct(sku);
        if( product==null ) {
            return;
        }
        // Subscriptions are acknowledged right away without verification. Every other type is held
        // and verified first.
        if( product.type==ProductInfo.TYPE_SUBSCRIBE ) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params,
                    result -> GooglePayV2.this.onAcknowledged(sku, purchase, result));
        } else {
            addOwnedPurchase(purchase);
        }
    }

    /**
     * Handles a verification result. Return code 0 consumes a consumable, or acknowledges any
     * other type, and the result is reported from that callback. A nonzero code reports failure
     * code 1 with the mapped message.
     */
    private void onVerified(final int returnCode, final String sku, final String token) {
        final ProductInfo product = findProduct(sku);
        if( product==null ) {
            return;
        }
        final Purchase purchase = findOwnedPurchase(sku, token);
        if( purchase==null ) {
            return;
        }
        if( returnCode==0 ) {
            if( product.type==ProductInfo.TYPE_CONSUME ) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams,
                        (result, purchaseToken) -> onConsumed(sku, result, purchaseToken));
            } else {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                billingClient.acknowledgePurchase(params,
                        result -> onAcknowledgeResult(sku, result));
            }
        } else {
            postPurchaseResult(sku, 1, getVerifyErrorMessage(returnCode));
        }
        // Runs once both lookups succeed, whatever the outcome, so a repeated result for the same
        // token is ignored.
        ownedPurchases.remove(purchase);
    }

    private static boolean isInitialized() {
        // True only when an instance exists and its activity has not been collected.
        return instance!=null && instance.activityRef.get()!=null;
    }

    private static void log(String logText) {
        // logging is disabled
    }

    /**
     * Returns false for a sku missing from the catalog, so fetchSkuDetails then queries it as
     * in-app.
     */
    private boolean isSubscription(String sku) {
        for(ProductInfo productInfo : products) {
            if( productInfo.sku.equals(sku) ) {
                return productInfo.type == ProductInfo.TYPE_SUBSCRIBE;
            }
        }
        return false;
    }

    private void onSkuDetailsLoaded(String sku, SkuDetails skuDetails) {
        if( skuDetails!=null ) {
            launchBillingFlow(sku, skuDetails);
        } else {
            // Details are still missing after a fresh query, so the purchase is reported as
            // failed.
            postPurchaseResult(sku, 1, "item_unavailable");
        }
    }

    private void fetchSkuDetailsAndBuy(String sku) {
        fetchSkuDetails(sku, skuDetails -> onSkuDetailsLoaded(sku, skuDetails));
    }

    /**
     * Called once for each of the two queries. A non-OK result skips handling but still counts
     * down. When the count reaches zero, the game is told the restore has finished.
     */
    private void onRestoreResult(BillingResult billingResult, List<Purchase> purchases) {
        if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
            for(Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        restoreCount --;
        if( restoreCount==0 ) {
            postToGame(()-> notifyRestoreFinished());
        }
    }

    private void queryPurchases() {
        // Set to 2 before either query starts because both share one listener. For example, the
        // in-app reply brings it to 1 and the subscription reply to 0, which triggers the finish
        // notice.
        restoreCount = 2;
        PurchasesResponseListener listener = (result, purchases) -> onRestoreResult(result, purchases);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Runs on the game thread. Success is always reported, and the purchase token is uploaded only
     * for subscriptions.
     */
    private static void notifyPurchaseSuccess(String sku, ProductInfo product, Purchase purchase) {
        notifyPurchaseResult(sku, 0, "ok");
        if( product.type==ProductInfo.TYPE_SUBSCRIBE ) {
            uploadPurchaseToken(sku, purchase);
        }
    }

    private static void uploadPurchaseToken(String sku, Purchase purchase) {
        uploadSubscribeToken(sku, purchase.getPurchaseToken());
    }

    // for billingClient
    private void onAcknowledged(String sku, Purchase purchase, BillingResult billingResult) {
        log("acknowledge result:" + billingResult);
        final int responseCode = billingResult.getResponseCode();
        int code = responseCode == BillingClient.BillingResponseCode.OK ? 0 : 1;
        postPurchaseResult(sku, code, getErrorMessage(responseCode));
        if( code==0 ) {
            PurchaseTracker.trackPurchase(
                    getPriceMicro(sku),
                    getCurrencyCode(sku),
                    sku,
                    purchase.getOrderId(),
                    purchase.getSignature(),
                    purchase.getPurchaseToken(),
                    purchase.getPurchaseTime());
            postToGame(()-> uploadPurchaseToken(sku, purchase));
        }
    }

    /**
     * Reports the outcome of consuming a verified consumable: code 0 on OK, otherwise 1.
     */
    private void onConsumed(String sku, BillingResult billingResult, String token) {
        log("consume result:" + billingResult);
        final int responseCode = billingResult.getResponseCode();
        int code = responseCode == BillingClient.BillingResponseCode.OK ? 0 : 1;
        postPurchaseResult(sku, code, getErrorMessage(responseCode));
    }

    /**
     * Reports the acknowledge of a verified non-consumable. Unlike onAcknowledged, it does no
     * tracking and no token upload.
     */
    private void onAcknowledgeResult(String sku, BillingResult billingResult) {
        log("acknowledge result:" + billingResult);
        final int responseCode = billingResult.getResponseCode();
        int code = responseCode == BillingClient.BillingResponseCode.OK ? 0 : 1;
        postPurchaseResult(sku, code, getErrorMessage(responseCode));
    }

    /**
     * Replaces the in-app cache with whatever list came back, whatever the response code, then
     * runs the optional callback.
     */
    private void onInAppSkuDetails(Runnable callback, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        log("loadInAppSkuDetails => " + billingResult.getResponseCode());
        log("" + skuDetailsList);
        inAppSkuDetails = skuDetailsList;
        if( callback!=null ) {
            callback.run();
        }
    }

    /**
     * Refreshes both caches with no follow-up action.
     */
    private void queryAllSkuDetails() {
        querySkuDetailsInApp(null);
        querySkuDetailsSubs(null);
    }

    /**
     * Looks up both caches, not only subscriptions.
     */
    private void acceptSubsDetails(Consumer<SkuDetails> consumer, String sku) {
        consumer.accept(findSkuDetails(sku));
    }

    private void acceptInAppDetails(Consumer<SkuDetails> consumer, String sku) {
        consumer.accept(findSkuDetails(sku));
    }

    private void onSubsSkuDetails(Runnable callback, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        log("loadSubsSkuDetails => " + billingResult.getResponseCode());
        log("" + skuDetailsList);
        subsSkuDetails = skuDetailsList;
        if( callback!=null ) {
            callback.run();
        }
    }

    private static void notifyResult(String sku, int code, String message) {
        notifyPurchaseResult(sku, code, message);
    }

    private static void purchaseInstance(String sku) {
        instance.startPurchase(sku);
    }

    private static void restoreInstance() {
        instance.startRestore();
    }

    /**
     * Runs the task at once when connected. Otherwise it queues the task and asks for a
     * connection, which is skipped if one is already starting.
     */
    private void runWhenConnected(Runnable runnable) {
        if( connected ) {
            runnable.run();
        } else {
            pendingTasks.add(runnable);
            connectBilling();
        }
    }

    /**
     * pendingSku is recorded before launching so that a failed update can be reported against this
     * sku.
     */
    private void launchBillingFlow(String sku, SkuDetails details) {
        pendingSku = sku;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        billingClient.launchBillingFlow((Activity) activityRef.get(), flowParams);
    }

    /**
     * Queries every product that is not a subscription as an in-app product.
     */
    private void querySkuDetailsInApp(Runnable callback) {
        ArrayList<String> skuIds = new ArrayList<>();
        for(ProductInfo productInfo : products) {
            if( productInfo.type!=ProductInfo.TYPE_SUBSCRIBE ) {
                skuIds.add(productInfo.sku);
            }
        }
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds)
            .setType(BillingClient.SkuType.INAPP)
            .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, (result, skuDetailsList) ->  onInAppSkuDetails(callback, result, skuDetailsList));
    }

    /**
     * Reads only the cache and never queries. Returns null when not initialized or when the sku
     * has no cached details.
     */
    public static String getCurrencyCode(String sku) {
        if( !isInitialized() ) {
            log("Not initialized");
            return null;
        }
        SkuDetails details = instance.findSkuDetails(sku);
        if( details==null ) {
            return null;
        }
        return details.getPriceCurrencyCode();
    }

    public static String getPrice(String sku) {
        if( !isInitialized() ) {
            log("Not initialized");
            return null;
        }
        SkuDetails details = instance.findSkuDetails(sku);
        if( details==null ) {
            return null;
        }
        return details.getPrice();
    }

    /**
     * Price in micro units, so 990000 means 0.99 of the currency. Returns 0 when not initialized
     * or when details are not cached.
     */
    public static long getPriceMicro(String sku) {
        if( !isInitialized() ) {
            log("Not initialized");
            return 0;
        }
        SkuDetails details = instance.findSkuDetails(sku);
        if( details==null ) {
            return 0;
        }
        return details.getPriceAmountMicros();
    }

    /**
     * Entry point for a verification result. The sku and token must match a purchase still in the
     * pending list, or nothing happens.
     */
    public static void handleVerifiedToken(final int returnCode, final String sku, final String token) {
        if( !isInitialized() ) {
            log("Not initialized");
            return;
        }
        instance.onVerified(returnCode, sku, token);
    }

    /**
     * A cache hit is delivered at once. A miss re-queries only the sku's type, then searches both
     * caches again, and the consumer receives null if the sku is still missing.
     */
    private void fetchSkuDetails(String sku, Consumer<SkuDetails> consumer) {
        SkuDetails skuDetails = findSkuDetails(sku);
        if( skuDetails!=null ) {
            consumer.accept(skuDetails);
        } else {
            if( isSubscription(sku) ) {
                querySkuDetailsSubs(() -> acceptSubsDetails(consumer, sku));
            } else {
                querySkuDetailsInApp(() -> acceptInAppDetails(consumer, sku));
            }
        }
    }

    /**
     * Passing the same activity keeps the existing instance. A different activity builds a new
     * client and starts a new connection.
     */
    public static void initialize(SugarActivity activity) {
        if( instance!=null && instance.activityRef.get()!=activity ) {
            instance = null;
        }
        if( instance==null ) {
            instance = new GooglePayV2(activity);
        }
    }

    private void querySkuDetailsSubs(Runnable callback) {
        ArrayList<String> skuIds = new ArrayList<>();
        for(ProductInfo productInfo : products) {
            if( productInfo.type==ProductInfo.TYPE_SUBSCRIBE ) {
                skuIds.add(productInfo.sku);
            }
        }
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds)
            .setType(BillingClient.SkuType.SUBS)
            .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, (result, skuDetailsList) ->  onSubsSkuDetails(callback, result, skuDetailsList));
    }

    private void postPurchaseResult(final String sku, final int code, final String message) {
        postToGame(()-> notifyResult(sku, code, message));
    }

    /**
     * On OK, each purchase in the PURCHASED state is processed and purchases in the pending state
     * are skipped. Any other result reports the pending sku as failed with the mapped message. For
     * example, USER_CANCELED gives code 1 and "user_canceled".
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if( billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && purchases!=null) {
            for (Purchase purchase : purchases) {
                if( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
                    acknowledgeOrConsume(purchase);
                }
            }
            pendingSku = null;
        } else {
            log("onPurchasesUpdated:" + billingResult.getDebugMessage());
            if( pendingSku!=null ) {
                postPurchaseResult(pendingSku, 1, getErrorMessage(billingResult.getResponseCode()));
                pendingSku = null;
            }
        }
    }

    /**
     * Expects a JSON array like [{"t":0,"id":"coins"},{"t":2,"id":"vip"}], where t is the product
     * type and id the sku. A parse error anywhere drops the whole list and leaves the current
     * catalog as it is.
     */
    public static void loadProducts(String jsonText) {
        if( !isInitialized() ) {
            log("Not initialized");
            return;
        }
        log("loadProducts");
        try {
            JSONArray jarray = new JSONArray(jsonText);
            ArrayList<ProductInfo> productInfoList = new ArrayList<>();
            for(int i=0; i<jarray.length(); i++) {
                JSONObject obj = jarray.getJSONObject(i);
                ProductInfo product = new ProductInfo();
                product.type = obj.getInt("t");
                product.sku = obj.getString("id");
                productInfoList.add(product);
            }
            instance.setProducts(productInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the callback when the activity has been collected.
     */
    private void postToGame(Runnable cb) {
        SugarActivity activity = activityRef.get();
        if( activity==null ) {
            return;
        }
        activity.runOnGameThread(cb);
    }

    /**
     * Moves to the UI thread first, so the connected check, the queueing and the connection start
     * happen there.
     */
    private void runWhenReady(Runnable callback) {
        runOnUiThread(() -> runWhenConnected(callback));
    }

    private void runOnUiThread(Runnable runnable) {
        SugarActivity activity = activityRef.get();
        if( activity==null ) {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Setup completion marks the client connected for any response code and flushes the queue on
     * the UI thread.
     */
    private void connectBilling() {
        if( connecting ) {
            log("Still in connecting, ignore");
            return;
        }
        connecting = true;

        billingClient.startConnection(new BillingClientStateListener() {
            private void runPendingTasks() {
                for(Runnable pendingTask : pendingTasks) {
                    pendingTask.run();
                }
                pendingTasks.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Both flags are cleared, so the next runWhenConnected queues its task and
                // reconnects.
                connected = false;
                connecting = false;
                log("onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                log("onBillingSetupFinished:" + billingResult.getResponseCode());
                connected = true;
                connecting = false;
                runOnUiThread(() -> runPendingTasks());
            }
        });
    }

    /**
     * Public purchase entry point. The flow continues through fetchSkuDetailsAndBuy once the
     * client is connected.
     */
    public static void pay(String sku) {
        if( !isInitialized() ) {
            log("Not initialized");
            return;
        }
        instance.runWhenReady(()-> purchaseInstance(sku));
    }


    /**
     * Keeps the purchase until its verification result arrives, then asks for the token to be
     * verified.
     */
    private void addOwnedPurchase(Purchase purchase) {
        String sku = purchase.getSkus().get(0);

        // ignore purchases of unknown products
        if( findProduct(sku)==null ) {
            return;
        }

        if( ownedPurchases==null ) {
            ownedPurchases = new ArrayList<>();
        }
        ownedPurchases.add(purchase);
        verifyPurchaseToken(sku, purchase.getPurchaseToken());
    }

    /**
     * Public restore entry point. It is ignored while an earlier restore is still counting down.
     */
    public static void restore() {
        if( !isInitialized() ) {
            log("Not initialized");
            return;
        }
        instance.runWhenReady(()-> restoreInstance());
    }

    /**
     * Implemented natively. Code 0 means success and 1 means failure.
     */
    private native static void notifyPurchaseResult(String sku, int error, String msg);
    private native static void notifyRestoreFinished();

    private native static void verifyPurchaseToken(String sku, String token);
    private native static void uploadSubscribeToken(String sku, String token);

    /**
     * Catalog entry. Type 0 is consumable and 2 is a subscription. Any other value follows the
     * in-app path and is acknowledged after verification instead of consumed.
     */
    private static class ProductInfo {
        public static final int TYPE_CONSUME = 0;
        public static final int TYPE_SUBSCRIBE = 2;

        int type;
        String sku;
    }
}
