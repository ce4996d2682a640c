/*
 * Stores the selected mediation type as an int in the private preferences file
 * "OxSDK_switchMediation". When nothing has been stored yet, reads fall back to the default from
 * SdkCore.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

import core.SdkCore;

public abstract class MediationPrefs {

    /**
     * Stores the mediation type.
     */
    public static void setMediationType(Context context, int content) {
        putPrefInt(context, "mediationTypeKey", content);
    }

    /**
     * Returns the type of mediation management options
     */
    public static int getMediationType(Context context) {
        return getPrefInt(context, "mediationTypeKey", SdkCore.getInstance().getDefaultMediationType());
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        // Every key in this class shares this one preferences file.
        return context.getSharedPreferences("OxSDK_switchMediation", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int content) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "OxSDK_switchMediation", Context.MODE_PRIVATE).edit();
        editor.putInt(key, content);
        // apply writes to disk asynchronously, but a read right after sees the new value in
        // memory.
        editor.apply();
    }
}
