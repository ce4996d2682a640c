package core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

import consent.AdUtils;
import consent.ApsAdHelper;
import consent.ConfigProviderFactory;
import consent.ConsentManager;
import consent.GdprConsent;
import consent.LtvTracker;
import consent.MediationPrefs;
import consent.TargetingManager;
import gdpr.GdprTool;
import res.StringRes;

/**
 * The ad SDK's core: its start, its readiness and the settings the other parts ask for.
 */
public class SdkCore {
    public volatile static SdkCore instance;

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    private Context context;
    private volatile boolean initialized;
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public Context getContext() {
        return context;
    }

    /**
     * Starts the ad SDK: targeting, APS, the OpenWrap store URL and consent, then AppLovin. Once
     * AppLovin is initialised the consent handler is told and the queued tasks run in order.
     */
    public void initialize(final Activity activity) {
        context = activity.getApplicationContext();
        TargetingManager.getInstance().load(context);
        ApsAdHelper.initializeAps(activity);
        AdUtils.setPlayStoreUrl(activity);
        ConsentManager.INSTANCE.init(activity, GdprTool.MAX, activity.getString(StringRes.privacyUrl), applies -> {
            if (applies) {
                ConsentManager.INSTANCE.showDialog(activity, false, null);
            }
        });
        AppLovinSdk.getInstance(context).initializeSdk(configuration -> {
            List<Runnable> tasks;
            synchronized (this) {
                initialized = true;
                tasks = new ArrayList<>(pendingTasks);
                pendingTasks.clear();
            }
            ConsentManager.INSTANCE.notifyContext(context);
            for (Runnable task : tasks) {
                task.run();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSdkReady() {
        return initialized;
    }

    /**
     * Runs the task on the activity's UI thread once the SDK is initialised: at once when it is,
     * otherwise queued until then.
     */
    public void runWhenInitialized(Activity activity, Runnable task) {
        synchronized (this) {
            if (!initialized) {
                pendingTasks.add(task);
                return;
            }
        }
        activity.runOnUiThread(task);
    }

    public void setAdsConsent(boolean granted, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(granted, context);
        GdprConsent.saveGdprConsent(context, granted);
    }

    public int getMediationType(Context context) {
        return MediationPrefs.getMediationType(context);
    }

    /** 0 is MAX. */
    public int getDefaultMediationType() {
        return 0;
    }

    public double getLifetimeAdValue() {
        return LtvTracker.getLtv();
    }

    public boolean isTestMode() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isRevenueLoggingEnabled() {
        return ConfigProviderFactory.getInstance().getDefaultProvider().getInt("revenue_logging_enabled", 1) == 1;
    }

    public boolean isTaPluginEnabled() {
        return ConfigProviderFactory.getInstance().getDefaultProvider().getInt("ta_plugin_enabled", 0) == 1;
    }
}
