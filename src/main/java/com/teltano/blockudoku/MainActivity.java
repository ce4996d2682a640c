/*
 * Main game activity that sets up the ad controller, the activity extension and the billing bridge
 * when it starts. The bottom banner offset comes from the screen's height-to-width ratio. Every
 * touch is reported to a detection utility before normal dispatch.
 */
package com.teltano.blockudoku;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.classic.wood.block.puzzle.games.R;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.snebula.ads.AdsSdk;

import base.BaseGameActivity;

import billing.GooglePayManager;

import java.util.HashMap;

public class MainActivity extends BaseGameActivity
{
    /**
     * Picks the bottom banner offset from the screen aspect ratio. For example, 1080x2400 gives
     * about 2.22, so 60. 720x1440 gives exactly 2.0, which is not above 2.0, so 38. 1080x1920
     * gives about 1.7778, which is below 1.7786666, so 0.
     */
    private int getAdBannerOffset() {
        // 取得螢幕高寬
        DisplayMetrics orig = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(orig);
        float ratio = (float)orig.heightPixels / orig.widthPixels;
        if( ratio>2.0f ) {
            return 60;
        } else if( ratio>1.7786666f ) {
            return 38;
        } else {
            return 0;
        }
    }

    private void initAds() {
        // Maps ad slot keys to unit ids for the ad config. The keys are the names the config
        // reads.
        HashMap<String, String> data = new HashMap<String, String>() {{
            put("openAd", "YOUR_ADMOB_OPEN_AD_UNIT_ID");
            put("max_banner", "YOUR_MAX_BANNER_UNIT_ID");
            put("max_interstitial", "YOUR_MAX_INTERSTITIAL_UNIT_ID");
            put("max_reward", "YOUR_MAX_REWARD_UNIT_ID");

            put("max_open_inter", "YOUR_MAX_OPEN_INTER_UNIT_ID");

            put("admob_banner", "YOUR_ADMOB_BANNER_UNIT_ID");
            put("admob_interstitial", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            put("admob_reward", "YOUR_ADMOB_REWARD_UNIT_ID");
        }};
        framework.AdConfig config = new framework.AdConfig(data);


        // The offset has to be set on the config before the controller is built from it.
        config.setOffset("bottom", getAdBannerOffset());
        setAdController( new com.teltano.ad.AdController(this, config) );
        AdsSdk.initialize(this, "woodblock");
    }

    @Override
    public String getWebClientId() {
        return getString(R.string.default_web_client_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it returns after the parent setup. Ads,
        // the extension and the billing bridge are then never set up for this instance.
        if( !isTaskRoot() ) {
            return;
        }
        initAds();
        setExtension(1, new extension.ActivityExtension(this));
        nativeBridge = new GooglePayManager(
                this,
                "https://game-site.example",
                "https://attribution.example/adjust/adjust",
                new HashMap<String, String>(){{
                }});
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the event first, then returns whatever normal dispatch returns, so touch
        // handling is unchanged.
        DetectTouchUtils.activityOnTouch("org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
