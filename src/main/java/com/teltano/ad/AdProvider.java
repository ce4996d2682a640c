package com.teltano.ad;

import android.app.Activity;

/**
 * The ads the game activity serves: shows by type, the banner's state, and the activity's
 * lifecycle.
 */
public interface AdProvider {
    int AD_BANNER = 0;
    int AD_INTERSTITIAL = 1;
    int AD_REWARDED = 2;

    /** Ad results the game is told (handleAdEvent), and getAdStatus's answers; 0 is none yet. */
    int AD_EVENT_NONE = 0;
    int AD_EVENT_REWARDED = 1;
    int AD_EVENT_CLOSED = 2;
    int AD_EVENT_FAILED = 3;

    boolean isAdReady(int type);

    void showAd(int type);

    String getAdInfo();

    void closeAd();

    void removeAd();

    void refreshAd();

    boolean isAdLoaded();

    void stopAds();

    void startAds();

    void resetAds();

    int getAdStatus(Activity activity);

    void onBackPressed(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onSystemUiShown();

    void onSystemUiHidden();
}
