/*
 * Holds the values of one ad-closed report from construction until run, so the report can be made
 * later or on another thread. run forwards them unchanged to AdEvents.reportAdClosed.
 */
package consent;

/**
 * Runs AdEvents.reportAdClosed with the values given, on whatever thread runs it.
 */
public class AdClosedRunnable implements Runnable {
    private final String adFormat, adUnitId, placement, size, networkName, waterfallName, creativeId;
    private final int networkResponses;
    private final long latencyMillis, showingDuration;
    private final double revenue;

    /**
     * The parameters come in the same order reportAdClosed takes them, and none is checked, so
     * nulls pass straight through.
     */
    public AdClosedRunnable(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration) {
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.size = size;
        this.networkName = networkName;
        this.waterfallName = waterfallName;
        this.networkResponses = networkResponses;
        this.latencyMillis = latencyMillis;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.showingDuration = showingDuration;
    }

    @Override
    public void run() {
        // Each call makes a new report, so running the same instance twice reports the close
        // twice.
        AdEvents.reportAdClosed(adFormat, adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
    }
}
