/*
 * Checks how AdEvents reports ad events. It covers the bundle built from a report's arguments, and
 * forwarding to analytics, Adjust and the TA plugin when remote settings allow it. It also covers
 * filtering by remote event level and disabled formats, counting of LTV events, and cutting long
 * errors. remote() sets a remote setting before the call it affects, drain() runs the posted
 * sends, and event() looks up a logged event by name, giving null when there is none.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.drain;
import static support.SdkTestSupport.event;
import static support.SdkTestSupport.remote;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adsdk.oxtaplugin.OxTAPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    @Before
    public void start() {
        // The SDK starts first, then the event records are cleared so only this test's events are
        // seen.
        SdkTestSupport.startSdk();
        SdkTestSupport.analytics.events.clear();
        OxTAPlugin.INSTANCE.names.clear();
    }

    @Test
    public void reportBuildsBundleAndSendsItEverywhere() {
        // Turns on the TA plugin and maps Ad_Show_Failed to an Adjust token, so one report reaches
        // all three sinks.
        remote("ta_plugin_enabled", 1);
        remote("adjust_event_tokens", "{\"Ad_Show_Failed\":\"tok1\"}");
        AdEvents.reportShowFailed("rewarded", "unit-1", "level_end", null, "blank", "default", 2, "c1", "timeout", 1500L);
        drain();

        Bundle bundle = event("Ad_Show_Failed").params;
        assertEquals("rewarded", bundle.getString("AdFormat"));
        assertEquals("unit-1", bundle.getString("AdUnitId"));
        assertEquals("level_end", bundle.getString("Placement"));
        // Besides the arguments, the bundle carries a version and network details.
        assertEquals("1.0", bundle.getString("Version"));
        assertTrue(bundle.containsKey("NetworkType"));
        assertEquals(1, bundle.getInt("NetworkState"));
        assertEquals(2, bundle.getInt("NetworkResponses"));
        assertEquals("timeout", bundle.getString("Error"));
        assertEquals("tok1", Adjust.events.get(0).eventToken);
        assertEquals("Ad_Show_Failed", OxTAPlugin.INSTANCE.names.get(0));
    }

    @Test
    public void eventLevelAndFormatFilters() {
        // Level 0 blocks ordinary ad events, but Ad_Memory_Limited still goes through.
        remote("event_level", 0);
        AdEvents.trackEvent("Ad_Request", AdEvents.createBaseBundle("banner", "u", null));
        AdEvents.trackEvent("Ad_Memory_Limited", AdEvents.createBaseBundle("banner", "u", null));
        drain();
        assertNull("level 0 drops ad events", event("Ad_Request"));
        assertNotNull("revenue events bypass the level", event("Ad_Memory_Limited"));

        // Level 1 lets ad events through but not consent events; level 2 lets both through.
        remote("event_level", 1);
        AdEvents.trackEvent("consent_gdpr_yes", null);
        AdEvents.trackEvent("Ad_Click", AdEvents.createBaseBundle("banner", "u", null));
        drain();
        assertNull(event("consent_gdpr_yes"));
        assertNotNull(event("Ad_Click"));

        remote("event_level", 2);
        AdEvents.trackEvent("consent_gdpr_yes", null);
        AdEvents.trackEvent("Ad_Close", AdEvents.createBaseBundle("banner", "u", null));
        drain();
        assertNotNull("tiers are cumulative", event("consent_gdpr_yes"));
        assertNotNull(event("Ad_Close"));

        // With this disabled_formats value a rewarded event is dropped while an interstitial one
        // passes.
        remote("disabled_formats", 8);
        AdEvents.trackEvent("Ad_Show", AdEvents.createBaseBundle("rewarded", "u", null));
        AdEvents.trackEvent("Ad_Loaded", AdEvents.createBaseBundle("interstitial", "u", null));
        drain();
        assertNull("a disabled format is dropped", event("Ad_Show"));
        assertNotNull(event("Ad_Loaded"));
    }

    @Test
    public void onlyLtvEventsAreCounted() {
        AdEvents.trackEvent("AdLTV_OneDay_Top20Percent", new Bundle());
        AdEvents.trackEvent("AdLTV_OneDay_Top20Percent", new Bundle());
        AdEvents.trackEvent("Ad_Impression_Revenue", new Bundle());
        drain();
        // Both Top20Percent events count under index 2, Ad_Impression_Revenue is not counted,
        // index 1 has none, and getEventFrequency(7) returns -1.
        assertEquals(2, AdEvents.getEventFrequency(2));
        assertEquals(0, AdEvents.getEventFrequency(1));
        assertEquals(-1, AdEvents.getEventFrequency(7));
        // A non-LTV event leaves no count in the frequency preferences.
        assertEquals(0, SdkTestSupport.context().getSharedPreferences("OxSDK_events_frequency", 0)
                .getInt("frequency_ofAd_Impression_Revenue", 0));
    }

    @Test
    public void errorsAreCutTo99Characters() {
        // 150 copies of 'e'.
        String longError = new String(new char[150]).replace('\0', 'e');
        AdEvents.reportAdFailed("banner", "u", null, longError, 10L);
        drain();
        // The error is cut to 99 characters, and a null placement leaves its key out of the
        // bundle.
        assertEquals(99, event("Ad_Failed").params.getString("Error").length());
        assertFalse(event("Ad_Failed").params.containsKey("Placement"));
        assertNull(AdEvents.truncateError(null));
    }
}
