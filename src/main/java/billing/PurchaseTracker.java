/*
 * Builds one JSON report for each purchase or revenue event and sends it to a configured address.
 * setConfig, an optional setParams and init must run before the first track call. Both track
 * methods go through send, which builds the body on the calling thread and posts it through
 * PurchaseAckHelper.post on a single background thread.
 */
package billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.AppContextHolder;

/**
 * Sends purchases and their revenue, with the configured params, as JSON to the tracking server.
 */
public class PurchaseTracker {
    private ExecutorService executor;
    private String url;
    /**
     * Empty until setParams is called, so a report then carries only the fixed keys.
     */
    private Map params = new HashMap();

    /** The tracker needs nothing from its manager: it only sends what it is given. */
    public PurchaseTracker(GooglePayManager manager) {
    }

    public void setConfig(String url) {
        this.url = url;
    }

    public void setParams(Map params) {
        // The map is held as given, not copied; it is read again for each later report.
        this.params = params;
    }

    public void init() {
        // One worker thread, so reports go out in the order they were tracked.
        executor = Executors.newSingleThreadExecutor();
    }

    public void trackPurchase(Purchase purchase) {
        // A plain purchase event carries no price or currency.
        send(purchase, "purchase", null);
    }

    /** Sends the price (micros) and currency; nothing when the product's details are unknown. */
    public void trackRevenue(Purchase purchase, SkuDetails skuDetails) {
        if (skuDetails == null) return;
        send(purchase, "revenue", skuDetails);
    }

    private void send(Purchase purchase, String event, SkuDetails skuDetails) {
        try {
            // The params come first, so an entry named event, package, product_id or token is
            // overwritten by the fixed values.
            JSONObject body = new JSONObject(params)
                    .put("event", event)
                    .put("package", AppContextHolder.getContext().getPackageName())
                    .put("product_id", GooglePayManager.getFirstSku(purchase))
                    .put("token", purchase.getPurchaseToken());
            if (skuDetails != null) {
                body.put("price_micros", skuDetails.getPriceAmountMicros())
                        .put("currency", skuDetails.getPriceCurrencyCode());
            }
            // Only the network call runs on the worker; the body is complete before it is queued.
            executor.execute(() -> {
                try {
                    PurchaseAckHelper.post(url, body);
                } catch (IOException e) {
                    // A failed send is logged and dropped, with no retry.
                    Log.e("Sugar", "tracking failed: " + e.getMessage());
                }
            });
        } catch (JSONException e) {
            // A JSON error here means nothing is queued for this event.
            Log.e("Sugar", "tracking failed: " + e.getMessage());
        }
    }
}
