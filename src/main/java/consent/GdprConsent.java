/*
 * Writes the GDPR consent flag into Unity Ads metadata, defaulting it to no consent until a value
 * has been saved.
 */
package consent;

import android.content.Context;

import com.unity3d.ads.metadata.MetaData;

public abstract class GdprConsent {
    private static final String PREF_NAME = "OxSdk_pref_unity_ads_gdpr";
    private static final String PREF_UNITY_ADS_GDPR_HAS_SET = "has_set";

    public static synchronized void initializeGdprConsent(Context context) {
        // Only the has_set flag is stored, not the choice, so after any save this does nothing and
        // a granted consent is not reset to false.
        if (!context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_UNITY_ADS_GDPR_HAS_SET, false)) {
            saveGdprConsent(context, false);
        }
    }

    public static synchronized void saveGdprConsent(Context context, boolean granted) {
        MetaData metaData = new MetaData(context);
        metaData.set("gdpr.consent", granted);
        metaData.commit();
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREF_UNITY_ADS_GDPR_HAS_SET, true).apply();
    }
}
