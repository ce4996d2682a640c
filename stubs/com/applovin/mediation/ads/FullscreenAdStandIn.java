// Stand-in for AppLovin MAX's full-screen ads (not served): a load serves a blank ad on the
// main looper, or fails with loadError when a test set one; a show displays it and pays its
// (zero) revenue. Closing it is the user's, so a test calls the listener's onAdHidden itself.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAdStandIn {
    final String adUnitId;
    final Handler main = new Handler(Looper.getMainLooper());
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    public final Map<String, String> extraParameters = new HashMap<>();
    public MaxAdRevenueListener revenueListener;
    public int loads;
    public MaxError loadError;
    MaxAd loadedAd;

    FullscreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    abstract MaxAdListener listener();

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        loads++;
        main.post(() -> {
            if (loadError != null) {
                if (listener() != null) listener().onAdLoadFailed(adUnitId, loadError);
                return;
            }
            loadedAd = new MaxAd(adUnitId, "blank", null, 0.0,
                    new MaxAdWaterfallInfo("default", Collections.singletonList("blank"), 0L));
            if (listener() != null) listener().onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Displays the loaded ad; returns it, or null when none was loaded. */
    MaxAd display() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null) return null;
        if (listener() != null) listener().onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        return ad;
    }

    public void destroy() {
        loadedAd = null;
    }
}
