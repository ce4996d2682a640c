/*
 * Declares the ad lifecycle callbacks an implementer receives: load failure, display failure,
 * load, display, hide, click and open. Most take the ad unit ID and placement, and the success
 * callbacks also carry size, network name, waterfall name, network response count, creative ID and
 * revenue. Timing values are passed as long durations or latencies. onAdOpened takes no arguments
 * and is the only callback AdListenerAdapter implements.
 */
package consent;

public interface AdEventListener {
    void onAdLoadFailed(String adUnitId, String error, String placement, long failedDuration);

    void onAdDisplayFailed(String adUnitId,
                    String error,
                    String placement,
                    String size,
                    String networkName,
                    String waterfallName,
                    int networkResponses,
                    String creativeId,
                    long failedDuration);

    void onAdDisplayed(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue);

    void onAdLoaded(String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue);

    void onAdHidden(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration);

    void onAdClicked(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue);

    void onAdOpened();
}
