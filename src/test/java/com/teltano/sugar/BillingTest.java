/*
 * Runs the purchase flow of GooglePayManager against BillingClient's static catalogue and lists,
 * and against a local HTTP server that answers the tracking and verification endpoints. Each test
 * starts the game and fills the SKU catalogue. connect() then builds a manager on the server's
 * port, installs it as the activity's bridge and drains its startup work. Purchases, restores and
 * subscription checks end in messages to the game script, read from Sugar.told. Server requests
 * land in the tracked and verified queues, which tests poll with a timeout because the server
 * handles requests on its own thread; awaitTold is used where a message depends on such a request.
 */
package com.teltano.sugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.drain;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sun.net.httpserver.HttpServer;
import com.teltano.blockudoku.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import billing.GooglePayManager;
import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Response code used to make consume and acknowledge fail.
     */
    private static final int ERROR = BillingClient.BillingResponseCode.ERROR;
    /**
     * Request bodies arrive on the server's thread, so they are handed over in blocking queues the
     * test can poll with a timeout.
     */
    private final BlockingQueue<JSONObject> tracked = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> verified = new LinkedBlockingQueue<>();
    /**
     * volatile because the server thread reads it when answering /verify while the test thread
     * owns it; unset, it stays false.
     */
    private volatile boolean subscriptionValid;
    private HttpServer server;
    private MainActivity activity;
    private GooglePayManager manager;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, read back in connect(); backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track", exchange -> answer(exchange, tracked, "{}"));
        // The verify reply embeds subscriptionValid as read at request time.
        server.createContext("/verify", exchange -> answer(exchange, verified, "{\"valid\":" + subscriptionValid + "}"));
        server.start();
        // The game is started before the catalogue is filled; connect() runs later, so the manager
        // it builds sees all three SKUs.
        activity = SdkTestSupport.startGame().get();
        BillingClient.catalogue.put("coins_small", new SkuDetails("coins_small", "inapp", "$0.99", 990000, "USD"));
        BillingClient.catalogue.put("remove_ads", new SkuDetails("remove_ads", "inapp", "$2.99", 2990000, "USD"));
        BillingClient.catalogue.put("vip_weekly", new SkuDetails("vip_weekly", "subs", "$4.99", 4990000, "USD"));
    }

    @After
    public void stop() {
        // stop(0) closes the server without waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * Queues the request body parsed as JSON, then replies 200 with a body of known length; a body
     * that is not JSON, or an I/O failure, is rethrown unchecked because this helper declares no
     * checked exceptions.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, BlockingQueue<JSONObject> into, String body) {
        try {
            into.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The manager as MainActivity makes it, with this test's server as its addresses. */
    private void connect() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HashMap<String, String> params = new HashMap<>();
        params.put("app", "wood");
        manager = new GooglePayManager(activity, base + "/verify", base + "/track", params);
        activity.nativeBridge = manager;
        // Runs the work the new manager queued before the test goes on.
        drain();
    }

    private void awaitTold(String message) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus a drain, about 5 seconds, since the message can
        // depend on an HTTP reply arriving on another thread.
        for (int i = 0; i < 500 && !Sugar.told.contains(message); i++) {
            Thread.sleep(10);
            drain();
        }
        // The failure message lists everything told so far.
        assertTrue(Sugar.told + " lacks " + message, Sugar.told.contains(message));
    }

    @Test
    public void paidConsumableIsConsumedAndTracked() throws Exception {
        // Only SKUs in paidSkus are completed as paid by BillingClient.
        BillingClient.paidSkus.add("coins_small");
        connect();
        activity.sendToScript("coins_small");
        drain();
        assertEquals(Arrays.asList("pay coins_small true 0"), Sugar.told);
        // A consumable is consumed after payment, so nothing stays owned and its purchase state is
        // 0.
        assertTrue(BillingClient.ownedInApp.isEmpty());
        assertEquals(0, activity.getPurchaseState("coins_small"));

        // The purchase and revenue posts may arrive in either order, so they are told apart by the
        // event field; poll returns null after 5 seconds without a post.
        JSONObject first = tracked.poll(5, TimeUnit.SECONDS);
        JSONObject second = tracked.poll(5, TimeUnit.SECONDS);
        JSONObject revenue = "revenue".equals(first.getString("event")) ? first : second;
        JSONObject purchase = revenue == first ? second : first;
        assertEquals("coins_small", purchase.getString("product_id"));
        assertEquals("wood", purchase.getString("app"));
        assertEquals("com.classic.wood.block.puzzle.games", purchase.getString("package"));
        // 990000 micros is the $0.99 listed in the catalogue.
        assertEquals(990000, revenue.getLong("price_micros"));
        assertEquals("USD", revenue.getString("currency"));
    }

    @Test
    public void paidNonConsumableIsAcknowledgedAndOwned() {
        // Both SKUs are taken out before connect() so the manager starts without their details,
        // then put back so they can be found when the purchase asks for them.
        SkuDetails removeAds = BillingClient.catalogue.remove("remove_ads");
        SkuDetails coins = BillingClient.catalogue.remove("coins_small");
        connect();
        BillingClient.catalogue.put("remove_ads", removeAds);
        BillingClient.catalogue.put("coins_small", coins);
        BillingClient.paidSkus.add("remove_ads");
        activity.sendToScript("remove_ads");
        drain();
        assertEquals("details queried when missing", Arrays.asList("pay remove_ads true 0"), Sugar.told);
        // A non-consumable is acknowledged and kept, and its purchase state becomes 1.
        assertTrue(BillingClient.ownedInApp.get(0).isAcknowledged());
        assertEquals(1, activity.getPurchaseState("remove_ads"));
    }

    @Test
    public void purchaseFailures() {
        connect();
        // remove_ads is not in paidSkus, so this purchase stays open until the cancel below
        // answers it.
        activity.sendToScript("remove_ads");
        drain();
        // A cancel with no purchase list reports remove_ads as failed with the cancel's response
        // code.
        manager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED), null);
        // coins_large has no catalogue entry and is reported with -1.
        activity.sendToScript("coins_large");
        drain();
        BillingClient.paidSkus.addAll(Arrays.asList("coins_small", "remove_ads"));
        // Payment now succeeds but consuming and acknowledging fail, so both SKUs are reported
        // with the ERROR code and remove_ads is not marked owned.
        BillingClient.consumeResponse = ERROR;
        BillingClient.acknowledgeResponse = ERROR;
        activity.sendToScript("coins_small");
        drain();
        activity.sendToScript("remove_ads");
        drain();
        assertEquals(Arrays.asList("pay remove_ads false 1", "pay coins_large false -1", "pay coins_small false 6",
                "pay remove_ads false 6"), Sugar.told);
        assertEquals(0, activity.getPurchaseState("remove_ads"));
    }

    @Test
    public void restoreReportsOwnedPurchasesThenFinishes() throws Exception {
        connect();
        // One acknowledged non-consumable and one unacknowledged consumable.
        BillingClient.ownedInApp.add(new Purchase("remove_ads", "t-ads", true));
        BillingClient.ownedInApp.add(new Purchase("coins_small", "t-coins", false));
        activity.restorePurchases();
        // The three messages can arrive in any order, so each is awaited or looked up rather than
        // checked by index.
        awaitTold("restore finished");
        awaitTold("pay coins_small true 0");
        assertEquals(3, Sugar.told.size());
        assertTrue(Sugar.told.contains("pay remove_ads true 0"));
        assertEquals(1, activity.getPurchaseState("remove_ads"));
        // Only remove_ads remains owned.
        assertTrue("the unacknowledged copy was consumed", BillingClient.ownedInApp.size() == 1);
    }

    @Test
    public void subscriptionIsVerifiedOnce() throws Exception {
        // Added before connect() so the manager's startup query finds the subscription and sends
        // it to /verify.
        BillingClient.ownedSubs.add(new Purchase("vip_weekly", "t-vip", true));
        connect();
        JSONObject request = verified.poll(5, TimeUnit.SECONDS);
        assertEquals("vip_weekly", request.getString("product_id"));
        assertEquals("t-vip", request.getString("token"));
        // The reply from /verify decides this message, so it is awaited; the pay message comes
        // first.
        awaitTold("subscription vip_weekly expired true");
        assertEquals("pay vip_weekly true 0", Sugar.told.get(0));

        // A later restore must neither repeat the subscription messages nor verify again, so the
        // count stays 3 and no second request arrives within 100 ms.
        activity.restorePurchases();
        awaitTold("restore finished");
        assertEquals("not re-reported", 3, Sugar.told.size());
        assertNull(verified.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pricesConsumeAndSubscriptionsPage() {
        connect();
        // Prices come from the catalogue; an unknown SKU gives null for price and currency and 0
        // micros.
        assertEquals("$0.99", activity.queryBridge("coins_small"));
        assertEquals("USD", manager.getPriceCurrency("vip_weekly"));
        assertEquals(4990000, manager.getPriceMicros("vip_weekly"));
        assertNull(manager.getPrice("coins_large"));
        assertNull(manager.getPriceCurrency("coins_large"));
        assertEquals(0, manager.getPriceMicros("coins_large"));

        BillingClient.ownedInApp.addAll(Arrays.asList(new Purchase("coins_small", "a", true),
                new Purchase("coins_small", "b", true), new Purchase("coins_large", "c", true)));
        // The bridge event consumes every owned coins_small purchase, here two, leaves
        // coins_large, and shows a toast.
        activity.sendBridgeEvent("coins_small");
        drain();
        assertEquals(1, BillingClient.ownedInApp.size());
        assertEquals("consumed", ShadowToast.getTextOfLatestToast());

        // With no owned subscription the page opens without a SKU.
        manager.openSubscriptions();
        drain();
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(activity).getNextStartedActivity().getDataString());
        BillingClient.ownedSubs.add(new Purchase("vip_weekly", "v", true));
        manager.openSubscriptions();
        drain();
        String withSku = "https://play.google.com/store/account/subscriptions?sku=vip_weekly&package=com.classic.wood.block.puzzle.games";
        assertEquals(withSku, shadowOf(activity).getNextStartedActivity().getDataString());
        BillingClient.ownedSubs.clear();
        // With no owned subscription left, the SKU remembered from the previous call is still
        // used.
        manager.openSubscriptions();
        assertEquals("the stored sku", withSku, shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the subscriptions page does not report a finished restore.
        assertFalse(Sugar.told.contains("restore finished"));
    }
}
