// Stand-in for the com.snebula ads SDK (not served): records the initialisation.
package com.snebula.ads;

import android.app.Activity;

public class AdsSdk {
    public static String appName;

    public static void initialize(Activity activity, String name) {
        appName = name;
    }
}
