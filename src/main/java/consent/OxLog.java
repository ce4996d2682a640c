/*
 * Writes to logcat under the single tag "OxAdSdk", but only while the static debugEnabled flag is
 * true; otherwise every call does nothing. Each message is prefixed with a mediation label from
 * SdkCore when the SDK is initialized and has a context. The tagged variants also put "[tag] " in
 * front.
 */
package consent;

import android.content.Context;
import android.util.Log;

import core.SdkCore;

/**
 * OxSDK 统一日志工具类
 * 功能：
 * 1. 支持 debug/info/warn/error 四个级别的日志输出
 * 2. 支持调用类名标签 [ClassName]
 * 3. 自动添加聚合平台标识 [Mediation: MAX/AdMob]
 * 4. 仅在 debugEnabled 为 true 时输出日志
 */
public abstract class OxLog {

    private static final String TAG = "OxAdSdk";
    /**
     * Defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean debugEnabled;

    /**
     * 获取聚合平台标识前缀
     */
    public static String getMediationPrefix() {
        SdkCore sdk = SdkCore.getInstance();
        if (!sdk.isInitialized()) {
            return "";
        }
        Context context = sdk.getContext();
        if (context == null) {
            return "";
        }
        int mediationType = sdk.getMediationType(context);
        // Mediation type 0 is labelled MAX and 1 AdMob; any other value adds no prefix. For
        // example, debugTagged("Ads", "loaded") with type 1 logs "[Ads] [Mediation: AdMob],
        // loaded".
        if (mediationType == 0) {
            return "[Mediation: MAX], ";
        } else if (mediationType == 1) {
            return "[Mediation: AdMob], ";
        }
        return "";
    }

    /**
     * 打印 debug 级别日志
     */
    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, getMediationPrefix() + message);
        }
    }

    /**
     * 打印 debug 级别日志（带调用类名）
     */
    public static void debugTagged(String tag, String message) {
        if (debugEnabled) {
            Log.d(TAG, "[" + tag + "] " + getMediationPrefix() + message);
        }
    }

    /**
     * 打印 error 级别日志
     */
    public static void error(String message) {
        if (debugEnabled) {
            Log.e(TAG, getMediationPrefix() + message);
        }
    }

    /**
     * 打印 error 级别日志（带调用类名）
     */
    public static void errorTagged(String tag, String message) {
        if (debugEnabled) {
            Log.e(TAG, "[" + tag + "] " + getMediationPrefix() + message);
        }
    }

    /**
     * 打印 info 级别日志
     */
    public static void info(String message) {
        if (debugEnabled) {
            Log.i(TAG, getMediationPrefix() + message);
        }
    }

    /**
     * 打印 warn 级别日志（带调用类名）
     */
    public static void warnTagged(String tag, String message) {
        if (debugEnabled) {
            Log.w(TAG, "[" + tag + "] " + getMediationPrefix() + message);
        }
    }

    /**
     * 打印 warn 级别日志
     */
    public static void warn(String message) {
        if (debugEnabled) {
            Log.w(TAG, getMediationPrefix() + message);
        }
    }
}
