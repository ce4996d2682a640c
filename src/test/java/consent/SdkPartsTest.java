/*
 * These are unit checks for smaller SDK parts: the remote config reader and keyword settings, the
 * mediation and GDPR helpers, the game level store, the TA plugin bridge, APS slot setup and
 * loading, AdUtils, and the mediation prefix in logs. Each test starts from reset(). remote()
 * stores string values in the Firebase remote config stub, and the readers parse those values,
 * falling back to the given default.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.drain;
import static support.SdkTestSupport.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adsdk.oxtaplugin.OxTAPlugin;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import config.KeywordConfig;
import core.SdkCore;
import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
    private final Context context = SdkTestSupport.context();

    @Before
    public void reset() {
        SdkTestSupport.reset();
    }

    @Test
    public void remoteSettingsAnswerOnlyFetchedValues() {
        ConfigValueReader reader = ConfigProviderFactory.getInstance().getDefaultProvider();
        assertTrue(reader instanceof FirebaseConfigReader);
        // Only the Firebase-backed provider is registered, so asking for the URL provider gives
        // null.
        assertNull(ConfigProviderFactory.getInstance().getProvider(ConfigProviderFactory.ProviderType.URL));
        assertEquals("dflt", reader.getString("absent", "dflt"));
        remote("bad_number", "abc");
        // An unparsable number falls back to the default for both int and double reads.
        assertEquals(4, reader.getInt("bad_number", 4));
        assertEquals(2.5, reader.getDouble("bad_number", 2.5), 0);

        // Values when nothing is set: medium LTV 1.0, high LTV 5.0 and seven days for a new user.
        assertEquals(1.0, KeywordConfig.getMediumLtv(), 0);
        assertEquals(5.0, KeywordConfig.getHighLtv(), 0);
        assertEquals(7, KeywordConfig.getNewUserMaxDays());
        assertFalse(KeywordConfig.isMemoryLimitReached("rewarded"));
        assertFalse(KeywordConfig.isFormatDisabled(1));
        remote("high_ltv", "9.5");
        // With 5 (binary 101), format 4 reads as disabled and format 2 does not.
        remote("disabled_formats", 5);
        // A minimum of Integer.MAX_VALUE is above any free memory, so the limit reads as reached.
        remote("memory_limit_rewarded", Integer.MAX_VALUE);
        remote("base_keywords", "a, b");
        assertEquals(9.5, KeywordConfig.getHighLtv(), 0);
        assertTrue(KeywordConfig.isFormatDisabled(4));
        assertFalse(KeywordConfig.isFormatDisabled(2));
        assertTrue("free memory under the minimum", KeywordConfig.isMemoryLimitReached("rewarded"));
        // "a, b" yields two entries, and the returned list accepts an add, reaching 3.
        List keywords = KeywordConfig.getBaseKeywords();
        keywords.add("c");
        assertEquals(3, keywords.size());
    }

    @Test
    public void gdprHelpers() {
        // Until a type is saved, the mediation type falls back to SdkCore's default.
        assertEquals(SdkCore.getInstance().getDefaultMediationType(), MediationPrefs.getMediationType(context));
        MediationPrefs.setMediationType(context, 1);
        assertEquals(1, MediationPrefs.getMediationType(context));

        // With no saved choice, initialising commits gdpr.consent false to the Unity metadata.
        // After true is saved, a second initialise commits true, so the first-run default does not
        // overwrite the saved choice.
        GdprConsent.initializeGdprConsent(context);
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
        GdprConsent.saveGdprConsent(context, true);
        GdprConsent.initializeGdprConsent(context);
        assertEquals("the first-run default is written once", true, MetaData.committed.get("gdpr.consent"));
    }

    @Test
    public void gameLevelKeptOnceInitialised() {
        GameLevelStore.getInstance().setGameLevel(5);
        // setGameLevel is dropped until initialize has supplied a context.
        assertEquals("dropped before initialize", 0, GameLevelStore.getInstance().getGameLevel());
        GameLevelStore.getInstance().initialize(context);
        GameLevelStore.getInstance().setGameLevel(7);
        // Nulling the singleton simulates a restart. The level 7 comes back from storage after
        // initialize.
        GameLevelStore.instance = null;
        GameLevelStore.getInstance().initialize(context);
        assertEquals(7, GameLevelStore.getInstance().getGameLevel());
    }

    @Test
    public void taPluginOnlyWhenEnabled() {
        SdkTestSupport.startSdk();
        // The plugin stub is a shared singleton, so names recorded by earlier tests are cleared
        // first.
        OxTAPlugin.INSTANCE.names.clear();
        OxTaPluginBridge.getInstance().trackEvent("one", new Bundle());
        assertTrue(OxTAPlugin.INSTANCE.names.isEmpty());
        // Once ta_plugin_enabled is 1, events are forwarded, and the bridge adds the current
        // lifetime value (0.5) to the caller's bundle.
        remote("ta_plugin_enabled", 1);
        LtvTracker.addLtv(0.5);
        Bundle params = new Bundle();
        OxTaPluginBridge.getInstance().trackEvent("two", params);
        assertEquals("two", OxTAPlugin.INSTANCE.names.get(0));
        assertEquals(0.5, params.getDouble("lt_ad_value"), 1e-6);
        // A null bundle is still forwarded under its name.
        OxTaPluginBridge.getInstance().trackEvent("no bundle", null);
        assertEquals("no bundle", OxTAPlugin.INSTANCE.names.get(1));
    }

    @Test
    public void apsSlotsInitAndLoads() {
        Bundle meta = new Bundle();
        meta.putString("aps.rewarded.slotid", "slot-r");
        // The manifest has a rewarded slot but no app id, so initializeAps does nothing.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        ApsAdHelper.initializeAps(activity);
        assertFalse("no app id, no init", ApsAdHelper.isApsInited);
        // The app id is added to the bundle the package info already holds, so the next
        // initializeAps sees it.
        meta.putString("aps.appid", "app-1");
        assertFalse("no slot before init", ApsAdHelper.hasRewardedSlot(activity));

        List<Object> results = new ArrayList<>();
        ApsAdHelper.ApsAdListener listener = new ApsAdHelper.ApsAdListener() {
            @Override
            public void onFailure(AdError adError) {
                results.add("failure");
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                results.add(response.getDTBAds().get(0).slotUUID);
            }
        };
        ApsAdHelper.loadVideoAd(activity, listener);
        // Loading before init reports failure through posted work, so the looper is idled 100 ms
        // for it to arrive.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("failure", results.get(0));

        ApsAdHelper.initializeAps(activity);
        assertEquals("app-1", AdRegistration.getInstance().appId);
        assertTrue(ApsAdHelper.hasRewardedSlot(activity));
        assertFalse(ApsAdHelper.hasBannerSlot(activity));
        // After init, the rewarded load succeeds and reports the manifest slot id.
        ApsAdHelper.loadVideoAd(activity, listener);
        drain();
        assertEquals("slot-r", results.get(1));
        try {
            // Loading an interstitial without a style throws IllegalArgumentException. The
            // AssertionError is raised only if nothing is thrown, and the catch does not swallow
            // it.
            ApsAdHelper.loadInterstitialAd(activity, listener);
            throw new AssertionError("style is required");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void adUtilsAndLogPrefix() {
        // The store URL is built from the app's package name.
        AdUtils.setPlayStoreUrl(context);
        assertEquals("https://play.google.com/store/apps/details?id=com.classic.wood.block.puzzle.games",
                OpenWrapSDK.getApplicationInfo().getStoreURL().toString());
        MaxRewardedAd ad = MaxRewardedAd.getInstance("u", null);
        // Test mode sets both the test-mode and the response-debugging local extra parameters to
        // true.
        AdUtils.setTestMode(ad, true);
        assertEquals(true, ad.localExtraParameters.get("pm_test_mode"));
        assertEquals(true, ad.localExtraParameters.get("pm_enable_response_debugging"));

        // Before the start the prefix is empty. After it, mediation 0 gives MAX and 1 gives AdMob.
        // Type 2 gives no prefix.
        assertEquals("", OxLog.getMediationPrefix());
        SdkTestSupport.startSdk();
        assertEquals("[Mediation: MAX], ", OxLog.getMediationPrefix());
        MediationPrefs.setMediationType(context, 1);
        assertEquals("[Mediation: AdMob], ", OxLog.getMediationPrefix());
        MediationPrefs.setMediationType(context, 2);
        assertEquals("", OxLog.getMediationPrefix());
    }
}
