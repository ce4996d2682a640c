// Stand-in for AppLovin MAX's rewarded ad (not served): one instance per unit; see
// FullscreenAdStandIn. A show also starts the rewarded video.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAdStandIn {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    public MaxRewardedAdListener listener;
    public String shownPlacement;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The activity is ignored, unlike MAX.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public static synchronized void reset() {
        instances.clear();
    }

    @Override
    MaxAdListener listener() {
        return listener;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showAd(String placement, Activity activity) {
        shownPlacement = placement;
        MaxAd ad = display();
        // Video start is reported right after display returns, not when playback begins as in MAX.
        if (ad != null && listener != null) listener.onRewardedVideoStarted(ad);
    }
}
