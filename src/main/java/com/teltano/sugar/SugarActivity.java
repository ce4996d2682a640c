/*
 * Base activity for a Cocos2d-x game that connects the engine with ads, purchases and device
 * services. It forwards lifecycle and back-press events to an optional AdProvider and routes
 * purchase and restore requests through a NativeBridge. Results go back to the game through
 * runWhenReady, which runs them on the GL thread only once the activity is both resumed and
 * focused. Until then they wait in pendingTasks. Only the task-root activity becomes the static
 * instance, sets up helpers and fetches the advertising id. Destroying that instance ends the
 * process.
 */
package com.teltano.sugar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teltano.ad.AdProvider;

import compat.webview.WebViewPackageHelper;

import game.sdk.bridge.NativeBridge;

import game.sdk.helper.DefaultPlatformHelper;
import game.sdk.helper.PlatformHelper;

import java.util.ArrayList;

@SuppressLint("Registered")
public abstract class SugarActivity extends org.cocos2dx.lib.Cocos2dxActivity {
    /**
     * Gets the advertising id on a background thread, since AdvertisingIdClient must not be called
     * on the main thread. adId stays null if the user limits ad tracking, or if the lookup throws;
     * the exception is only logged.
     */
    private static class AdIdTask extends AsyncTask<SugarActivity, Void, Void> {

        @Override
        protected Void doInBackground(SugarActivity... sugarActivities) {
            try {
                SugarActivity activity = sugarActivities[0];
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    activity.adId = adInfo.getId();
                }
            } catch (Exception e) {
                Log.d("GoogleAdId", "Failed to get ad id:" + e.getMessage());
            }

            return null;
        }
    }

    /**
     * Set in onCreate only by the task-root activity and cleared in onDestroy only by that same
     * object.
     */
    public static SugarActivity  instance;

    /**
     * Keyed by request code, so registering a code again replaces the earlier helper.
     * onActivityResult still hands each result to every stored helper, so each helper has to check
     * the code itself.
     */
    private SparseArray<PlatformHelper> resultHandlers = new SparseArray<>();
    /**
     * hasFocus and resumed must both be true before queued or new runWhenReady tasks reach the GL
     * thread.
     */
    protected boolean           hasFocus;
    protected boolean           resumed;

    protected NativeBridge      nativeBridge;

    private AdProvider          adProvider;
    private String              adId;
    private PlatformHelper      platformHelper;

    /**
     * Tasks from runWhenReady that arrive while the activity is paused or unfocused, kept in
     * arrival order until flushPendingTasks posts them.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();

    public abstract void handleAdEvent(int result);
    public abstract String getChannelName();
    public abstract int getPurchaseState(String sku);
    public abstract void onPurchaseEvent(int result, int errCode, String identifier, String msg, boolean consumable);
    public abstract String getLocalizedString(String key);
    // Not getUserId: the framework's ContextWrapper has a hidden int getUserId().
    public abstract String getDeviceUserId();

    /**
     * Adds the active WebView package and version as Crashlytics keys for crash reports, with the
     * placeholders "none" and "0.0" when no package is found.
     */
    private void reportWebViewInfo() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        PackageInfo packageInfo = WebViewPackageHelper.getCurrentWebViewPackage(this);
        if (packageInfo != null) {
            crashlytics.setCustomKey("webview_package", packageInfo.packageName);
            crashlytics.setCustomKey("webview_version", packageInfo.versionName);
        }
        else {
            crashlytics.setCustomKey("webview_package", "none");
            crashlytics.setCustomKey("webview_version", "0.0");
        }
    }

    private void flushPendingTasks() {
        // Both onResume and onWindowFocusChanged call this, so the later of the two events does
        // the flush. For example, after onResume with no focus yet this returns early, and the
        // later focus gain posts the queue.
        if (!resumed || !hasFocus) return;

        for (Runnable t: pendingTasks) {
            runOnGLThread(t);
        }
        // Clearing after posting means each queued task is posted exactly once.
        pendingTasks.clear();
    }

    public void setExtension(int requestCode, PlatformHelper helper) {
        resultHandlers.put(requestCode, helper);
    }

    public PlatformHelper getResultHandler(int requestCode) {
        return resultHandlers.get(requestCode);
    }

    public boolean isAdReady(int type) {
        if (adProvider == null)
            return false;

        return adProvider.isAdReady(type);
    }

    public void showAd(final int type) {
        if (adProvider == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProvider.showAd(type);
            }
        });
    }

    public PlatformHelper getPlatformHelper() {
        return platformHelper;
    }

    /**
     * Passes msg to the bridge's purchase call on the UI thread. With no bridge it reports a
     * failed pay result with code -1, which is delivered through runWhenReady.
     */
    public void sendToScript(final String msg) {
        if (nativeBridge == null) {
            notifyPayResult(msg, false, -1);
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeBridge.purchase(msg);
            }
        });
    }

    public String getAdInfo() {
        if (adProvider == null)
            return "";

        return adProvider.getAdInfo();
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public void closeAd() {
        if (adProvider == null) return;
        adProvider.closeAd();
    }

    public void removeAd() {
        if (adProvider == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProvider.removeAd();
            }
        });
    }

    public void refreshAd() {
        if (adProvider == null)
            return;

        runOnUiThread(() -> adProvider.refreshAd());
    }

    public boolean isAdLoaded() {
        return adProvider != null && adProvider.isAdLoaded();
    }

    // Not isResumed: the framework's Activity has a hidden final isResumed().
    public boolean isGameResumed() {
        return resumed;
    }

    /**
     * Every registered helper gets every result; request codes with no matching helper are not
     * filtered out here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int count = resultHandlers.size();
        for (int idx = 0; idx < count; ++idx) {
            resultHandlers.valueAt(idx).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The provider sees the back press before super.onBackPressed, which may finish the
        // activity.
        if (adProvider != null)
            adProvider.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isTaskRoot()) instance = this;
        // instance is assigned before super.onCreate so it is already set while the base class
        // creates its views. A second launch that is not the task root leaves it to the running game.
        super.onCreate(savedInstanceState);

        // A non-root launch stops here, so it has no platformHelper and no ad id fetch, and its
        // onDestroy will not end the process.
        if (!isTaskRoot()) return;

        // Turning off event splitting and multitouch keeps touch input to a single pointer.
        mFrameLayout.setMotionEventSplittingEnabled(false);
        getGLSurfaceView().setMultipleTouchEnabled(false);
        getGLSurfaceView().setKeepScreenOn(true);

        platformHelper = new DefaultPlatformHelper(this);

        new AdIdTask().execute(this);
        reportWebViewInfo();
    }

    @Override
    protected void onDestroy() {
        if (adProvider != null)
            adProvider.onDestroy(this);

        // Only the running game, which instance points at, clears the static and ends the process:
        // destroying another instance leaves the game alone.
        boolean running = instance == this;
        if (running)
            instance = null;

        // Killing the process after super.onDestroy lets the base class finish its teardown first.
        super.onDestroy();

        if (running)
            Process.killProcess(Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once resumed is false, runWhenReady queues tasks until the next onResume with focus.
        resumed = false;

        if (adProvider != null)
            adProvider.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (adProvider != null)
            adProvider.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        if (adProvider != null)
            adProvider.onResume(this);

        flushPendingTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (adProvider != null)
            adProvider.onStart(this);
    }

    @Override
    protected void onStop() {
        // The provider is told to stop before super.onStop, the reverse of onStart's order.
        if (adProvider != null)
            adProvider.onStop(this);

        super.onStop();
    }

    @Override
    protected void onSystemUiVisibilityChange(int visibility) {
        if (adProvider == null) return;

        // If the fullscreen flag is clear, the system bars are visible. For example, visibility 0
        // calls onSystemUiShown.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            adProvider.onSystemUiShown();
        else
            adProvider.onSystemUiHidden();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.hasFocus = hasFocus;
        // Losing focus only records the flag. Tasks added after this are queued.
        if (!hasFocus) return;

        flushPendingTasks();
    }

    /**
     * Each notify method wraps a static Sugar callback in runWhenReady, so the game receives it on
     * the GL thread and only while resumed and focused.
     */
    public void notifyFacebookSignIn(final String id, final String name, final String email, final String accessToken) {
        runWhenReady(() -> Sugar.onFacebookSignInRsp(id, name, email, accessToken));
    }

    public void notifyIapRestoreFinished() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Sugar.onIapRestoreFinish();
            }
        });
    }

    public void notifyPayResult(final String info, final boolean result, final int code) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Sugar.onPayResult(info, result, code);
            }
        });
    }

    public void notifySubscriptionExpired(final String subscriptionId, final boolean expired) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Sugar.setSubscriptionExpired(subscriptionId, expired);
            }
        });
    }

    public void performHaptic() {
        View view = getFrameLayout();
        if (view == null)
            return;

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * With no bridge, the game is told the restore has finished straight away, through the same
     * queued path.
     */
    public void restorePurchases() {
        if (nativeBridge == null) {
            notifyIapRestoreFinished();
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeBridge.restorePurchases();
            }
        });
    }

    public void resetAds() {
        if (adProvider == null)
            return;

        // Unlike stopAds and startAds, this calls the provider on the calling thread.
        adProvider.resetAds();
    }

    public void stopAds() {
        if (adProvider == null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adProvider.stopAds();
            }
        });
    }

    public void startAds() {
        if (adProvider == null)
            return;

        runOnUiThread(() -> adProvider.startAds());
    }

    public void runWhenReady(Runnable task) {
        // run on the GL thread only while resumed and focused; otherwise queue until both hold
        if (resumed && hasFocus)
            runOnGLThread(task);
        else
            pendingTasks.add(task);
    }

    public void vibrate() {
        // Vibrates for 500 ms, using VibrationEffect from API 26 on and the older duration-only
        // call before that.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    @SuppressLint("DefaultLocale")
    public String getAppVersionInfo() {
        try {
            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // For a label "Game", versionName "1.2" and versionCode 34, this gives "Game 1.2(34)".
            // It returns an empty string if the package lookup fails.
            return String.format("%s %s(%d)", ai.loadLabel(packageManager), packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getAdStatus() {
        // Returns 0 when no provider has been set.
        return adProvider != null ? adProvider.getAdStatus(this) : 0;
    }

    /**
     * Until a subclass calls this, the ad methods return defaults or do nothing. A provider set
     * later misses any lifecycle callbacks that have already happened.
     */
    protected void setAdProvider(AdProvider provider) {
        adProvider = provider;
    }

    public String queryBridge(String msg) {
        // Runs synchronously on the caller's thread and returns null when there is no bridge.
        if (nativeBridge == null) return null;
        return nativeBridge.query(msg);
    }

    public void sendBridgeEvent(final String msg) {
        if (nativeBridge == null) return;

        runOnUiThread(() -> nativeBridge.sendEvent(msg));
    }

    /**
     * Null until AdIdTask completes, and stays null when tracking is limited or the lookup failed.
     */
    public String getAdId() {
        return adId;
    }

    public String getAdjustId() {
        return Adjust.getAdid();
    }
}
