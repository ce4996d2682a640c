// Stand-in for Amazon Publisher Services' bid request (not served): a registered app gets a
// blank bid for its sizes on the main looper, an unregistered one a failure.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        boolean registered = AdRegistration.isInitialized();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registered) callback.onSuccess(new DTBAdResponse(sizes));
            else callback.onFailure(new AdError("not registered"));
        });
    }
}
