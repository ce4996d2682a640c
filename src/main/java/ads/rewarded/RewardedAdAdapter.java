/*
 * Drives one AppLovin MAX rewarded ad unit: it loads the ad, passes each MAX callback on to the
 * inherited listener with waterfall details, and shows the ad after a set of checks. The first
 * loadAd call creates or reuses the MaxRewardedAd and installs its listener and revenue listener.
 * If an Amazon rewarded slot exists, that first MAX load waits for an Amazon video bid; later
 * calls only reload. Failed loads retry with growing delays while the controller is active, and
 * failed displays reload at once. The callbacks share lastAd, retryCount, the rewarded flag and
 * lastShowTime.
 */
package ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import config.KeywordConfig;

import consent.AdEvents;
import consent.ApsAdHelper;
import consent.AdUtils;
import consent.AppInfoUtils;
import consent.BaseAdController;
import consent.RevenueReporter;
import consent.ThreadHandlers;

import core.SdkCore;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardedAdAdapter extends BaseAdController {
   /**
    * True until the first loadAd call, which is the only one that installs the listeners and may
    * wait for an Amazon bid.
    */
   public boolean firstLoad = true;
   public MaxRewardedAd rewardedAd;
   /**
    * Counts consecutive load failures and sets the backoff exponent. onAdLoaded resets it to 0.
    */
   public int retryCount;
   /**
    * Holds the ad from the latest onAdLoaded, and loadAd clears it. reportFailure reads it for
    * network, waterfall and creative details.
    */
   public MaxAd lastAd;
   /**
    * Set to false before each show and to true in onUserRewarded. onAdHidden reads it to decide
    * whether to report a default reward, so writes from callback threads must be seen.
    */
   public volatile boolean rewarded = false;
   /**
    * Uptime in milliseconds when the rewarded video started, and the start point of the 15-second
    * rule in onAdHidden.
    */
   public long lastShowTime = 0L;

   public RewardedAdAdapter(Activity activity, String adUnitId) {
      super(activity, adUnitId);
      this.adFormat = "rewarded";
   }

   @Override
   public void loadAd(String placement) {
      // Base bookkeeping runs first. lastAd is then cleared so that reportFailure does not
      // describe an ad from an earlier load.
      super.loadAd(placement);
      this.lastAd = null;
      if (this.firstLoad) {
         this.firstLoad = false;
         MaxRewardedAd ad;
         // A new instance gets the extra parameters, but an existing one is reused as it is.
         if (this.rewardedAd != null) {
            ad = this.rewardedAd;
         } else {
            ad = MaxRewardedAd.getInstance(this.adUnitId, this.activity);
            this.rewardedAd = ad;
            this.applyExtraParameters(ad);
         }

         // The listener is installed only once. Load and load-failure callbacks therefore report
         // the placement captured from the first loadAd call, while display, click, hide and
         // reward callbacks read the placement field set by doShowAd.
         ad.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
               // Resetting the count means the next run of failures starts again at a 2-second
               // delay.
               RewardedAdAdapter.this.lastAd = ad;
               RewardedAdAdapter.this.retryCount = 0;
               if (RewardedAdAdapter.this.listener != null) {
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  // Without a waterfall, the response count and latency are reported as -1 and the name
                  // as null.
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  long latency = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                  RewardedAdAdapter.this.listener.onAdLoaded(RewardedAdAdapter.this.adUnitId, placement,
                           RewardedAdAdapter.this.elapsedSince(RewardedAdAdapter.this.startTime), null,
                           ad.getNetworkName(), waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue());
               }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
               if (RewardedAdAdapter.this.listener != null) {
                  RewardedAdAdapter.this.listener
                           .onAdLoadFailed(adUnitId, error.getMessage(), placement,
                                    RewardedAdAdapter.this.elapsedSince(RewardedAdAdapter.this.startTime));
               }

               // Only an active controller retries. For example, retryCount 1 waits 2 s, 3 waits 8
               // s, and 6 or more waits 64 s.
               if (RewardedAdAdapter.this.active) {
                  RewardedAdAdapter.this.loadFailed = true;
                  ++RewardedAdAdapter.this.retryCount;
                  // Exponential backoff, capped at 64 seconds.
                  long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0,
                           Math.min(6, RewardedAdAdapter.this.retryCount)));
                  // The retry is posted to the UI handler. retryLoad checks for the ad instance
                  // when it fires, not when it is posted.
                  ThreadHandlers.getInstance().getUiHandler().
                           postDelayed(() -> this.retryLoad(placement), delay);
               }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
               if (RewardedAdAdapter.this.listener != null) {
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  long latency = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                  RewardedAdAdapter.this.listener.onAdDisplayed(RewardedAdAdapter.this.adUnitId,
                           RewardedAdAdapter.this.placement, null,
                           ad.getNetworkName(), waterfallName, networkResponses, latency, ad.getCreativeId(), ad.getRevenue());
               }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
               if (RewardedAdAdapter.this.listener != null) {
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  RewardedAdAdapter.this.listener
                           .onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), RewardedAdAdapter.this.placement, null,
                                    ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(),
                                    RewardedAdAdapter.this.elapsedSince(RewardedAdAdapter.this.startTime));
               }

               // A display failure reloads right away through loadAdNow, with no backoff and no
               // change to retryCount.
               if (RewardedAdAdapter.this.active) {
                  RewardedAdAdapter.this.displayFailed = true;
                  RewardedAdAdapter.this.loadAdNow(placement);
               }

            }

            // Runs after the backoff delay and does nothing if the ad instance is gone by then.
            private void retryLoad(String placement) {
               if (RewardedAdAdapter.this.rewardedAd != null) {
                  RewardedAdAdapter.this.loadAdNow(placement);
               }

            }

            @Override
            public void onAdClicked(MaxAd ad) {
               if (RewardedAdAdapter.this.listener != null) {
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  RewardedAdAdapter.this.listener.onAdClicked(RewardedAdAdapter.this.adUnitId,
                           RewardedAdAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponses,
                           ad.getCreativeId(), ad.getRevenue());
               }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
               if (RewardedAdAdapter.this.listener != null) {
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  long latency = waterfall != null ? waterfall.getLatencyMillis() : -1L;
                  // Report a default reward when the ad was closed after at least 15 seconds without a reward callback.
                  if (!RewardedAdAdapter.this.rewarded && SystemClock.uptimeMillis() -
                           RewardedAdAdapter.this.lastShowTime >= TimeUnit.SECONDS.toMillis(15L)) {
                     // Example: the video starts at uptime 100000 and is hidden at 118000 with no
                     // reward callback. 18000 is at least 15000, so an empty RewardData is
                     // reported before onAdHidden. Hidden at 110000, nothing extra is reported.
                     RewardedAdAdapter.this.listener.onAdRewarded(new RewardData(), RewardedAdAdapter.this.adUnitId,
                              RewardedAdAdapter.this.placement, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(),
                              ad.getRevenue());
                  }

                  // The visible duration is measured from showTime, the wall-clock time set in
                  // doShowAd.
                  RewardedAdAdapter.this.listener.onAdHidden(RewardedAdAdapter.this.adUnitId,
                           RewardedAdAdapter.this.placement, null, ad.getNetworkName(), waterfallName, networkResponses, latency,
                           ad.getCreativeId(), ad.getRevenue(),
                           RewardedAdAdapter.this.elapsedSince(RewardedAdAdapter.this.showTime));
               }

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
               // The flag is set before the listener check, so the default reward in onAdHidden is
               // suppressed even when no listener is attached.
               RewardedAdAdapter.this.rewarded = true;
               if (RewardedAdAdapter.this.listener != null) {
                  RewardData data = new RewardData();
                  data.setLabel(reward.getLabel());
                  data.setAmount(reward.getAmount());
                  MaxAdWaterfallInfo waterfall = ad.getWaterfall();
                  String waterfallName = waterfall != null ? waterfall.getName() : null;
                  int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
                  RewardedAdAdapter.this.listener.onAdRewarded(data, RewardedAdAdapter.this.adUnitId,
                           RewardedAdAdapter.this.placement, ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(),
                           ad.getRevenue());
               }

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
               // Uses uptime, which is not affected by wall-clock changes, as the base for the
               // 15-second check in onAdHidden.
               RewardedAdAdapter.this.lastShowTime = SystemClock.uptimeMillis();
               if (RewardedAdAdapter.this.listener != null) {
                  RewardedAdAdapter.this.listener.onRewardedStarted();
               }

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
               if (RewardedAdAdapter.this.listener != null) {
                  RewardedAdAdapter.this.listener.onRewardedCompleted();
               }

            }
         });
         // The revenue listener is installed once, next to the ad listener. It reports revenue
         // against the placement field at payment time.
         this.rewardedAd.setRevenueListener((paidAd) -> {
            RewardedAdAdapter.this.onRevenuePaid(paidAd);
         });
         AdUtils.setTestMode(this.rewardedAd, SdkCore.getInstance().isTestMode());
         // With an Amazon rewarded slot, the MAX load waits for the Amazon video bid, and the
         // response or error is passed in as a local extra parameter. Either result triggers the
         // load unless the ad instance is null by then.
         if (ApsAdHelper.hasRewardedSlot(this.activity)) {
            ApsAdHelper.loadVideoAd(SdkCore.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
               @Override
               public void onSuccess(DTBAdResponse response) {
                  if (RewardedAdAdapter.this.rewardedAd != null) {
                     RewardedAdAdapter.this.rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                     RewardedAdAdapter.this.rewardedAd.loadAd();
                  }

               }

               @Override
               public void onFailure(AdError adError) {
                  if (RewardedAdAdapter.this.rewardedAd != null) {
                     // With a null error the load still goes ahead, just without the error
                     // parameter.
                     if (adError != null) {
                        RewardedAdAdapter.this.rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                     }

                     RewardedAdAdapter.this.rewardedAd.loadAd();
                  }

               }
            });
         } else {
            this.rewardedAd.loadAd();
         }
      } else if (this.rewardedAd != null) {
         // On later calls only the MAX load runs. The listeners and the Amazon bid are not
         // repeated, and nothing happens if no instance exists.
         this.rewardedAd.loadAd();
      }

   }

   public void applyExtraParameters(MaxRewardedAd ad) {
      if (this.extraParameters.isEmpty()) {
         return;
      }

      for (Map.Entry<String, String> entry : this.extraParameters.entrySet()) {
         // Each entry in extraParameters becomes a MAX extra parameter on the new instance before
         // its first load.
         ad.setExtraParameter(entry.getKey(), entry.getValue());
      }
   }

   @Override
   public boolean isAdReady() {
      // Readiness also requires a network connection, so a loaded ad counts as not ready while
      // offline.
      return this.rewardedAd != null && this.rewardedAd.isReady() && AppInfoUtils.isNetworkAvailable(this.activity);
   }

   /**
    * Unlike loadAd, this starts the MAX load before the base bookkeeping, leaves lastAd as it is,
    * and does nothing without an instance.
    */
   public final void loadAdNow(String placement) {
      if (this.rewardedAd != null) {
         this.rewardedAd.loadAd();
         super.loadAd(placement);
      }

   }

   private void onRevenuePaid(MaxAd ad) {
      // Uses the current placement field, which doShowAd set for the show that earned the revenue.
      RevenueReporter.reportRevenue(ad, this.placement);
   }

   /**
    * With no loaded ad known, network, waterfall and creative fields are sent as null and the
    * response count as -1.
    */
   public final void reportFailure(String placement, String message) {
      if (this.listener != null) {
         if (this.lastAd == null) {
            this.listener.onAdDisplayFailed(this.adUnitId, message, placement, null, null, null, -1, null,
                     this.elapsedSince(this.startTime));
            return;
         }

         // Reports the details of the most recently loaded ad, which may not be the one that
         // failed to show.
         MaxAdWaterfallInfo waterfall = this.lastAd.getWaterfall();
         String waterfallName = waterfall != null ? waterfall.getName() : null;
         int networkResponses = waterfall != null ? waterfall.getNetworkResponses().size() : -1;
         this.listener.onAdDisplayFailed(this.adUnitId, message, placement, null, this.lastAd.getNetworkName(), waterfallName, networkResponses,
                  this.lastAd.getCreativeId(), this.elapsedSince(this.startTime));
      }

   }

   @Override
   public void showAd(String placement) {
      // The checks run in order: network, readiness, then the memory limit for "rewarded". Only the
      // network and memory cases report a failure to the listener; "Ad Not Ready" is only
      // recorded.
      if (!AppInfoUtils.isNetworkAvailable(this.activity)) {
         this.recordState(placement, "Network unavailable");
         this.reportFailure(placement, "Network unavailable");
      } else if (!this.isAdReady()) {
         this.recordState(placement, "Ad Not Ready");
      } else if (KeywordConfig.isMemoryLimitReached("rewarded")) {
         AdEvents.reportMemoryLimited("rewarded", this.adUnitId, placement);
         this.reportFailure(placement, "Memory limit reached");
      } else {
         // The reward flag is reset so a reward from an earlier show cannot suppress this show's
         // default reward. After the base show, the MAX show is posted 100 ms later on a new
         // Handler bound to the calling thread's looper.
         this.rewarded = false;
         this.recordState(placement, null);
         super.showAd(placement);
         (new Handler()).postDelayed(() -> this.showAdInternal(placement), 100L);
      }

   }

   /**
    * The base bookkeeping of a show; the MAX show itself is the delayed showAdInternal.
    */
   @Override
   public void doShowAd(String placement) {
      // Wall-clock show time, used for the hidden-duration report. The placement field set here is
      // what the display, click, hide, reward and revenue callbacks report.
      this.showTime = System.currentTimeMillis();
      this.placement = placement;
   }

   private void showAdInternal(String placement) {
      // Checked again because this runs 100 ms after showAd passed its readiness checks.
      if (this.rewardedAd != null) {
         this.rewardedAd.showAd(placement, this.activity);
      }

   }

}
