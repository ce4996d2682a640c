/*
 * These helpers are shared by all tests. reset() clears every static singleton and stub recorder
 * used here, so each test starts clean. startSdk and startGame build on reset to bring up the SDK
 * or the game and then drain. drain alternates idling the SDK's background looper and the main
 * looper, because work on one can post to the other. The remaining helpers read private fields,
 * set remote values, find events and return the application context.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.blockudoku.MainActivity;
import com.teltano.sugar.Sugar;
import com.unity3d.ads.metadata.MetaData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import consent.ApsAdHelper;
import consent.GameLevelStore;
import consent.OxConsentManager;
import consent.OxTaPluginBridge;
import consent.TargetingManager;
import consent.ThreadHandlers;
import core.SdkCore;

/**
 * Resets the process-wide state that tests share, and waits for the SDK's threads.
 */
public final class SdkTestSupport {
    /**
     * Created once. reset() clears its events and user properties instead of replacing it, so
     * tests can keep this reference.
     */
    public static final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);

    public static void reset() {
        // Drains first so work left queued by the previous test runs before its singletons are
        // cleared, instead of landing in fresh state.
        drain();
        SdkCore.instance = null;
        TargetingManager.instance = null;
        OxTaPluginBridge.instance = null;
        GameLevelStore.instance = null;
        OxConsentManager.instance = null;
        ApsAdHelper.isApsInited = false;
        AdRegistration.reset();
        AppLovinSdk.reset();
        // By default consent does not apply and UMP reports it as not required. ConsentTest sets
        // APPLIES itself to see dialogs.
        AppLovinSdk.consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY;
        ConsentInformation.status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        MaxRewardedAd.reset();
        analytics.events.clear();
        analytics.userProperties.clear();
        FirebaseRemoteConfig.getInstance().remote.clear();
        FirebaseCrashlytics.getInstance().customKeys.clear();
        Adjust.events.clear();
        Adjust.adRevenues.clear();
        Adjust.getDefaultInstance().attribution = null;
        MetaData.committed.clear();
        Sugar.told.clear();
        BillingClient.catalogue.clear();
        BillingClient.ownedInApp.clear();
        BillingClient.ownedSubs.clear();
        BillingClient.paidSkus.clear();
        // Billing consume and acknowledge calls answer OK unless a test changes them.
        BillingClient.consumeResponse = BillingClient.BillingResponseCode.OK;
        BillingClient.acknowledgeResponse = BillingClient.BillingResponseCode.OK;
    }

    /** Resets, then starts the ad SDK on a plain activity and lets its start finish. */
    public static Activity startSdk() {
        reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.getInstance().initialize(activity);
        drain();
        return activity;
    }

    /** Resets, then starts the game (MainActivity) resumed and focused, and lets its start finish. */
    public static ActivityController<MainActivity> startGame() {
        reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        drain();
        return controller;
    }

    /** A private field's value, found up the class chain. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks from the object's class up through each superclass. A NoSuchFieldException moves
        // the search one level up, and passing Object ends it with an AssertionError.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static void remote(String key, Object value) {
        // Values are stored as strings, so remote("x", 5) stores "5" and the readers parse it
        // back.
        FirebaseRemoteConfig.getInstance().remote.put(key, String.valueOf(value));
    }

    /** Runs what the SDK's background thread and the main looper have queued, until both are idle. */
    public static void drain() {
        // Five rounds of idling the background looper and then the main looper. Work that hops
        // between them more times than that stays queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(ThreadHandlers.getInstance().getBackgroundHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static FirebaseAnalytics.Event event(String name) {
        // Locks the shared analytics object while scanning, and returns the first event with that
        // name, or null if none matches.
        synchronized (analytics) {
            for (FirebaseAnalytics.Event event : analytics.events) {
                if (event.name.equals(name)) return event;
            }
        }
        return null;
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
