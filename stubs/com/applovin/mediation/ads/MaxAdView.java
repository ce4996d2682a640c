// Stand-in for AppLovin MAX's banner view (not served): an empty frame whose load serves a
// blank banner on the main looper; auto refresh is a switch.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    public MaxAdViewAdListener listener;
    public MaxAdRevenueListener revenueListener;
    public boolean autoRefresh = true;
    public int loads;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        loads++;
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = new MaxAd(adUnitId, "blank", null, 0.0, null);
            if (listener != null) listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * Only flips the flag: nothing reloads on a timer here, unlike AppLovin's banner, which
     * refreshes itself.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /**
     * Only drops the listener; a load already posted still pays the revenue listener.
     */
    public void destroy() {
        listener = null;
    }
}
