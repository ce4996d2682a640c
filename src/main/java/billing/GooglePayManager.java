/*
 * Wraps the Play Billing client for one activity: it connects on construction, caches product
 * details for in-app and subscription SKUs, launches purchase flows and turns purchase outcomes
 * into onPurchaseEvent calls on the activity. Purchases from onPurchasesUpdated or from purchase
 * queries pass through handlePurchase, which consumes consumable SKUs and acknowledges the rest.
 * Successful completions go to the tracker, and acknowledged subscriptions go to the ack helper
 * for verification. The two detail lists, pendingSku and the subscription SKU stored in shared
 * preferences are the state shared between the asynchronous callbacks.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import common.AppContextHolder;

public class GooglePayManager extends BaseManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Raw list of SkuDetails for in-app SKUs; null until the first details query returns, and
     * replaced as a whole by each query result.
     */
    private List inAppDetails;
    private List subsDetails;
    /**
     * Maps billing response codes to the lowercase message strings sent with purchase events;
     * codes not in the map become "unknown".
     */
    private final Map<Integer, String> responseMessages;
    /**
     * SKU of the last launched billing flow, used to name the product when onPurchasesUpdated
     * reports a failure; only that failure branch clears it.
     */
    private String pendingSku;
    /**
     * The activity that receives purchase events; it is also the Context for the billing client,
     * the toasts and the billing flow.
     */
    private SugarActivity callback;
    private PurchaseAckHelper ackHelper;
    private PurchaseTracker tracker;

    public GooglePayManager(SugarActivity sugarClient, String ackConfig, String trackerConfig, Map trackerParams) {
        super();
        responseMessages = new HashMap<>();
        callback = sugarClient;
        billingClient = BillingClient.newBuilder(sugarClient)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connection is asynchronous; only a successful setup loads both detail lists and
        // reprocesses purchases already owned, so a failed setup leaves the detail lists null.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Null callbacks: this only fills the caches so that later price lookups and
                    // purchases find details.
                    ensureInAppDetails(null);
                    ensureSubsDetails(null);
                    queryAllPurchases();
                }
            }
        });
        ackHelper = new PurchaseAckHelper(this);
        ackHelper.setConfig(ackConfig);
        ackHelper.init();
        tracker = new PurchaseTracker(this);
        tracker.setConfig(trackerConfig);
        tracker.setParams(trackerParams);
        tracker.init();

        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "service_timeout");
        responseMessages.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature_not_supported");
        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "service_disconnected");
        responseMessages.put(BillingClient.BillingResponseCode.OK, "ok");
        responseMessages.put(BillingClient.BillingResponseCode.USER_CANCELED, "user_canceled");
        responseMessages.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "service_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
        responseMessages.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "developer_error");
        responseMessages.put(BillingClient.BillingResponseCode.ERROR, "error");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "item_already_owned");
        responseMessages.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "item_not_owned");
    }

    /**
     * Returns the subscription SKU stored by savePurchasedSku, or an empty string when none has
     * been stored.
     */
    private String loadPurchasedSku() {
        return getPrefs().getString("purchasedSUBSId", "");
    }

    /**
     * Example: USER_CANCELED (1) gives "user_canceled", while an unmapped code such as 99 gives
     * "unknown".
     */
    private String getResponseMessage(int code) {
        return responseMessages.containsKey(code) ? responseMessages.get(code) : "unknown";
    }

    private SharedPreferences getPrefs() {
        return AppContextHolder.getContext().getSharedPreferences("GooglePayV1", Context.MODE_PRIVATE);
    }

    /**
     * Returns the first of the purchase's SKUs, or an empty string when the list is null or empty.
     */
    public static String getFirstSku(Purchase purchase) {
        ArrayList<String> skus = purchase.getSkus();
        if (skus != null && !skus.isEmpty()) return skus.get(0);
        return "";
    }

    /**
     * Chooses the subscription or in-app cache by isSubscription, then scans it linearly; returns
     * null when that cache has not been loaded or holds no entry with an equal SKU string.
     */
    private SkuDetails findSkuDetails(String sku) {
        List skuList;
        if (isSubscription(sku)) {
            skuList = subsDetails;
            if (skuList == null) return null;
        } else {
            skuList = inAppDetails;
            if (skuList == null) return null;
        }
        Iterator iterator = skuList.iterator();
        while (iterator.hasNext()) {
            SkuDetails details = (SkuDetails) iterator.next();
            String detailSku = details.getSku();
            if (detailSku.equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Prefers the SKU saved in preferences, so the store is queried only when nothing is stored.
     * When the query finds no subscription the callback receives an empty string and nothing is
     * saved, so the next call queries again.
     */
    private void querySubsSku(Consumer<String> callback) {
        String existingSku = loadPurchasedSku();
        if (!existingSku.isEmpty()) {
            callback.accept(existingSku);
            return;
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                        String sku = "";
                        Iterator iterator = purchases.iterator();
                        // Only the first subscription is remembered
                        if (iterator.hasNext()) {
                            Purchase purchase = (Purchase) iterator.next();
                            sku = getFirstSku(purchase);
                            savePurchasedSku(sku);
                        }
                        callback.accept(sku);
                    }
                }
        );
    }

    /**
     * Dispatches each purchase by state. Unacknowledged ones are consumed or acknowledged.
     * Acknowledged subscriptions are reported and sent for verification only while the ack helper
     * is unverified. Other acknowledged purchases are reported as a success again each time they
     * are queried.
     */
    private void handlePurchases(List purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            if (!purchase.isAcknowledged()) {
                handlePurchase(purchase);
                continue;
            }
            if (isSubscription(getFirstSku(purchase))) {
                if (!ackHelper.isVerified()) {
                    callback.onPurchaseEvent(0, 0, getFirstSku(purchase), getResponseMessage(0), isConsumable(getFirstSku(purchase)));
                    ackHelper.verify(purchase);
                }
                continue;
            }
            callback.onPurchaseEvent(0, 0, getFirstSku(purchase), getResponseMessage(0), isConsumable(getFirstSku(purchase)));
        }
    }

    /**
     * Consumable SKUs are consumed so they can be bought again, and everything else is
     * acknowledged; both calls are asynchronous and report through onConsumeResult or
     * onAcknowledgeResult.
     */
    private void handlePurchase(Purchase purchase) {
        if (isConsumable(getFirstSku(purchase))) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                onConsumeResult(purchase, billingResult, purchaseToken);
            });
        } else {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, (billingResult) -> {
                onAcknowledgeResult(purchase, billingResult);
            });
        }
    }

    /**
     * Completion handler for consumeMatching; a successful consume only shows a toast and sends no
     * purchase event.
     */
    private void onConsumed(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Toast.makeText(callback, "consumed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consumes every in-app purchase whose SKU list contains the given SKU anywhere, not only as
     * its first SKU; a null list does nothing.
     */
    private void consumeMatching(String sku, BillingResult billingResult, List purchases) {
        if (purchases == null) return;
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            if (purchase.getSkus().contains(sku)) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, this::onConsumed);
            }
        }
    }

    /**
     * Success reports flag 0 with code 0 and then records the purchase with the tracker; any other
     * code reports flag 1 with that code and its message, and nothing is tracked.
     */
    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            callback.onPurchaseEvent(0, 0, getFirstSku(purchase), getResponseMessage(0), isConsumable(getFirstSku(purchase)));
            onPurchaseCompleted(purchase);
        } else {
            callback.onPurchaseEvent(1, responseCode, getFirstSku(purchase), getResponseMessage(responseCode), isConsumable(getFirstSku(purchase)));
        }
    }

    /**
     * Reports as onConsumeResult does, but a successful acknowledgement of a subscription is also
     * passed to the ack helper for verification after tracking.
     */
    private void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            callback.onPurchaseEvent(0, 0, getFirstSku(purchase), getResponseMessage(0), isConsumable(getFirstSku(purchase)));
            onPurchaseCompleted(purchase);
            if (isSubscription(getFirstSku(purchase))) {
                ackHelper.verify(purchase);
            }
        } else {
            callback.onPurchaseEvent(1, responseCode, getFirstSku(purchase), getResponseMessage(responseCode), isConsumable(getFirstSku(purchase)));
        }
    }

    /**
     * Stores the returned list whatever the result code, then runs the pending action (for example
     * launchPurchase), which reads this cache through findSkuDetails.
     */
    private void onInAppDetails(Runnable callback, BillingResult billingResult, List details) {
        inAppDetails = details;
        if (callback != null) callback.run();
    }

    /**
     * Subscription counterpart of onInAppDetails, filling subsDetails.
     */
    private void onSubsDetails(Runnable callback, BillingResult billingResult, List details) {
        subsDetails = details;
        if (callback != null) callback.run();
    }

    /**
     * A null or empty SKU opens the general subscriptions page; otherwise the link carries the SKU
     * and this app's package name as query parameters.
     */
    private void openSubscriptionSettings(String sku) {
        String url;
        if (sku == null || sku.isEmpty()) {
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            url = "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + callback.getPackageName();
        }
        Sugar.openLink(url);
    }

    /**
     * If details are missing, because the SKU is unknown or the cache was never loaded, the
     * activity gets flag 1 with code -1 and no flow is launched. Otherwise pendingSku is set
     * first, so that a failure reported by onPurchasesUpdated can name this SKU.
     */
    private void launchPurchase(String sku) {
        SkuDetails skuDetails = findSkuDetails(sku);
        if (skuDetails == null) {
            callback.onPurchaseEvent(1, -1, sku, "payment_invalid", isConsumable(sku));
        } else {
            pendingSku = sku;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(callback, billingFlowParams);
        }
    }

    /**
     * Subscription path, called from purchaseSubs after subsDetails is ensured; it behaves as
     * launchPurchase does.
     */
    private void launchSubsPurchase(String sku) {
        SkuDetails skuDetails = findSkuDetails(sku);
        if (skuDetails == null) {
            callback.onPurchaseEvent(1, -1, sku, "payment_invalid", isConsumable(sku));
        } else {
            pendingSku = sku;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(callback, billingFlowParams);
        }
    }

    /**
     * Used by queryAllPurchases at connection time; unlike onInAppQueried it counts down no latch.
     */
    private void onInAppQuery(BillingResult billingResult, List purchases) {
        handlePurchases(purchases);
    }

    private void onSubsQuery(BillingResult billingResult, List purchases) {
        handlePurchases(purchases);
    }

    /**
     * Counts the latch down after processing, so awaitThenNotifyRestored can tell when this query
     * has been handled; the result code is not checked.
     */
    private void onInAppQueried(CountDownLatch latch, BillingResult billingResult, List purchases) {
        handlePurchases(purchases);
        latch.countDown();
    }

    private void onSubsQueried(CountDownLatch latch, BillingResult billingResult, List purchases) {
        handlePurchases(purchases);
        latch.countDown();
    }

    // Waits for both purchase queries, then notifies the activity
    private void awaitThenNotifyRestored(CountDownLatch latch) {
        // The await blocks the separate thread started by refreshPurchases, not the caller; the
        // finally block sends the restore notification even if waiting is interrupted.
        try {
            latch.await();
        } catch (Exception e) {
            Log.e("Sugar", e.getMessage());
        } finally {
            if (callback != null) callback.notifyIapRestoreFinished();
        }
    }

    /**
     * Runs the callback at once when a non-empty cache exists; otherwise it queries details for
     * the inherited in-app SKU list and runs the callback from the query result. With no in-app
     * SKUs configured the callback never runs, so a purchase request gets no event. An empty query
     * result is stored but not treated as cached, so the next call queries again.
     */
    private void ensureInAppDetails(Runnable callback) {
        if (inAppDetails != null && !inAppDetails.isEmpty()) {
            if (callback != null) callback.run();
            return;
        }
        ArrayList skuList = this.getInAppSkus();
        if (skuList.isEmpty()) return;
        SkuDetailsParams detailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("inapp")
                .build();
        billingClient.querySkuDetailsAsync(
                detailsParams,
                (billingResult, skuDetailsList) -> {
                    onInAppDetails(callback, billingResult, skuDetailsList);
                }
        );
    }

    /**
     * Same caching rules as ensureInAppDetails, applied to subscription SKUs and subsDetails.
     */
    private void ensureSubsDetails(Runnable callback) {
        if (subsDetails != null && !subsDetails.isEmpty()) {
            if (callback != null) callback.run();
            return;
        }
        ArrayList skuList = getSubsSkus();
        if (skuList.isEmpty()) return;
        SkuDetailsParams detailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("subs")
                .build();
        billingClient.querySkuDetailsAsync(
                detailsParams,
                (billingResult, skuDetailsList) -> {
                    onSubsDetails(callback, billingResult, skuDetailsList);
                }
        );
    }

    /**
     * When details are not cached, the billing flow starts from the details query callback rather
     * than from this call.
     */
    private void purchaseInApp(String sku) {
        ensureInAppDetails(() -> launchPurchase(sku));
    }

    private void purchaseSubs(String sku) {
        ensureSubsDetails(() -> launchSubsPurchase(sku));
    }

    /**
     * Starts both queries without waiting; their results arrive separately in onInAppQuery and
     * onSubsQuery.
     */
    private void queryAllPurchases() {
        billingClient.queryPurchasesAsync("inapp", this::onInAppQuery);
        billingClient.queryPurchasesAsync("subs", this::onSubsQuery);
    }

    /**
     * apply() writes to disk asynchronously, but loadPurchasedSku in the same process sees the new
     * value at once.
     */
    private void savePurchasedSku(String sku) {
        getPrefs().edit().putString("purchasedSUBSId", sku).apply();
    }

    /**
     * Revenue tracking uses the cached details, which are null when that SKU's cache is not loaded
     * and are then passed on as null.
     */
    private void onPurchaseCompleted(Purchase purchase) {
        tracker.trackPurchase(purchase);
        SkuDetails skuDetails = findSkuDetails(getFirstSku(purchase));
        tracker.trackRevenue(purchase, skuDetails);
    }

    @Override
    public void queryInAppPurchases(String sku) {
        // Consumes matching in-app purchases found by a fresh query; results appear as toasts
        // through onConsumed, not as purchase events.
        billingClient.queryPurchasesAsync("inapp", (billingResult, purchases) -> {
            consumeMatching(sku, billingResult, purchases);
        });
    }

    @Override
    public String getPriceCurrency(String sku) {
        SkuDetails skuDetails = findSkuDetails(sku);
        if (skuDetails == null) return null;
        return skuDetails.getPriceCurrencyCode();
    }

    void notifyResult(String sku, boolean success) {
        // Inverts the flag: success true reports expired false to the activity.
        callback.notifySubscriptionExpired(sku, !success);
    }

    @Override
    public long getPriceMicros(String sku) {
        SkuDetails skuDetails = findSkuDetails(sku);
        // Returns 0 when details are unknown, where getPrice and getPriceCurrency return null.
        // Micros are millionths of the currency unit, so 1990000 means 1.99.
        if (skuDetails == null) return 0L;
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPrice(String sku) {
        SkuDetails skuDetails = findSkuDetails(sku);
        if (skuDetails == null) return null;
        return skuDetails.getPrice();
    }

    @Override
    public void openSubscriptions() {
        // Resolves a subscription SKU first, possibly through an asynchronous query, then opens
        // the store page for it.
        querySubsSku(this::openSubscriptionSettings);
    }

    @Override
    public void purchase(String sku) {
        // The inherited isSubscription check chooses the route here and also decides which details
        // cache findSkuDetails reads.
        if (isSubscription(sku)) {
            purchaseSubs(sku);
        } else {
            purchaseInApp(sku);
        }
    }

    @Override
    public void refreshPurchases() {
        // The count of 2 matches the two queries below. Each callback counts down once after
        // handling its purchases, and a background thread waits for both before telling the
        // activity that restore has finished.
        CountDownLatch latch = new CountDownLatch(2);
        billingClient.queryPurchasesAsync("inapp", (billingResult, purchases) -> {
            onInAppQueried(latch, billingResult, purchases);
        });
        billingClient.queryPurchasesAsync("subs", (billingResult, purchases) -> {
            onSubsQueried(latch, billingResult, purchases);
        });
        new Thread(() -> awaitThenNotifyRestored(latch)).start();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Successful updates send every purchase to handlePurchase, whose consume or acknowledge
        // callback reports the event. Failures such as USER_CANCELED are reported against
        // pendingSku only when a flow was launched; clearing it stops a second failure from being
        // reported for the same launch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                handlePurchase(purchase);
            }
        } else if (pendingSku != null) {
            int responseCode = billingResult.getResponseCode();
            callback.onPurchaseEvent(1, responseCode, pendingSku, getResponseMessage(responseCode), isConsumable(pendingSku));
            pendingSku = null;
        }
    }
}
