/*
 * Runs the game's three MAX ad formats behind the AdProvider calls. The constructor builds the
 * banner, interstitial and rewarded adapter, attaches the banner to the activity's frame, and
 * holds back every first load until the SDK core is initialised. Listener callbacks pass results
 * through report, which remembers the last event for getAdStatus and forwards it to the activity's
 * handleAdEvent. The interstitial and rewarded ad start a new load after each close, and the
 * interstitial also after each failed show. The lifecycle calls only start or stop the banner's
 * auto-refresh, or destroy ads.
 */
package com.teltano.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.teltano.sugar.SugarActivity;

import ads.rewarded.RewardData;
import ads.rewarded.RewardedAdAdapter;
import ads.rewarded.RewardedAdListener;
import consent.AdEvents;
import consent.AdListenerAdapter;
import consent.AdUtils;
import consent.AppInfoUtils;
import consent.RevenueReporter;
import core.SdkCore;
import framework.AdConfig;

/**
 * The game's MAX ads: a banner at the bottom of the game's frame, an interstitial and a rewarded
 * ad. The ad SDK is started here; the ads load once it is initialised.
 */
public class AdController implements AdProvider {
    private final SugarActivity activity;
    private final MaxAdView banner;
    private final MaxInterstitialAd interstitial;
    private final RewardedAdAdapter rewarded;
    /**
     * Set only by the banner's onAdLoaded and cleared only by removeAd; a later failed reload
     * leaves it true.
     */
    private boolean bannerLoaded;
    /**
     * The last event passed to report; it stays AD_EVENT_NONE until the first interstitial or
     * rewarded result.
     */
    private int adStatus = AD_EVENT_NONE;

    public AdController(Activity activity, AdConfig config) {
        // The cast requires a SugarActivity; any other Activity throws ClassCastException before
        // anything is built.
        this.activity = (SugarActivity) activity;
        // The SDK core is started before the ads are built, because their test mode is read from
        // it below and their loads wait on it.
        SdkCore.getInstance().initialize(activity);

        banner = new MaxAdView(config.getUnitId("max_banner"), activity);
        // Full width, 50 dp high and pinned bottom-centre; the config's "bottom" offset becomes
        // the bottom margin that lifts the banner off the frame's edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = config.getOffset("bottom");
        banner.setListener(new BannerListener());
        // Each paid banner impression goes to RevenueReporter with no extra data; the interstitial
        // below does the same.
        banner.setRevenueListener(ad -> RevenueReporter.reportRevenue(ad, null));
        AdUtils.setTestMode(banner, SdkCore.getInstance().isTestMode());
        this.activity.getFrameLayout().addView(banner, params);

        interstitial = new MaxInterstitialAd(config.getUnitId("max_interstitial"), activity);
        interstitial.setListener(new InterstitialListener());
        interstitial.setRevenueListener(ad -> RevenueReporter.reportRevenue(ad, null));
        AdUtils.setTestMode(interstitial, SdkCore.getInstance().isTestMode());

        rewarded = new RewardedAdAdapter(activity, config.getUnitId("max_reward"));
        // The rewarded ad's callbacks come back through RewardedListener, which reports each one
        // to the game.
        rewarded.listener = new RewardedListener();

        // Until this runs, nothing is loaded, so an interstitial or rewarded showAd in the
        // meantime ends in AD_EVENT_FAILED.
        SdkCore.getInstance().runWhenInitialized(activity, () -> {
            banner.loadAd();
            interstitial.loadAd();
            rewarded.loadAd(null);
        });
    }

    private void report(int event) {
        // The event is stored before it is forwarded, so getAdStatus already answers with it while
        // the activity handles it.
        adStatus = event;
        activity.handleAdEvent(event);
    }

    @Override
    public boolean isAdReady(int type) {
        switch (type) {
            case AD_BANNER:
                // For the banner this reads the loaded flag rather than asking the SDK.
                return bannerLoaded;
            case AD_INTERSTITIAL:
                return interstitial.isReady();
            case AD_REWARDED:
                return rewarded.isAdReady();
            default:
                return false;
        }
    }

    @Override
    public void showAd(int type) {
        switch (type) {
            case AD_BANNER:
                // Undoes closeAd's hiding and resumes refresh, even if no banner has loaded yet.
                banner.setVisibility(View.VISIBLE);
                banner.startAutoRefresh();
                break;
            case AD_INTERSTITIAL:
                if (interstitial.isReady()) {
                    interstitial.showAd(activity);
                } else {
                    // An unready interstitial fails at once, with no show attempt and no new load.
                    report(AD_EVENT_FAILED);
                }
                break;
            case AD_REWARDED:
                // With the network up, a show of an unready ad stops at "Ad Not Ready" and calls
                // no listener; other failures reach the game through onAdDisplayFailed.
                boolean notReady = AppInfoUtils.isNetworkAvailable(activity) && !rewarded.isAdReady();
                rewarded.show();
                // notReady is taken before show is called, so the failure reflects the state when
                // the game asked.
                if (notReady) report(AD_EVENT_FAILED);
                break;
            default:
                break;
        }
    }

    @Override
    public String getAdInfo() {
        // For example "banner:true,interstitial:false,rewarded:true".
        return "banner:" + bannerLoaded + ",interstitial:" + interstitial.isReady() + ",rewarded:" + rewarded.isAdReady();
    }

    @Override
    public void closeAd() {
        // Hides the banner but leaves auto-refresh running.
        banner.setVisibility(View.GONE);
    }

    @Override
    public void removeAd() {
        // Detaches the banner from any parent before destroying it, and clears the flag so that
        // isAdReady(AD_BANNER) and isAdLoaded answer false.
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) parent.removeView(banner);
        banner.destroy();
        bannerLoaded = false;
    }

    @Override
    public void refreshAd() {
        banner.loadAd();
    }

    @Override
    public boolean isAdLoaded() {
        return bannerLoaded;
    }

    @Override
    public void stopAds() {
        banner.stopAutoRefresh();
    }

    @Override
    public void startAds() {
        banner.startAutoRefresh();
    }

    @Override
    public void resetAds() {
        // Reloads the two full-screen formats only; the banner is left as it is.
        interstitial.loadAd();
        rewarded.loadAd(null);
    }

    @Override
    public int getAdStatus(Activity activity) {
        // The activity argument is ignored, and the answer is this controller's last reported
        // event.
        return adStatus;
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        banner.startAutoRefresh();
    }

    @Override
    public void onPause(Activity activity) {
        banner.stopAutoRefresh();
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Destroys the banner and interstitial; the rewarded adapter gets no call here.
        banner.destroy();
        interstitial.destroy();
    }

    @Override
    public void onSystemUiShown() {
    }

    @Override
    public void onSystemUiHidden() {
    }

    /** MAX callbacks that the game does not need. */
    private abstract static class QuietListener implements MaxAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }
    }

    /**
     * Only a successful load matters for the banner; expanding and collapsing are ignored.
     */
    private class BannerListener extends QuietListener implements MaxAdViewAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            bannerLoaded = true;
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }

    private class InterstitialListener extends QuietListener {
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // The game hears of the failure first, and a fresh interstitial is then requested.
            report(AD_EVENT_FAILED);
            interstitial.loadAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Closing is the only success result the interstitial gives the game; the next one is
            // requested right after.
            report(AD_EVENT_CLOSED);
            interstitial.loadAd();
        }
    }

    /**
     * Reports each rewarded callback to AdEvents.
     */
    private class RewardedListener extends AdListenerAdapter implements RewardedAdListener {
        @Override
        public void onAdLoaded(String adUnitId, String placement, long loadedDuration, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
            AdEvents.reportAdLoaded("rewarded", adUnitId, placement, loadedDuration, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String error, String placement, long failedDuration) {
            AdEvents.reportAdFailed("rewarded", adUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
            AdEvents.reportAdImpression("rewarded", adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(String adUnitId, String error, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, long failedDuration) {
            AdEvents.reportShowFailed("rewarded", adUnitId, placement, size, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
            // As well as the AdEvents report, a failed show tells the game, alongside the
            // not-ready check in showAd.
            report(AD_EVENT_FAILED);
        }

        @Override
        public void onAdClicked(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue) {
            AdEvents.reportAdClicked("rewarded", adUnitId, placement, size, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdHidden(String adUnitId, String placement, String size, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue, long showingDuration) {
            AdEvents.reportAdClosed("rewarded", adUnitId, placement, size, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
            report(AD_EVENT_CLOSED);
            // Each hidden rewarded ad is followed by exactly one new load request.
            rewarded.loadAd(null);
        }

        @Override
        public void onAdRewarded(RewardData reward, String adUnitId, String placement, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue) {
            // The size is sent as null, and the reward's label and amount reach neither AdEvents
            // nor the game, which learns only AD_EVENT_REWARDED.
            AdEvents.reportAdGottenCredit("rewarded", adUnitId, placement, null, networkName, waterfallName, networkResponses, creativeId, revenue);
            report(AD_EVENT_REWARDED);
        }

        @Override
        public void onRewardedStarted() {
        }

        @Override
        public void onRewardedCompleted() {
        }
    }
}
