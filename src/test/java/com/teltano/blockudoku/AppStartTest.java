/*
 * Checks app start-up under Robolectric. The Application is the app's own class and is registered
 * both as the shared context holder and with DexBridge. Adjust is configured with the expected
 * token in the production environment. The test then sets up and pauses a bare Activity to show
 * that Adjust's resumed flag follows the activity lifecycle.
 */
package com.teltano.blockudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.safedk.android.internal.DexBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import common.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithSafeDkAndAdjust() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BlockDokuApp);
        assertSame(app, AppContextHolder.getContext());
        assertSame(app, DexBridge.appContext);
        assertEquals("YOUR_APP_TOKEN", Adjust.config.appToken);
        assertEquals("production", Adjust.config.environment);

        // setup() takes the activity through create, start and resume.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Adjust.resumed);
        activity.pause();
        assertFalse(Adjust.resumed);
    }
}
