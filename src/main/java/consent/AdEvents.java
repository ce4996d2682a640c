/*
 * Builds analytics bundles for each stage of an ad's life and routes them through repeated posts
 * to the background handler. Each report method starts from createBaseBundle, which adds app
 * version and network fields, then adds its own optional keys and calls trackEvent. trackEvent
 * filters by event name and KeywordConfig's event level. dispatchEvent then drops blocked formats,
 * logs through Analytics, bumps LTV counters in SharedPreferences and notifies OxSdkMain. The
 * network helpers fold VPN and cellular checks into one number, and getEventFrequency reads back
 * the counters that incrementEventCount writes.
 */
package consent;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import config.KeywordConfig;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import core.SdkCore;

public abstract class AdEvents {
    /**
     * The keyword lookups also run on the background handler, so Channel and Campaign hold
     * TargetingManager's values when the runnable runs, not when this is called. A null keyword
     * leaves its key out.
     */
    public static void reportAdRequest(final String adFormat, final String adUnitId, final String placement) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                String channelKeyword = TargetingManager.getInstance().getChannelKeyword();
                if (channelKeyword != null) {
                    bundle.putString("Channel", channelKeyword);
                }
                String campaignKeyword = TargetingManager.getInstance().getCampaignKeyword();
                if (campaignKeyword != null) {
                    bundle.putString("Campaign", campaignKeyword);
                }
                AdEvents.trackEvent("Ad_Request", bundle);
            }
        });
    }

    /**
     * Unlike most report methods, this builds the bundle on the calling thread. A negative
     * networkResponses or latencyMillis leaves its key out, while LoadedDuration and Revenue are
     * always set.
     */
    public static void reportAdLoaded(String adFormat, String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
        Bundle bundle = createBaseBundle(adFormat, adUnitId, placement);
        bundle.putLong("LoadedDuration", loadedDuration);
        if (size != null) {
            bundle.putString("Size", size);
        }
        if (networkName != null) {
            bundle.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            bundle.putString("WaterfallName", waterfallName);
        }
        if (networkResponses >= 0) {
            bundle.putInt("NetworkResponses", networkResponses);
        }
        if (latencyMillis >= 0) {
            bundle.putLong("LatencyMillis", latencyMillis);
        }
        if (creativeId != null) {
            bundle.putString("CreativeId", creativeId);
        }
        bundle.putDouble("Revenue", revenue);
        trackEvent("Ad_Loaded", bundle);
    }

    public static void reportAdLoadedAsync(String adFormat, String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
        // Posts an AdLoadedRunnable carrying every argument, so the work runs on the background
        // handler rather than on the caller's thread.
        ThreadHandlers.getInstance().getBackgroundHandler().post(new AdLoadedRunnable(adFormat, adUnitId, placement, loadedDuration, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue));
    }

    public static void reportAdFailed(final String adFormat, final String adUnitId, final String placement, final String error, final long failedDuration) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                // A null error leaves the Error key out; otherwise truncateError keeps the first
                // 99 characters.
                if (error != null) {
                    bundle.putString("Error", AdEvents.truncateError(error));
                }
                bundle.putLong("FailedDuration", failedDuration);
                AdEvents.trackEvent("Ad_Failed", bundle);
            }
        });
    }

    /**
     * Limitation is only added when non-null; no size, network or revenue fields are sent at this
     * stage.
     */
    public static void reportAdShow(final String adFormat, final String adUnitId, final String placement, final String limitation) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (limitation != null) {
                    bundle.putString("Limitation", limitation);
                }
                AdEvents.trackEvent("Ad_Show", bundle);
            }
        });
    }

    public static void reportAdShowing(final String adFormat, final String adUnitId, final String placement, final String networkName, final String creativeId) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (networkName != null) {
                    bundle.putString("NetworkName", networkName);
                }
                if (creativeId != null) {
                    bundle.putString("CreativeId", creativeId);
                }
                AdEvents.trackEvent("Ad_Showing", bundle);
            }
        });
    }

    /**
     * Uses the same optional-field rules as reportAdLoaded but has no LoadedDuration. A negative
     * networkResponses or latencyMillis is omitted, and Revenue is always written.
     */
    public static void reportAdImpression(final String adFormat, final String adUnitId, final String placement, final String size, final String networkName, final String waterfallName, final int networkResponses, final long latencyMillis, final String creativeId, final double revenue) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (size != null) {
                    bundle.putString("Size", size);
                }
                if (networkName != null) {
                    bundle.putString("NetworkName", networkName);
                }
                if (waterfallName != null) {
                    bundle.putString("WaterfallName", waterfallName);
                }
                if (networkResponses >= 0) {
                    bundle.putInt("NetworkResponses", networkResponses);
                }
                if (latencyMillis >= 0) {
                    bundle.putLong("LatencyMillis", latencyMillis);
                }
                if (creativeId != null) {
                    bundle.putString("CreativeId", creativeId);
                }
                bundle.putDouble("Revenue", revenue);
                AdEvents.trackEvent("Ad_Impression", bundle);
            }
        });
    }

    /**
     * Has no latency parameter. Size, network, waterfall and creative fields are written only when
     * non-null, and networkResponses only when it is zero or more.
     */
    public static void reportAdClicked(final String adFormat, final String adUnitId, final String placement, final String size, final String networkName, final String waterfallName, final int networkResponses, final String creativeId, final double revenue) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (size != null) {
                    bundle.putString("Size", size);
                }
                if (networkName != null) {
                    bundle.putString("NetworkName", networkName);
                }
                if (waterfallName != null) {
                    bundle.putString("WaterfallName", waterfallName);
                }
                if (networkResponses >= 0) {
                    bundle.putInt("NetworkResponses", networkResponses);
                }
                if (creativeId != null) {
                    bundle.putString("CreativeId", creativeId);
                }
                bundle.putDouble("Revenue", revenue);
                AdEvents.trackEvent("Ad_Click", bundle);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread; reportAdClosedAsync posts the same work to the
     * background handler. ShowingDuration is stored as a double converted from the long argument.
     */
    public static void reportAdClosed(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration) {
        final Bundle bundle = createBaseBundle(adFormat, adUnitId, placement);
        if (size != null) {
            bundle.putString("Size", size);
        }
        if (networkName != null) {
            bundle.putString("NetworkName", networkName);
        }
        if (waterfallName != null) {
            bundle.putString("WaterfallName", waterfallName);
        }
        if (networkResponses >= 0) {
            bundle.putInt("NetworkResponses", networkResponses);
        }
        if (latencyMillis >= 0) {
            bundle.putLong("LatencyMillis", latencyMillis);
        }
        if (creativeId != null) {
            bundle.putString("CreativeId", creativeId);
        }
        bundle.putDouble("Revenue", revenue);
        bundle.putDouble("ShowingDuration", showingDuration);
        trackEvent("Ad_Close", bundle);
    }

    public static void reportAdClosedAsync(String adFormat, String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new AdClosedRunnable(adFormat, adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration));
    }

    /**
     * Uses the same optional-field rules as reportAdClicked; Revenue is always written, even when
     * it is zero.
     */
    public static void reportAdGottenCredit(final String adFormat, final String adUnitId, final String placement, final String size, final String networkName, final String waterfallName, final int networkResponses, final String creativeId, final double revenue) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (size != null) {
                    bundle.putString("Size", size);
                }
                if (networkName != null) {
                    bundle.putString("NetworkName", networkName);
                }
                if (waterfallName != null) {
                    bundle.putString("WaterfallName", waterfallName);
                }
                if (networkResponses >= 0) {
                    bundle.putInt("NetworkResponses", networkResponses);
                }
                if (creativeId != null) {
                    bundle.putString("CreativeId", creativeId);
                }
                bundle.putDouble("Revenue", revenue);
                AdEvents.trackEvent("Ad_GottenCredit", bundle);
            }
        });
    }

    public static void reportMemoryLimited(final String adFormat, final String adUnitId, final String placement) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                // The smaller of app and device free memory is reported, and the limit type is
                // device only when device memory is strictly lower. For example, app 200 and
                // device 150 give FreeMemory 150 and device_memory_limit, while a tie gives
                // app_memory_limit.
                long appMemory = AppInfoUtils.getAppAvailableMemory();
                long deviceMemory = AppInfoUtils.getDeviceAvailableMemory();
                long freeMemory = Math.min(appMemory, deviceMemory);
                String limitType = "app";
                if (deviceMemory < appMemory) {
                    limitType = "device";
                }
                bundle.putLong("FreeMemory", freeMemory);
                bundle.putString("MemoryLimitType", limitType + "_memory_limit");
                AdEvents.trackEvent("Ad_Memory_Limited", bundle);
                // This error log line is written right after trackEvent returns, and trackEvent
                // only queues another runnable.
                OxLog.error("Memory limit reached!\nadFormat:" + adFormat + "\nadUnitId:" + adUnitId + "\nplacement:" + placement + "\nfreeMemory" + freeMemory);
            }
        });
    }

    /**
     * Combines the show-stage optional fields with an error cut to 99 characters; FailedDuration
     * is always set.
     */
    public static void reportShowFailed(final String adFormat, final String adUnitId, final String placement, final String size, final String networkName, final String waterfallName, final int networkResponses, final String creativeId, final String error, final long failedDuration) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = AdEvents.createBaseBundle(adFormat, adUnitId, placement);
                if (size != null) {
                    bundle.putString("Size", size);
                }
                if (networkName != null) {
                    bundle.putString("NetworkName", networkName);
                }
                if (waterfallName != null) {
                    bundle.putString("WaterfallName", waterfallName);
                }
                if (networkResponses >= 0) {
                    bundle.putInt("NetworkResponses", networkResponses);
                }
                if (creativeId != null) {
                    bundle.putString("CreativeId", creativeId);
                }
                if (error != null) {
                    bundle.putString("Error", AdEvents.truncateError(error));
                }
                bundle.putLong("FailedDuration", failedDuration);
                AdEvents.trackEvent("Ad_Show_Failed", bundle);
            }
        });
    }

    public static boolean isWifiConnected(Context context) {
        // Only the active network is checked, so Wi-Fi that is connected but not active counts as
        // false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when the package manager cannot find this package, so the Version key in
     * bundles can hold null.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Looks for the format under three key spellings, AdFormat, ad_format and adformat, and takes
     * the first non-empty one. Matching ignores case: banner asks KeywordConfig about 1, mrec
     * about 2, interstitial about 4 and rewarded about 8. A null bundle, a missing format or any
     * other format such as native is never blocked.
     */
    public static boolean isFormatBlocked(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        String format = bundle.getString("AdFormat");
        if (TextUtils.isEmpty(format)) {
            format = bundle.getString("ad_format");
        }
        if (TextUtils.isEmpty(format)) {
            format = bundle.getString("adformat");
        }
        if (TextUtils.isEmpty(format)) {
            return false;
        }
        if ("banner".equalsIgnoreCase(format)) {
            return KeywordConfig.isFormatDisabled(1);
        }
        if ("mrec".equalsIgnoreCase(format)) {
            return KeywordConfig.isFormatDisabled(2);
        }
        if ("interstitial".equalsIgnoreCase(format)) {
            return KeywordConfig.isFormatDisabled(4);
        }
        return "rewarded".equalsIgnoreCase(format) && KeywordConfig.isFormatDisabled(8);
    }

    public static boolean isVpnActive(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork();
            NetworkCapabilities networkCapabilities = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                // When capabilities are available this answer is final and the interface scan is
                // skipped.
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        // Reached on older API levels or when capabilities are null; it reports a VPN only if an
        // interface named tun0 is up. Any exception while listing interfaces leaves the list
        // empty, so the answer is false.
        List<String> upInterfaces = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    upInterfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception ignored) {
        }
        return upInterfaces.contains("tun0");
    }

    /**
     * Adds 10 when a VPN is active, so in getNetworkCategory the tens digit carries the VPN flag
     * and the units digit the connection kind.
     */
    public static int getVpnScore(Context context) {
        return isVpnActive(context) ? 10 : 0;
    }

    /**
     * Returns 0 when offline, 5 on Wi-Fi, 1 to 4 for the cellular families in the switch, and 6
     * when READ_PHONE_STATE is not granted or the network type is not listed. The permission is
     * checked before TelephonyManager is queried, so without it no query is made.
     */
    public static int getCellularGeneration(Context context) {
        if (getConnectionState(context) == 0) {
            return 0;
        }
        if (isWifiConnected(context)) {
            return 5;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 6;
        }
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            default:
                return 6;
        }
    }

    /**
     * Adds the VPN score to the cellular generation, giving a range of 0 to 16. For example, LTE
     * behind a VPN gives 10 + 3 = 13, and plain Wi-Fi gives 0 + 5 = 5.
     */
    public static int getNetworkCategory(Context context) {
        return getVpnScore(context) + getCellularGeneration(context);
    }

    /**
     * Gives 1 when an active network reports connected, otherwise 0; getCellularGeneration treats
     * that 0 as offline.
     */
    public static int getConnectionState(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? 0 : 1;
    }

    /**
     * AdFormat and AdUnitId are always put, even when null, and isFormatBlocked reads AdFormat
     * later. Version, NetworkType and NetworkState are added only once SdkCore has a context.
     */
    public static Bundle createBaseBundle(String adFormat, String adUnitId, String placement) {
        Bundle bundle = new Bundle();
        bundle.putString("AdFormat", adFormat);
        bundle.putString("AdUnitId", adUnitId);
        if (placement != null) {
            bundle.putString("Placement", placement);
        }
        Context context = SdkCore.getInstance().getContext();
        if (context != null) {
            bundle.putString("Version", getAppVersion(context));
            bundle.putInt("NetworkType", getNetworkCategory(context));
            bundle.putInt("NetworkState", getConnectionState(context));
        }
        return bundle;
    }

    /**
     * Sends an SDK state event straight to Analytics. It skips trackEvent's level filter and
     * dispatchEvent's format check, counters and OxSdkMain notice. A non-null bundle is written
     * into directly, so the caller's bundle gains the added keys.
     */
    public static void logSdkState(final String eventName, final Bundle bundle) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle eventBundle = bundle == null ? new Bundle() : bundle;
                Context context = SdkCore.getInstance().getContext();
                if (context != null) {
                    eventBundle.putString("Version", AdEvents.getAppVersion(context));
                    eventBundle.putInt("NetworkType", AdEvents.getNetworkCategory(context));
                    eventBundle.putInt("NetworkState", AdEvents.getConnectionState(context));
                    eventBundle.putBoolean("IsSdkReady", SdkCore.getInstance().isSdkReady());
                    eventBundle.putInt("Mediation", SdkCore.getInstance().getMediationType(context));
                }
                Analytics.logEvent(eventName, eventBundle);
            }
        });
    }

    /**
     * Last hop of the event path, run on the background handler. A blocked ad format stops the
     * event before anything is logged; otherwise it is logged, counted and passed to OxSdkMain, in
     * that order.
     */
    public static void dispatchEvent(final String eventName, final Bundle bundle) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AdEvents.isFormatBlocked(bundle)) {
                    return;
                }
                Analytics.logEvent(eventName, bundle);
                AdEvents.incrementEventCount(eventName);
                OxSdkMain.onEventTracked(eventName, bundle);
            }
        });
    }

    /**
     * Only the six AdLTV names are counted; other names, or a missing context, return without
     * writing. Each name has its own key, frequency_of plus the name, in the
     * OxSDK_events_frequency file, and getEventFrequency must read it with the same spelling.
     */
    public static void incrementEventCount(String eventName) {
        if (AdEventNames.ltvEvents.contains(eventName)) {
            Context context = SdkCore.getInstance().getContext();
            if (context == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("OxSDK_events_frequency", Context.MODE_PRIVATE);
            String key = "frequency_of" + eventName;
            int count = sharedPreferences.getInt(key, 0);
            // Wraps before adding so the count cannot overflow: a stored Integer.MAX_VALUE is
            // reset to 0 and saved as 1.
            if (count == Integer.MAX_VALUE) {
                count = 0;
            }
            sharedPreferences.edit().putInt(key, count + 1).apply();
        }
    }

    /**
     * Routes by name before level. Ad_Impression_Revenue also goes to Analytics.logRevenue when
     * revenue logging is on, and every revenue name is dispatched whatever the level. For other
     * names the level picks which lists are checked: level 1 lets Ad_Click through but drops
     * consent events, level 2 passes both, and level 0 drops everything.
     */
    public static void trackEvent(final String eventName, final Bundle bundle) {
        ThreadHandlers.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                if (SdkCore.getInstance().isRevenueLoggingEnabled() && eventName.equals("Ad_Impression_Revenue")) {
                    Analytics.logRevenue(bundle);
                }
                if (AdEventNames.isRevenueEvent(eventName)) {
                    // Each step posts again to the background handler, so a report call reaches
                    // Analytics only after up to three queued hops.
                    AdEvents.dispatchEvent(eventName, bundle);
                    return;
                }
                // Levels are cumulative. Tier 3 maps to an empty list, so level 3 or higher passes
                // the same names as level 2.
                int eventLevel = KeywordConfig.getEventLevel();
                if (eventLevel == 0) {
                    return;
                }
                if (eventLevel >= 1) {
                    List<String> list = AdEventNames.eventsByTier.get(1);
                    if (list != null && list.contains(eventName)) {
                        AdEvents.dispatchEvent(eventName, bundle);
                        return;
                    }
                }
                if (eventLevel >= 2) {
                    List<String> list2 = AdEventNames.eventsByTier.get(2);
                    if (list2 != null && list2.contains(eventName)) {
                        AdEvents.dispatchEvent(eventName, bundle);
                        return;
                    }
                }
                if (eventLevel >= 3) {
                    List<String> list3 = AdEventNames.eventsByTier.get(3);
                    if (list3 != null && list3.contains(eventName)) {
                        AdEvents.dispatchEvent(eventName, bundle);
                    }
                }
            }
        });
    }

    /**
     * Reads the counter that incrementEventCount writes for the given tier's LTV event; for
     * example, tier 2 reads frequency_ofAdLTV_OneDay_Top20Percent. Returns -1 for a tier outside 1
     * to 6 or a missing context, and 0 for an event that has never been counted.
     */
    public static int getEventFrequency(int tier) {
        String ltvEventName = AdEventNames.getLtvEventName(tier);
        if (TextUtils.isEmpty(ltvEventName) || !AdEventNames.ltvEvents.contains(ltvEventName)) {
            OxLog.error("Frequency of event " + ltvEventName + " is not counted.");
            return -1;
        }
        Context context = SdkCore.getInstance().getContext();
        if (context == null) {
            OxLog.error("Failed to get context.");
            return -1;
        }
        return context.getSharedPreferences("OxSDK_events_frequency", Context.MODE_PRIVATE).getInt("frequency_of" + ltvEventName, 0);
    }

    /**
     * Keeps at most the first 99 characters, so a 150-character message becomes 99. Null and
     * shorter strings are returned unchanged.
     */
    public static String truncateError(String error) {
        return (error == null || error.length() <= 99) ? error : error.substring(0, 99);
    }
}
