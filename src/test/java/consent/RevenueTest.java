/*
 * These tests check that an impression reported through RevenueReporter reaches Firebase
 * analytics, the lifetime-value tracker and Adjust. They also check LtvTracker's accumulation and
 * formatting rules, and how AdjustTracker maps event names to tokens taken from remote config.
 * Every test starts the SDK with startSdk, and because revenue reporting is queued, tests call
 * drain before asserting.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.analytics;
import static support.SdkTestSupport.drain;
import static support.SdkTestSupport.event;
import static support.SdkTestSupport.remote;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RevenueTest {
    @Before
    public void start() {
        SdkTestSupport.startSdk();
    }

    @Test
    public void impressionRevenueReachesLtvAnalyticsAndAdjust() {
        // The ad has unit "unit-r" and revenue 1.25. The placement is passed through to the
        // analytics event.
        RevenueReporter.reportRevenue(new MaxAd("unit-r", "blank", null, 1.25, null), "level_end");
        drain();

        Bundle bundle = event("Ad_Impression_Revenue").params;
        assertEquals("MAX", bundle.getString("ad_platform"));
        assertEquals("level_end", bundle.getString("placement"));
        assertEquals(1.25, LtvTracker.getLtv(), 1e-6);
        // The user property is the formatted lifetime value: 1.25 gives "1.2".
        assertEquals("1.2", analytics.userProperties.get("lt_ad_value"));
        AdjustAdRevenue revenue = Adjust.adRevenues.get(0);
        // Adjust receives the source applovin_max_sdk, the same revenue, USD as currency and the
        // ad unit.
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals(1.25, revenue.revenue, 1e-9);
        assertEquals("USD", revenue.currency);
        assertEquals("unit-r", revenue.unit);
    }

    @Test
    public void ltvRules() {
        // A remote value of 0 turns revenue logging off, so a 3.0 impression leaves the lifetime
        // value at 0.
        remote("revenue_logging_enabled", 0);
        RevenueReporter.reportRevenue(new MaxAd("u", "n", null, 3.0, null), null);
        drain();
        assertEquals("revenue logging off adds nothing", 0.0, LtvTracker.getLtv(), 0);

        LtvTracker.addLtv(0.0);
        // Zero and negative amounts are ignored, so the total stays 0.
        LtvTracker.addLtv(-2.0);
        assertEquals(0.0, LtvTracker.getLtv(), 0);
        LtvTracker.addLtv(1.23);
        // The user property is written only when the formatted text changes. 1.23 and 1.25 both
        // format as "1.2", so nothing is written after the clear. Adding 0.1 gives 1.35, which
        // writes "1.3".
        analytics.userProperties.clear();
        LtvTracker.addLtv(0.02);
        assertNull("1.23 -> 1.25 formats the same", analytics.userProperties.get("lt_ad_value"));
        LtvTracker.addLtv(0.1);
        assertEquals("1.3", analytics.userProperties.get("lt_ad_value"));

        // The decimal is cut, not rounded: 7.89 gives "7.8". The value 25.9 is shown as the whole
        // number "25".
        assertEquals("7.8", LtvTracker.formatLtv(7.89));
        assertEquals("25", LtvTracker.formatLtv(25.9));
    }

    @Test
    public void adjustEventTakesTokenRevenueAndCallbackParameters() {
        // The token map is a JSON object from event name to Adjust token.
        remote("adjust_event_tokens", "{\"purchase\":\"tok-p\",\"level\":\"tok-l\"}");
        Bundle both = new Bundle();
        both.putDouble("value", 0.99);
        both.putString("currency", "EUR");
        both.putString("sku", "coins");
        // "purchase" has both value and currency, so the event gets revenue 0.99 EUR. The other
        // parameters become callback parameters, and value is not among them.
        AdjustTracker.trackEvent("purchase", both);
        Bundle valueOnly = new Bundle();
        valueOnly.putDouble("value", 2.0);
        // With only a value, the event gets no revenue, and value is kept as the callback
        // parameter "2.0".
        AdjustTracker.trackEvent("level", valueOnly);
        // A name with no token in the map sends no event, so only two events are recorded.
        AdjustTracker.trackEvent("no_token", both);

        assertEquals(2, Adjust.events.size());
        AdjustEvent purchase = Adjust.events.get(0);
        assertEquals("tok-p", purchase.eventToken);
        assertEquals(0.99, purchase.revenue, 1e-9);
        assertEquals("EUR", purchase.currency);
        assertEquals("coins", purchase.callbackParameters.get("sku"));
        assertTrue(!purchase.callbackParameters.containsKey("value"));
        AdjustEvent level = Adjust.events.get(1);
        assertNull("revenue needs value and currency", level.revenue);
        assertEquals("2.0", level.callbackParameters.get("value"));

        // An empty token setting means even a mapped name sends nothing.
        remote("adjust_event_tokens", "");
        AdjustTracker.trackEvent("purchase", both);
        assertEquals(2, Adjust.events.size());
    }
}
