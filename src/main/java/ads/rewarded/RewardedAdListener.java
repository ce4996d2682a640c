package ads.rewarded;

import consent.AdEventListener;

/**
 * The rewarded ad's events: those of AdEventListener plus the reward and the video's start and
 * end.
 */
public interface RewardedAdListener extends AdEventListener {
    void onAdRewarded(RewardData reward, String adUnitId, String placement, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue);

    void onRewardedStarted();

    void onRewardedCompleted();
}
