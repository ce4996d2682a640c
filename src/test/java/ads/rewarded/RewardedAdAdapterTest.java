/*
 * Robolectric tests of the rewarded ad adapter, driven through the MAX listener that the adapter
 * registers. Each test starts the game, reads the adapter out of the activity by reflection and
 * plays network callbacks into it. It then checks the analytics events tagged AdFormat rewarded
 * and what the game was told in Sugar.told. Time advances through the main looper and the system
 * clock, so the 100 ms show delay and the load backoff are checked to the millisecond.
 */
package ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.analytics;
import static support.SdkTestSupport.drain;
import static support.SdkTestSupport.event;
import static support.SdkTestSupport.field;
import static support.SdkTestSupport.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltano.blockudoku.MainActivity;
import com.teltano.sugar.Sugar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdAdapterTest {
    /**
     * One impression with revenue 0.02, reused for every network callback.
     */
    private static final MaxAd AD = new MaxAd("unit", "blank", "cr-1", 0.02, null);
    private MainActivity activity;
    private RewardedAdAdapter adapter;
    private MaxRewardedAd ad;
    private MaxRewardedAdListener network;

    @Before
    public void startGame() {
        activity = SdkTestSupport.startGame().get();
        // field reads private fields by name, so renaming adProvider or rewarded in the activity
        // breaks these tests.
        adapter = field(field(activity, "adProvider"), "rewarded");
        ad = adapter.rewardedAd;
        network = ad.listener;
    }

    /**
     * Runs the main-looper tasks due within the given time, then drains other queued work, so each
     * call steps time by an exact amount.
     */
    private static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        drain();
    }

    private List<String> rewardedEvents() {
        List<String> names = new ArrayList<>();
        synchronized (analytics) {
            for (FirebaseAnalytics.Event event : analytics.events) {
                if (event.params != null && "rewarded".equals(event.params.getString("AdFormat"))) names.add(event.name);
            }
        }
        return names;
    }

    @Test
    public void showRewardAndCloseReachTheGameAndAdEvents() {
        assertNotNull(ad.revenueListener);
        assertEquals(false, ad.localExtraParameters.get("pm_test_mode"));
        assertEquals(Arrays.asList("Ad_Request", "Ad_Loaded"), rewardedEvents());
        analytics.events.clear();
        adapter.showAd("level_end");
        assertNull("the show runs 100 ms later", ad.shownPlacement);
        later(100);
        assertEquals("level_end", ad.shownPlacement);
        network.onAdClicked(AD);
        network.onUserRewarded(AD, new MaxReward("coins", 10));
        network.onAdHidden(AD);
        drain();

        List<String> events = rewardedEvents();
        // Sorting makes the check ignore the order in which the events arrived.
        events.sort(null);
        assertEquals("and the next one loads", Arrays.asList("Ad_Click", "Ad_Close", "Ad_GottenCredit", "Ad_Impression",
                "Ad_Loaded", "Ad_Request", "Ad_Show"), events);
        Bundle revenue = event("Ad_Impression_Revenue").params;
        assertEquals("level_end", revenue.getString("placement"));
        // Going by the other tests, "ad 1" is a granted reward and "ad 2" is the close.
        assertEquals(Arrays.asList("ad 1", "ad 2"), Sugar.told);
    }

    @Test
    public void firstLoadAttachesTheApsBid() {
        Bundle meta = new Bundle();
        meta.putString("aps.appid", "app-1");
        meta.putString("aps.rewarded.slotid", "slot-r");
        // Puts APS app and rewarded slot ids into the manifest meta-data, then restarts the game,
        // so that ad and adapter are new instances whose first load picks them up.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        startGame();
        drain();
        assertNotNull(ad.localExtraParameters.get("amazon_ad_response"));
        assertTrue(adapter.isAdReady());
    }

    @Test
    public void showChecksNetworkThenReadinessThenMemory() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the show fails before readiness or memory is checked, and "ad 3"
        // reaches the game.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        adapter.showAd("a");
        drain();
        assertEquals("Network unavailable", event("Ad_Show").params.getString("Limitation"));
        assertEquals("Network unavailable", event("Ad_Show_Failed").params.getString("Error"));
        assertEquals("ad 3", Sugar.told.get(0));

        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // With the remote memory_limit_rewarded at Integer.MAX_VALUE, the show stops at the memory
        // check and the game is told a second time.
        remote("memory_limit_rewarded", Integer.MAX_VALUE);
        adapter.showAd("b");
        drain();
        assertNotNull(event("Ad_Memory_Limited"));
        assertEquals(2, Sugar.told.size());

        // Destroying the MAX ad leaves it not ready, which the adapter reports only as a
        // limitation on Ad_Show.
        ad.destroy();
        analytics.events.clear();
        adapter.showAd("c");
        drain();
        assertEquals("Ad Not Ready", event("Ad_Show").params.getString("Limitation"));
        assertNull("only recorded", event("Ad_Show_Failed"));
    }

    @Test
    public void hideAfter15SecondsWithoutRewardGivesDefaultReward() {
        adapter.showAd("a");
        later(100);
        // Hiding 14 s after the show is under the 15 s mark, so no default reward is given and
        // only the close, "ad 2", reaches the game.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(14));
        network.onAdHidden(AD);
        drain();
        assertEquals(Arrays.asList("ad 2"), Sugar.told);

        adapter.loadAdNow("a");
        later(0);
        adapter.showAd("a");
        later(100);
        // At exactly 15 s the default reward is given, so "ad 1" comes before the second "ad 2".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        network.onAdHidden(AD);
        drain();
        assertEquals(Arrays.asList("ad 2", "ad 1", "ad 2"), Sugar.told);
    }

    @Test
    public void loadFailuresBackOffUpTo64Seconds() {
        // While loadError is set, every retry fails as well, so the waits double: 2 s after the
        // first failure, then 4 s.
        ad.loadError = new MaxError("no fill");
        int loads = ad.loads;
        network.onAdLoadFailed("unit", ad.loadError);
        later(1999);
        assertEquals(loads, ad.loads);
        later(1);
        assertEquals(loads + 1, ad.loads);
        later(3999);
        assertEquals("the failed retry waits 4 s", loads + 1, ad.loads);
        later(1);
        assertEquals(loads + 2, ad.loads);

        // The 8 s retry is already scheduled, so it keeps its delay; the failure it ends in starts
        // from count 6, and its wait, which would pass 64 s, is held at the cap.
        adapter.retryCount = 6;
        later(8000);
        assertEquals(loads + 3, ad.loads);
        ad.loadError = null;
        later(63999);
        assertEquals("capped at 64 s", loads + 3, ad.loads);
        later(1);
        assertEquals(loads + 4, ad.loads);
        assertEquals("no fill", event("Ad_Failed").params.getString("Error"));
        assertEquals("a load resets the backoff", 0, adapter.retryCount);

        loads = ad.loads;
        network.onAdDisplayFailed(AD, new MaxError("broken"));
        assertEquals("a display failure reloads at once", loads + 1, ad.loads);
        // The reload is checked before drain but the event only after it, because Ad_Show_Failed
        // is posted rather than sent within the callback.
        drain();
        assertEquals("broken", event("Ad_Show_Failed").params.getString("Error"));
    }
}
