/*
 * These tests check that TargetingManager builds AppLovin targeting keywords from remote config,
 * Adjust attribution, the daily level, the deep-user flag, install age and lifetime value, and
 * that its state survives a restart. Before each test the SDK is started and the first install
 * time is set two days back, so the user is new under the default limit of seven days.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.remote;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    /**
     * Milliseconds per day. It is also used to turn a timestamp into a UTC day index.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = SdkTestSupport.context();

    @Before
    public void start() {
        SdkTestSupport.startSdk();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 2 * DAY;
    }

    private List<String> keywords() {
        return AppLovinSdk.getInstance(context).getTargetingData().getKeywords();
    }

    @Test
    public void refreshSendsKeywordsThatSurviveARestart() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "fb ads";
        attribution.campaign = "spring-1";
        Adjust.getDefaultInstance().attribution = attribution;
        remote("base_keywords", "puzzle");
        TargetingManager targeting = TargetingManager.getInstance();
        targeting.setDeepUser(true);
        targeting.refresh();

        // Keywords come in this order: base, channel, campaign, user group, depth, new user and
        // LTV. Spaces and hyphens in attribution values become underscores.
        assertEquals(Arrays.asList("puzzle", "channel:fb_ads", "campaign:spring_1", "UserGroup:Medium",
                "DepthUser:true", "is_new_user:true", "LTV:LTV_Low"), keywords());

        targeting.setDailyLevel(2);
        // Nulling the singleton and calling load simulates a restart. The stored daily level 2
        // turns the group from Medium into High, and the raw channel is kept.
        TargetingManager.instance = null;
        TargetingManager.getInstance().load(context);
        TargetingManager.getInstance().refresh();
        assertEquals("the same UTC day keeps the level", "UserGroup:High", keywords().get(3));
        assertEquals("fb ads", TargetingManager.getInstance().channel);

        // With install_campaign set, channel and campaign come out as google and play_summer
        // instead of the attribution. keyword_flags 3 keeps only base, channel and campaign.
        remote("install_campaign", "play_summer");
        remote("keyword_flags", 3);
        TargetingManager.getInstance().refresh();
        assertEquals(Arrays.asList("puzzle", "channel:google", "campaign:play_summer"), keywords());
    }

    @Test
    public void dailyLevelResetsOnANewUtcDay() {
        TargetingManager targeting = TargetingManager.getInstance();
        // The first check on empty storage reports a reset. A second check on the same day does
        // not, and the level stays 1.
        assertTrue(targeting.checkDailyReset(context));
        targeting.setDailyLevel(1);
        assertFalse(targeting.checkDailyReset(context));
        assertEquals(1, targeting.dailyLevel);
        // The timestamp is stored as a day index (milliseconds divided by DAY), so today's index
        // minus one stands for yesterday. The next check then resets the level to 0.
        context.getSharedPreferences("OxSDK_keywords_and_user_properties", 0).edit()
                .putLong("last_load_timestamp", System.currentTimeMillis() / DAY - 1).apply();
        assertTrue(targeting.checkDailyReset(context));
        assertEquals(0, targeting.dailyLevel);
    }

    @Test
    public void onlyMediationZeroIsTargeted() {
        // With mediation type 1, refresh sends no keywords.
        MediationPrefs.setMediationType(context, 1);
        TargetingManager.getInstance().refresh();
        assertTrue(keywords().isEmpty());
    }

    @Test
    public void keywordRules() {
        TargetingManager targeting = TargetingManager.getInstance();
        assertEquals("fb_ads_2", targeting.sanitize("fb ads-2"));
        assertNull(targeting.sanitize(null));

        // Flags 16 keep only the LTV keyword. With the defaults, a total of 3.0 is Medium and 5.0
        // is High. Raising medium to 6.0 puts it above high, and no LTV keyword is sent.
        remote("keyword_flags", 16);
        LtvTracker.addLtv(3.0);
        targeting.applyKeywords(context, false);
        assertEquals(Arrays.asList("LTV:LTV_Medium"), keywords());
        LtvTracker.addLtv(2.0);
        targeting.applyKeywords(context, false);
        assertEquals(Arrays.asList("LTV:LTV_High"), keywords());
        remote("medium_ltv", 6.0);
        targeting.applyKeywords(context, false);
        assertTrue("misordered thresholds leave LTV out", keywords().isEmpty());

        assertTrue(targeting.isNewUser());
        // The install was two days ago, so a one-day limit makes the user no longer new.
        remote("new_user_max_days", 1);
        assertFalse(targeting.isNewUser());
    }
}
