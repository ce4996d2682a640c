/*
 * Keeps a running lifetime ad-revenue total in private SharedPreferences. addLtv adds positive
 * revenue to the stored float. When the rounded display form changes, it pushes that form to
 * Firebase as a user property through TargetingManager.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

import core.SdkCore;

import java.util.Locale;

public abstract class LtvTracker {

    /**
     * Returns the LTV (Life Time Value) of the given user
     * @return accumulated ad revenue, -1 if can't
     */
    public static double getLtv() {
        Context context = SdkCore.getInstance().getContext();
        // Without an SDK context the result is -1; with a context but nothing stored it is 0.
        if (context == null) {
            return -1;
        }

        SharedPreferences prefs = context.getSharedPreferences("OxSDK_ad_ltv", Context.MODE_PRIVATE);
        return prefs.getFloat("pref_key_ad_ltv", 0.0f);
    }

    public static void addLtv(double value) {
        // Zero and negative revenue are ignored, so the total never decreases.
        if (value <= 0.0d) {
            return;
        }
        Context context = SdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("OxSDK_ad_ltv", Context.MODE_PRIVATE);
        double oldLtv = prefs.getFloat("pref_key_ad_ltv", 0.0f);
        double newLtv = value + oldLtv;
        // The sum is stored as a float, so precision is lost on every write.
        prefs.edit().putFloat("pref_key_ad_ltv", (float) newLtv).apply();

        OxLog.info("LTV => " + newLtv);

        String oldLtvString = formatLtv(oldLtv);
        String newLtvString = formatLtv(newLtv);
        // Only a change in the formatted value triggers the analytics update. For example, 1.23 to
        // 1.27 is "1.2" both times and sends nothing, while 1.27 to 1.31 sends "1.3".
        if (!oldLtvString.equals(newLtvString)) {
            TargetingManager.getInstance().setLtvUserProperty(context, newLtvString);
        }
    }

    /**
     * x, if LTV >= 20
     * x.x if LTV < 20
     */
    public static String formatLtv(double ltv) {
        if (ltv < 20.0d) {
            // Both parts are truncated, not rounded: 3.47 gives (int)34.7 = 34, 34 % 10 = 4, so
            // the result is "3.4". A value of 25.9 takes the other branch and gives "25".
            int post = (int) (ltv * 10.0d) % 10;
            return String.format(Locale.getDefault(), "%d.%d", (int) ltv, post);
        } else {
            return String.valueOf((int) ltv);
        }
    }
}
