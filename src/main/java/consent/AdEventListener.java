package consent;

/**
 * Callbacks for each stage of an ad's life; most carry the network, placement and creative
 * identifiers of the ad.
 */
public interface AdEventListener {
    void onAdLoaded(String network, String placement, String creativeId, long latencyMillis);

    void onAdFailed(String network,
                    String dspName,
                    String placement,
                    String creativeId,
                    String impressionId,
                    String network2,
                    int error,
                    String errorMessage,
                    long latencyMillis);

    void onAdClicked(String network, String impressionId, String placement, String creativeId, String networkPlacement, int trackingResult, long revenuePrecision, String currencyCode, double revenue);

    /**
     * Event notified when ad impression event occur
     */
    void onAdImpression(String network, String placement, long revenuePrecision, String creativeId, String impressionId, String networkPlacement, int trackingResult, long latencyMillis, String revenueCode, double revenue);

    void onAdRevenue(String network, String impressionId, String placement, String creativeId, String networkPlacement, int trackingResult, long revenuePrecision, String currencyCode, double revenue, long latencyMillis);

    void onAdError(String network, String impressionId, String currencyCode, String creativeId, String networkPlacement, int trackingResult, String errorMessage, double revenue);

    /**
     * This is the only callback without arguments, and AdListenerAdapter gives it a default.
     */
    void onAdOpened();
}
