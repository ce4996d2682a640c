/*
 * Configures the PubMatic OpenWrap SDK through static helpers. It sets the app's store URL on
 * OpenWrap application info, and it turns PubMatic test mode and response debugging on or off for
 * AppLovin MAX interstitial, banner and rewarded ads. The test flags are passed as local extra
 * parameters on each ad object. They therefore apply only to the ad instance given.
 */
package consent;

import android.content.Context;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AdUtils {
    public static void setStoreUrl(String url) {
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        // A malformed URL is swallowed, so application info with no store URL is still applied on
        // the next line.
        try {
            applicationInfo.setStoreURL(new URL(url));
        } catch (MalformedURLException e) {
        }
        OpenWrapSDK.setApplicationInfo(applicationInfo);
    }

    /**
     * Both keys always get the same value, so debugging follows test mode; the three overloads
     * differ only in ad type.
     */
    public static void setTestMode(MaxInterstitialAd ad , boolean testMode) {
        ad.setLocalExtraParameter("pm_test_mode", testMode);
        ad.setLocalExtraParameter("pm_enable_response_debugging", testMode);
    }

    public static void setTestMode(MaxAdView ad , boolean testMode) {
        ad.setLocalExtraParameter("pm_test_mode", testMode);
        ad.setLocalExtraParameter("pm_enable_response_debugging", testMode);
    }

    public static void setTestMode(MaxRewardedAd ad , boolean testMode) {
        ad.setLocalExtraParameter("pm_test_mode", testMode);
        ad.setLocalExtraParameter("pm_enable_response_debugging", testMode);
    }

    /**
     * Sets the app's Google Play store URL, built from the package name, on the OpenWrap application info.
     */
    public static void setPlayStoreUrl(final Context context) {
        setStoreUrl("https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
}
