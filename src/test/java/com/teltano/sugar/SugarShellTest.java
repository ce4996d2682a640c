/*
 * Checks what the MainActivity shell does around the game. That covers view flags, the platform
 * helper, and the advertising ID and WebView details recorded for crash reports. It also covers
 * deferred game callbacks, activity-result fan-out, device and app queries, haptics, and how
 * bridge calls are routed. AsyncTask work is sent to a single background thread so it actually
 * runs, and start() waits for that thread to empty before the checks. recordingBridge() gives a
 * NativeBridge that records the calls it gets, so the test can see which calls the activity routes
 * to it and in what order.
 */
package com.teltano.sugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.drain;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teltano.blockudoku.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import game.sdk.bridge.NativeBridge;
import game.sdk.helper.DefaultPlatformHelper;
import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SugarShellTest {
    /**
     * One thread, so tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final List<String> bridgeCalls = new ArrayList<>();

    @Before
    public void useBackgroundThread() {
        // Sends AsyncTask work to the background thread instead of Robolectric's paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The flag is a static on AdvertisingIdClient and one test sets it true, so it is reset
        // before each test.
        AdvertisingIdClient.limitAdTracking = false;
    }

    @After
    public void stop() {
        // shutdownNow interrupts a task still running so the thread does not outlive the test.
        background.shutdownNow();
    }

    private MainActivity start() throws Exception {
        MainActivity activity = SdkTestSupport.startGame().get();
        // An empty task queued behind everything startup submitted; waiting on it means those
        // tasks have finished.
        background.submit(() -> { }).get();
        return activity;
    }

    private NativeBridge recordingBridge() {
        return new NativeBridge() {
            @Override
            public void purchase(String sku) {
                bridgeCalls.add("purchase " + sku);
            }

            @Override
            public void restorePurchases() {
                bridgeCalls.add("restore");
            }

            @Override
            public String query(String sku) {
                // Returns a string built from the SKU and is not recorded, since its result is
                // checked directly.
                return "price of " + sku;
            }

            @Override
            public void sendEvent(String sku) {
                bridgeCalls.add("event " + sku);
            }
        };
    }

    @Test
    public void shellSetsUpTheGameView() throws Exception {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        // Set before start() so the activity reads this WebView package at startup.
        ShadowWebView.setCurrentWebViewPackage(webView);
        MainActivity activity = start();

        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        assertFalse(activity.getFrameLayout().isMotionEventSplittingEnabled());
        assertTrue(activity.getGLSurfaceView().getKeepScreenOn());
        assertTrue(activity.getPlatformHelper() instanceof DefaultPlatformHelper);
        // With tracking allowed, the ID from AdvertisingIdClient is kept.
        assertEquals(AdvertisingIdClient.id, activity.getAdId());
        assertEquals("com.google.android.webview", FirebaseCrashlytics.getInstance().customKeys.get("webview_package"));
        assertEquals("120.0", FirebaseCrashlytics.getInstance().customKeys.get("webview_version"));
    }

    @Test
    public void limitedTrackingKeepsNoAdIdAndNoWebViewIsNone() throws Exception {
        // No WebView package and limited tracking: the ID is dropped and the crash keys fall back
        // to "none" and "0.0".
        ShadowWebView.setCurrentWebViewPackage(null);
        AdvertisingIdClient.limitAdTracking = true;
        MainActivity activity = start();
        assertNull(activity.getAdId());
        assertEquals("none", FirebaseCrashlytics.getInstance().customKeys.get("webview_package"));
        assertEquals("0.0", FirebaseCrashlytics.getInstance().customKeys.get("webview_version"));
    }

    @Test
    public void gameCallbacksWaitUntilResumedAndFocused() throws Exception {
        ActivityController<MainActivity> controller = SdkTestSupport.startGame();
        MainActivity activity = controller.get();
        // Callbacks sent while paused are held, not delivered.
        controller.pause();
        activity.notifyPayResult("coins_small", true, 0);
        activity.notifyIapRestoreFinished();
        activity.notifySubscriptionExpired("vip_weekly", true);
        activity.notifyFacebookSignIn("id", "name", "mail", "token");
        drain();
        assertTrue(Sugar.told.isEmpty());

        // Focus is lost before resuming so that resume alone is tested.
        controller.windowFocusChanged(false);
        controller.resume();
        drain();
        assertTrue("focus is needed too", Sugar.told.isEmpty());
        controller.windowFocusChanged(true);
        drain();
        // Held callbacks are delivered in the order they were sent.
        assertEquals(Arrays.asList("pay coins_small true 0", "restore finished", "subscription vip_weekly expired true",
                "facebook id name mail token"), Sugar.told);
        // Regaining focus again does not replay callbacks already delivered.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        drain();
        assertEquals("each runs once", 4, Sugar.told.size());
    }

    @Test
    public void activityResultsReachEveryHelper() throws Exception {
        MainActivity activity = start();
        // A second helper under key 7; request code 3 matches neither key, and both still get the
        // result.
        extension.ActivityExtension second = new extension.ActivityExtension(activity);
        activity.setExtension(7, second);
        Intent data = new Intent("result");
        activity.onActivityResult(3, -1, data);
        assertSame(data, ((extension.ActivityExtension) activity.getResultHandler(1)).lastData);
        assertEquals(3, second.lastRequestCode);
    }

    @Test
    public void shellAnswersForTheGame() throws Exception {
        MainActivity activity = start();
        assertEquals("Wood Block Puzzle 1.0(1)", activity.getAppVersionInfo());
        assertEquals("Wood Block Puzzle", activity.getLocalizedString("app_name"));
        // An unknown key comes back as the key itself.
        assertEquals("no_such_key", activity.getLocalizedString("no_such_key"));
        // The ID is written to secure settings first so the activity reads it back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-42");
        assertEquals("android-42", activity.getDeviceUserId());
        assertEquals("GooglePlay", activity.getChannelName());

        activity.performHaptic();
        // performHaptic uses LONG_PRESS on the frame layout; vibrate runs for 500 ms.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(activity.getFrameLayout()).lastHapticFeedbackPerformed());
        activity.vibrate();
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(VIBRATOR_SERVICE)).getMilliseconds());

        activity.nativeBridge = recordingBridge();
        // query is answered directly; the other three calls are checked after drain(), in the
        // order sent.
        assertEquals("price of coins_small", activity.queryBridge("coins_small"));
        activity.sendBridgeEvent("coins_small");
        activity.sendToScript("remove_ads");
        activity.restorePurchases();
        drain();
        assertEquals(Arrays.asList("event coins_small", "purchase remove_ads", "restore"), bridgeCalls);

        // With no bridge, queries give null and a restore reports it finished straight to the
        // script.
        activity.nativeBridge = null;
        assertNull(activity.queryBridge("coins_small"));
        activity.restorePurchases();
        drain();
        assertEquals("restore finished", Sugar.told.get(Sugar.told.size() - 1));
    }

    /**
     * Context.VIBRATOR_SERVICE under a short name for the vibrate check; a static field may be
     * declared after the methods that use it.
     */
    private static final String VIBRATOR_SERVICE = android.content.Context.VIBRATOR_SERVICE;
}
