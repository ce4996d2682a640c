/*
 * Sets up the DTB ad SDK from AndroidManifest meta-data and requests banner, interstitial and
 * rewarded video bids, passing each result to an ApsAdListener through a callback wrapper.
 * initializeAps must run first to set isApsInited. The hasBannerSlot, hasInterstitialSlot and
 * hasRewardedSlot checks then read each slot id and cache it in a static field, which the matching
 * load method reads, so a load that runs before its slot check uses a null slot id. Each load
 * waits on whenInitialized and reports onFailure(null) if the SDK is still not ready.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

public abstract class ApsAdHelper {
    /**
     * These slot ids are only filled by the three slot checks and stay null until those run.
     */
    public static String bannerSlotId;
    public static String interstitialSlotId;
    public static boolean isApsInited;
    public static String rewardedSlotId;

    /**
     * Returns -1 when the meta-data key is absent; a non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static int getInterstitialStyleMeta(Context context) {
        Object value = AppInfoUtils.getMetaData(context, "aps.interstitial.style");
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(String.valueOf(value));
    }

    public static String getMetaDataString(Context context, String key) {
        Object value = AppInfoUtils.getMetaData(context, key);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    public static boolean hasBannerSlot(Context context) {
        // Returns false without reading meta-data until initializeAps has found an app id, leaving
        // bannerSlotId at its previous value.
        if (!isApsInited) {
            return false;
        }
        bannerSlotId = getMetaDataString(context, "aps.banner.slotid");
        return !TextUtils.isEmpty(bannerSlotId);
    }

    public static boolean hasInterstitialSlot(Context context) {
        if (!isApsInited) {
            return false;
        }
        interstitialSlotId = getMetaDataString(context, "aps.interstitial.slotid");
        return !TextUtils.isEmpty(interstitialSlotId);
    }

    public static boolean hasRewardedSlot(Context context) {
        if (!isApsInited) {
            return false;
        }
        rewardedSlotId = getMetaDataString(context, "aps.rewarded.slotid");
        return !TextUtils.isEmpty(rewardedSlotId);
    }

    public static void initializeAps(final Activity activity) {
        // Runs on the UI thread, so isApsInited stays false until this runnable executes. Without
        // aps.appid meta-data it never becomes true, and every slot check returns false.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = ApsAdHelper.getAppId(activity);
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                // The flag is set before registration, so it means an app id was found, not that
                // the SDK finished initializing; whenInitialized asks AdRegistration for that.
                ApsAdHelper.isApsInited = true;
                AdRegistration.getInstance(appId, activity);
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            }
        });
    }

    /**
     * Calls back synchronously on the caller's thread when the SDK is already initialized.
     * Otherwise it passes on the result of a single later check, made 100 ms later on the UI
     * handler, with no further retries.
     */
    public static void whenInitialized(final ApsInitListener apsInitListener) {
        if (AdRegistration.isInitialized()) {
            apsInitListener.onInitResult(true);
        } else {
            // Re-check once after a short delay
            ThreadHandlers.getInstance().getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    apsInitListener.onInitResult(AdRegistration.isInitialized());
                }
            }, 100L);
        }
    }

    public static void loadBannerAd(final Context context, final ApsAdListener apsAdListener) {
        whenInitialized(new ApsInitListener() {
            @Override
            public void onInitResult(boolean initialized) {
                if (!initialized) {
                    if (apsAdListener != null) {
                        // A null AdError here means no request was sent.
                        apsAdListener.onFailure(null);
                    }
                    return;
                }
                // Tablets request MAX's leaderboard size and other devices its standard banner
                // size; both use the cached bannerSlotId.
                MaxAdFormat maxAdFormat = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
                DTBAdSize adSize = new DTBAdSize(maxAdFormat.getSize().getWidth(), maxAdFormat.getSize().getHeight(), ApsAdHelper.bannerSlotId);
                DTBAdRequest adRequest = new DTBAdRequest();
                adRequest.setSizes(adSize);
                adRequest.loadAd(new ApsBannerCallback(apsAdListener));
            }
        });
    }

    public static void loadInterstitialAd(final Context context, final ApsAdListener apsAdListener) {
        whenInitialized(new ApsInitListener() {
            @Override
            public void onInitResult(boolean initialized) {
                if (!initialized) {
                    if (apsAdListener != null) {
                        apsAdListener.onFailure(null);
                    }
                    return;
                }
                DTBAdSize adSize;
                // Throws if aps.interstitial.style is absent. Only style 1 (display) and style 2
                // (320x480 video) build a request; another style is a failure.
                int interstitialStyle = ApsAdHelper.getRequiredInterstitialStyle(context);
                if (interstitialStyle == 1) {
                    adSize = new DTBAdSize.DTBInterstitialAdSize(ApsAdHelper.interstitialSlotId);
                } else if (interstitialStyle != 2) {
                    OxLog.warn("Aps interstitial type not found");
                    if (apsAdListener != null) {
                        apsAdListener.onFailure(null);
                    }
                    return;
                } else {
                    adSize = new DTBAdSize.DTBVideo(320, 480, ApsAdHelper.interstitialSlotId);
                }
                DTBAdRequest adRequest = new DTBAdRequest();
                adRequest.setSizes(adSize);
                adRequest.loadAd(new ApsInterstitialCallback(apsAdListener));
            }
        });
    }

    public static void loadVideoAd(final Context context, final ApsAdListener apsAdListener) {
        whenInitialized(new ApsInitListener() {
            @Override
            public void onInitResult(boolean initialized) {
                if (!initialized) {
                    if (apsAdListener != null) {
                        apsAdListener.onFailure(null);
                    }
                    return;
                }
                DTBAdRequest adRequest = new DTBAdRequest();
                // Rewarded requests always use a 320x480 video size with the cached
                // rewardedSlotId; unlike interstitials, there is no style choice.
                adRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, ApsAdHelper.rewardedSlotId));
                adRequest.loadAd(new ApsVideoCallback(apsAdListener));
            }
        });
    }

    public static String getAppId(Context context) {
        return getMetaDataString(context, "aps.appid");
    }

    /**
     * Treats -1 as absent, so a manifest value of -1 also throws. The exception is raised inside
     * loadInterstitialAd's init callback, so its listener gets no onFailure call.
     */
    public static int getRequiredInterstitialStyle(Context context) {
        int interstitialStyleMeta = getInterstitialStyleMeta(context);
        if (interstitialStyleMeta != -1) {
            return interstitialStyleMeta;
        }
        throw new IllegalArgumentException("aps.interstitial.style must be declared in AndroidManifest.xml");
    }

    public interface ApsInitListener {
        void onInitResult(boolean initialized);
    }

    public interface ApsAdListener {
        void onFailure(AdError adError);

        void onSuccess(DTBAdResponse response);
    }
}
