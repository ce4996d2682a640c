/*
 * Checks one purchase at a time against a remote server, off the main thread. setConfig gives the
 * address and init creates the single worker thread; both must be called before verify. verify
 * captures the product id and token, posts them through post on the worker, and hands the parsed
 * answer back on the main thread. post is also used by PurchaseTracker for its own requests.
 */
package billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.AppContextHolder;

/**
 * Verifies a subscription with the verification server: posts the package, product id and token
 * as JSON, and hands the answer's "valid" to the manager.
 */
public class PurchaseAckHelper {
    private final GooglePayManager manager;
    /**
     * Results are delivered through this main-looper handler, so notifyResult always runs on the
     * main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private String url;
    /**
     * Written on the main thread and read from any thread, hence volatile; it is set whatever the
     * answer was, so it means the server replied, not that the purchase was valid.
     */
    private volatile boolean verified;

    public PurchaseAckHelper(GooglePayManager manager) {
        this.manager = manager;
    }

    public void setConfig(String url) {
        this.url = url;
    }

    public void init() {
        // One worker, so verifications run one after another in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    /** True once the server answered a verification. */
    public boolean isVerified() {
        return verified;
    }

    public void verify(Purchase purchase) {
        // Read on the caller's thread before the request is queued.
        final String sku = GooglePayManager.getFirstSku(purchase);
        executor.execute(() -> {
            try {
                JSONObject request = new JSONObject()
                        .put("package", AppContextHolder.getContext().getPackageName())
                        .put("product_id", sku)
                        .put("token", purchase.getPurchaseToken());
                // A missing or non-boolean "valid" counts as false; a body that is not JSON throws
                // JSONException and ends in the log line below.
                boolean valid = new JSONObject(post(url, request)).optBoolean("valid", false);
                main.post(() -> {
                    verified = true;
                    manager.notifyResult(sku, valid);
                });
            } catch (IOException | JSONException e) {
                // On a network, HTTP or JSON error the manager is never told, and verified keeps
                // its old value.
                Log.e("Sugar", "verification failed: " + e.getMessage());
            }
        });
    }

    /** Posts the JSON to the address and answers the response body; an HTTP error throws. */
    static String post(String address, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting and reading each give up after 10 seconds with an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 2xx passes: 204 gives 204 / 100 = 2 and goes on, while 302 gives 3 and throws.
            if (status / 100 != 2) throw new IOException("HTTP " + status);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 4096 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                return answer.toString("UTF-8");
            }
        } finally {
            // The finally block disconnects after success and after any exception alike.
            connection.disconnect();
        }
    }
}
