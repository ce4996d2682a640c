// Stand-in for SafeDK's application hook (the real SDK is not served): records that it ran.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static Context appContext;

    public static void appClassOnCreateBefore(Context context) {
        appContext = context;
    }
}
