/*
 * Drives the game's ad calls through MainActivity and checks three things: the results the game
 * script is told, the loads each ad makes, and how the banner reacts to show, hide, refresh and
 * lifecycle calls. The private ad objects are read through field(). Their listeners are called
 * directly to play the ad network's callbacks, with drain() running the work those callbacks post.
 * The last test swaps in a proxy provider that records every method name, to check which activity
 * events reach the provider and in what order.
 */
package com.teltano.sugar;

import static com.teltano.ad.AdProvider.AD_BANNER;
import static com.teltano.ad.AdProvider.AD_INTERSTITIAL;
import static com.teltano.ad.AdProvider.AD_REWARDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.drain;
import static support.SdkTestSupport.field;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.teltano.ad.AdProvider;
import com.teltano.blockudoku.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.rewarded.RewardedAdAdapter;
import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdsForGameTest {
    /**
     * Ad object passed to the listener calls below; none of its values are checked.
     */
    private static final MaxAd AD = new MaxAd("unit", "blank", null, 0.0, null);

    @Test
    public void gameShowsAdsAndHearsTheirResults() {
        MainActivity activity = SdkTestSupport.startGame().get();
        // The fields are looked up by their names as strings, so renaming adProvider, interstitial
        // or rewarded breaks these lookups.
        AdProvider ads = field(activity, "adProvider");
        MaxInterstitialAd interstitial = field(ads, "interstitial");
        RewardedAdAdapter rewarded = field(ads, "rewarded");
        assertTrue(activity.isAdReady(AD_BANNER));
        assertTrue(activity.isAdReady(AD_INTERSTITIAL));
        assertTrue(activity.isAdReady(AD_REWARDED));
        assertEquals("banner:true,interstitial:true,rewarded:true", activity.getAdInfo());
        // Status 0 before anything has been shown.
        assertEquals(0, activity.getAdStatus());

        activity.showAd(AD_INTERSTITIAL);
        // Hiding the interstitial makes it load again, so loads reaches 2: one at startup and one
        // after the hide.
        interstitial.listener.onAdHidden(AD);
        drain();
        assertEquals(2, interstitial.loads);
        activity.showAd(AD_REWARDED);
        // Advances the main looper by 100 ms so work the show posted with a delay can run before
        // the reward arrives.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rewarded.rewardedAd.listener.onUserRewarded(AD, new MaxReward("coins", 10));
        rewarded.rewardedAd.listener.onAdHidden(AD);
        drain();
        // A rewarded ad must be ready again once the previous one is hidden.
        assertTrue("loaded again after the hide", activity.isAdReady(AD_REWARDED));
        activity.showAd(AD_REWARDED);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity.showAd(AD_REWARDED);
        drain();
        // Once destroyed, the interstitial cannot show, so the last show leaves AD_EVENT_FAILED as
        // the status.
        interstitial.destroy();
        activity.showAd(AD_INTERSTITIAL);
        drain();
        // Sugar.told holds every message the script received during the test, in the order the
        // steps above produced them.
        assertEquals(Arrays.asList("ad 2", "ad 1", "ad 2", "ad 3", "ad 3"), Sugar.told);
        assertEquals(AdProvider.AD_EVENT_FAILED, activity.getAdStatus());
    }

    @Test
    public void bannerControls() {
        ActivityController<MainActivity> controller = SdkTestSupport.startGame();
        MainActivity activity = controller.get();
        MaxAdView banner = field(field(activity, "adProvider"), "banner");
        MaxInterstitialAd interstitial = field(field(activity, "adProvider"), "interstitial");

        // closeAd hides the banner with GONE rather than removing it; showAd makes it visible
        // again.
        activity.closeAd();
        assertEquals(View.GONE, banner.getVisibility());
        activity.showAd(AD_BANNER);
        drain();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // stopAds and startAds switch auto refresh and are checked after drain(), while pause and
        // resume switch it with no drain.
        activity.stopAds();
        drain();
        assertFalse(banner.autoRefresh);
        activity.startAds();
        drain();
        assertTrue(banner.autoRefresh);
        controller.pause();
        assertFalse("paused: no refresh", banner.autoRefresh);
        controller.resume();
        assertTrue(banner.autoRefresh);
        // After refreshAd and resetAds the banner and the interstitial have each loaded twice,
        // startup included.
        activity.refreshAd();
        activity.resetAds();
        drain();
        assertEquals(2, banner.loads);
        assertEquals(2, interstitial.loads);
        assertTrue(activity.isAdLoaded());
        // removeAd detaches the banner from its parent, after which isAdLoaded reports false.
        activity.removeAd();
        drain();
        assertNull(banner.getParent());
        assertFalse(activity.isAdLoaded());
    }

    @Test
    public void lifecycleBackPressAndSystemUiReachTheProvider() {
        ActivityController<MainActivity> controller = SdkTestSupport.startGame();
        MainActivity activity = controller.get();
        List<String> calls = new ArrayList<>();
        activity.setAdProvider((AdProvider) Proxy.newProxyInstance(AdProvider.class.getClassLoader(),
                new Class[]{AdProvider.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Returning null for a boolean or int method would throw NullPointerException
                    // when the caller unboxes it, so those get false and 0.
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                }));
        // Flag 0 is expected as onSystemUiShown and SYSTEM_UI_FLAG_FULLSCREEN as onSystemUiHidden.
        activity.onSystemUiVisibilityChange(0);
        activity.onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // restart() yields onRestart followed by onStart, both forwarded before onResume.
        controller.pause().stop().restart().resume();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onSystemUiShown", "onSystemUiHidden", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onBackPressed", "onPause", "onStop", "onDestroy"), calls);
    }
}
