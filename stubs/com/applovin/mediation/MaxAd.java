// Stand-in for AppLovin MAX (not served): a served ad; the stand-in networks serve a blank one.
package com.applovin.mediation;

/**
 * A class built from fixed values here, where AppLovin's MaxAd is an interface the SDK implements.
 */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String creativeId;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, String networkName, String creativeId, double revenue, MaxAdWaterfallInfo waterfall) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.waterfall = waterfall;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
