/*
 * Turns a paid MAX impression into one Ad_Impression_Revenue event sent through AdEvents, with the
 * revenue, network, ad unit and the caller's placement.
 */
package consent;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;

public abstract class RevenueReporter {
    /**
     * Reports a paid MAX impression as Ad_Impression_Revenue, with the keys AdjustTracker reads.
     */
    public static void reportRevenue(MaxAd ad, String placement) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "MAX");
        // The revenue goes in unrounded, as a double.
        bundle.putDouble("revenue", ad.getRevenue());
        bundle.putString("networkName", ad.getNetworkName());
        bundle.putString("adUnitIdentifier", ad.getAdUnitId());
        bundle.putString("placement", placement);
        AdEvents.trackEvent("Ad_Impression_Revenue", bundle);
    }
}
