// Stand-in for Amazon Publisher Services' registration (not served): keeps the app id and the
// settings it is given; registered once an app id is given.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    public static DTBAdNetworkInfo adNetworkInfo;
    public static String[] mraidVersions;
    public static MRAIDPolicy mraidPolicy;
    public final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        instance = new AdRegistration(appId);
        return instance;
    }

    public static synchronized AdRegistration getInstance() {
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
