// Stand-in for AppLovin MAX (not served).
package com.applovin.mediation;

import java.util.List;

/**
 * A class here, where AppLovin's is an interface.
 */
public class MaxAdWaterfallInfo {
    private final String name;
    private final List<String> networkResponses;
    private final long latencyMillis;

    public MaxAdWaterfallInfo(String name, List<String> networkResponses, long latencyMillis) {
        this.name = name;
        this.networkResponses = networkResponses;
        this.latencyMillis = latencyMillis;
    }

    public String getName() {
        return name;
    }

    public List<String> getNetworkResponses() {
        return networkResponses;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
