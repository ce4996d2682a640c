package consent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import core.SdkCore;

public abstract class AppInfoUtils {
    private static final long MB = 1024 * 1024;

    /** The manifest meta-data value for the key, or null when there is none. */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app name given in the manifest meta-data "custom_app_name", or null. */
    public static String getCustomAppName(Context context) {
        return ApsAdHelper.getMetaDataString(context, "custom_app_name");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Memory the app's heap can still take, in MB. */
    public static long getAppAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / MB;
    }

    /** The device's available memory in MB; Long.MAX_VALUE while the SDK has no context. */
    public static long getDeviceAvailableMemory() {
        Context context = SdkCore.getInstance().getContext();
        if (context == null) return Long.MAX_VALUE;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem / MB;
    }
}
