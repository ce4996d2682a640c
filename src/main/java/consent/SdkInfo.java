/*
 * Returns a fixed SDK version string whatever the format is; both initialization callbacks have
 * empty bodies.
 */
package consent;

import android.content.Context;

public abstract class SdkInfo {
    public static String getSdkVersion(AdFormat format) {
        return "OXSDK-Game-Android 1.1.4.1";
    }

    public static void onInitialized(AdFormat format, Context context, int mediationType) {
    }

    public static void onInitFailed(AdFormat format, Context context, String network) {
    }
}
