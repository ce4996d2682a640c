/*
 * Holds the values of one ad-loaded report from construction until run, so the report can be made
 * later or on another thread. run forwards them unchanged to AdEvents.reportAdLoaded.
 */
package consent;

/**
 * Runs AdEvents.reportAdLoaded with the values given, on whatever thread runs it.
 */
public class AdLoadedRunnable implements Runnable {
    private final String adFormat, adUnitId, placement, size, networkName, waterfallName, creativeId;
    private final long loadedDuration, latencyMillis;
    private final int networkResponses;
    private final double revenue;

    /**
     * The parameters match reportAdLoaded's order, with loadedDuration fourth; none is checked, so
     * nulls pass through.
     */
    public AdLoadedRunnable(String adFormat, String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.loadedDuration = loadedDuration;
        this.size = size;
        this.networkName = networkName;
        this.waterfallName = waterfallName;
        this.networkResponses = networkResponses;
        this.latencyMillis = latencyMillis;
        this.creativeId = creativeId;
        this.revenue = revenue;
    }

    @Override
    public void run() {
        // Each call makes a new report, so running the same instance twice reports the load twice.
        AdEvents.reportAdLoaded(adFormat, adUnitId, placement, loadedDuration, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
    }
}
