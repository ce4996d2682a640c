/*
 * Starts MainActivity under Robolectric at chosen screen sizes and checks what its startup leaves
 * behind: a bottom-aligned banner with a size-dependent margin, an initialized SDK core, the ads
 * app name, an activity-result helper and a working price query. Each test goes through start(),
 * which drives the activity to resumed and focused and then drains queued work. banner() then
 * finds the ad view among the frame layout's children. A third test opens a second MainActivity
 * that is not its task's root while a game runs. It checks that this activity sets nothing up, and
 * that only destroying the game clears the shared instance and kills the process.
 */
package com.teltano.blockudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.applovin.mediation.ads.MaxAdView;
import com.snebula.ads.AdsSdk;
import com.teltano.sugar.Sugar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import core.SdkCore;
import extension.ActivityExtension;
import support.SdkTestSupport;

/**
 * Starts the app in its host: the application and MainActivity, resumed and focused. Run alone
 * (mvn -B test -Dtest=GameStartTest) it prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Before
    public void reset() {
        // Runs before each test; AdsSdk.appName is a static that outlives a test, so it is nulled
        // here and the null check in the non-root test reflects only what that activity did.
        SdkTestSupport.reset();
        AdsSdk.appName = null;
    }

    /**
     * setup() runs create, start and resume; focus is given after it so anything the activity
     * defers until focus can run, and drain() then runs queued work before the activity is
     * returned.
     */
    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        SdkTestSupport.drain();
        return controller.get();
    }

    /**
     * Looks only at direct children of the frame layout and returns the first MaxAdView, or null
     * when none was added.
     */
    private MaxAdView banner(MainActivity activity) {
        FrameLayout frame = activity.getFrameLayout();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof MaxAdView) return (MaxAdView) frame.getChildAt(i);
        }
        return null;
    }

    /**
     * Prints depth first, indenting two more spaces per level; any view not VISIBLE, whether
     * INVISIBLE or GONE, is marked hidden.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void gameStartsWithAdsExtensionAndBilling() {
        // Qualifiers must be set before start() so the activity lays out for a 411 by 891 dp
        // screen.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        // The price must be in the billing catalogue before start so the bridge query at the end
        // has something to return.
        BillingClient.catalogue.put("coins_small", new SkuDetails("coins_small", "inapp", "$0.99", 990000, "USD"));
        MainActivity activity = start();

        MaxAdView banner = banner(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        System.out.println("On screen:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Banner: gravity bottom " + ((params.gravity & Gravity.BOTTOM) == Gravity.BOTTOM)
                + ", offset " + params.bottomMargin + " px, loaded " + activity.isAdLoaded());

        assertEquals(60, params.bottomMargin);
        // Stricter than the printed check: with FILL_VERTICAL, whose bits include BOTTOM's,
        // (gravity & BOTTOM) == BOTTOM still holds, but masking with VERTICAL_GRAVITY_MASK gives
        // FILL_VERTICAL and fails.
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(activity.isAdLoaded());
        assertTrue(SdkCore.getInstance().isInitialized());
        assertEquals("woodblock", AdsSdk.appName);
        // Request code 1 is where the startup's result handler is expected.
        assertTrue(activity.getResultHandler(1) instanceof ActivityExtension);
        assertEquals("$0.99", activity.queryBridge("coins_small"));
    }

    @Test
    public void bannerOffsetFollowsTheScreenRatio() {
        // At 400 by 800 dp the margin is expected to be 38 px; at 480 by 800 dp, a wider screen,
        // it is expected to be 0.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp");
        assertEquals(38, ((FrameLayout.LayoutParams) banner(start()).getLayoutParams()).bottomMargin);
        // Resets between the two starts so the second activity starts from fresh support state.
        SdkTestSupport.reset();
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        assertEquals(0, ((FrameLayout.LayoutParams) banner(start()).getLayoutParams()).bottomMargin);
    }

    @Test
    public void activityThatIsNotTaskRootSkipsSetupAndLeavesTheGame() {
        // A game is already running; reset() then clears the support state and app name so the
        // checks below reflect only the second activity.
        ActivityController<MainActivity> game = SdkTestSupport.startGame();
        reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup() so the task-root state already holds while the activity is created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        MainActivity activity = controller.setup().get();
        controller.windowFocusChanged(true);
        SdkTestSupport.drain();

        assertNull(banner(activity));
        assertFalse(SdkCore.getInstance().isInitialized());
        assertNull(AdsSdk.appName);
        assertNull(activity.getResultHandler(1));
        assertNull(activity.getPlatformHelper());
        // With no platform helper the purchase fails and the script is told the SKU failed with
        // code -1.
        activity.sendToScript("coins_small");
        SdkTestSupport.drain();
        assertEquals("pay coins_small false -1", Sugar.told.get(0));
        assertSame(game.get(), com.teltano.sugar.SugarActivity.instance);

        // Destroying the non-root activity leaves the game as the shared instance and the process
        // alive; only destroying the game clears both.
        controller.pause().stop().destroy();
        assertSame(game.get(), com.teltano.sugar.SugarActivity.instance);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        game.pause().stop().destroy();
        assertNull(com.teltano.sugar.SugarActivity.instance);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
