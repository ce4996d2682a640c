// Stand-in for the Adjust SDK (not served): keeps the started configuration, the activity state
// and what was tracked, in memory; nothing is sent anywhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    private static final AdjustInstance defaultInstance = new AdjustInstance();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config != null) events.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        if (config != null) adRevenues.add(adRevenue);
    }

    /**
     * Null until a test sets the default instance's attribution; the real SDK receives the adid
     * from Adjust's servers.
     */
    public static String getAdid() {
        AdjustAttribution attribution = defaultInstance.getAttribution();
        return attribution == null ? null : attribution.adid;
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }
}
