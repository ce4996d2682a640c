// Stand-in for SafeDK's touch detection (the real SDK is not served): counts reported touches.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static int touches;

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        touches++;
    }
}
