package consent;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.SdkCore;

/**
 * Sends each event to Firebase Analytics, Adjust and the TA plugin.
 */
public abstract class Analytics {

    public static void logEvent(String name, Bundle bundle) {
        logEvent(SdkCore.getInstance().getContext(), name, bundle);
    }

    public static void logEvent(Context context, String name, Bundle bundle) {
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        }
        AdjustTracker.trackEvent(name, bundle);
        OxTaPluginBridge.getInstance().trackEvent(name, bundle);
    }

    /** Adds the bundle's revenue to the lifetime ad value. */
    public static void logRevenue(Bundle bundle) {
        LtvTracker.addLtv(bundle.getDouble("revenue"));
    }
}
