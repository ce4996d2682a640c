/*
 * Reports ad revenue and named events to the Adjust SDK. trackEvent first forwards an
 * "Ad_Impression_Revenue" bundle to trackAdRevenue as an ad-revenue record. It then looks up the
 * event's Adjust token in the EventTokenConfig from OxSdkMain. Only when a non-empty token exists
 * does it send an AdjustEvent that carries the bundle's entries as callback parameters.
 */
package consent;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;

import core.EventTokenConfig;

/**
 * Adjust 统计跟踪
 * 负责处理广告收益和事件的 Adjust 上报
 */
public abstract class AdjustTracker {

    /**
     * 统计广告收益
     *
     * @param adPlatform 广告平台 (MAX, AdMob)
     * @param revenue 收益金额 (USD)
     * @param networkName 网络名称
     * @param adUnitId 广告单元ID
     * @param placement 展示位置
     */
    public static void trackAdRevenue(String adPlatform, double revenue, String networkName, String adUnitId, String placement) {
        AdjustAdRevenue adjustAdRevenue;
        // Any platform other than "AdMob", including null, is reported under the AppLovin MAX
        // source; only "AdMob" selects the AdMob source.
        if ("MAX".equals(adPlatform)) {
            adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        } else if ("AdMob".equals(adPlatform)) {
            adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
        } else {
            adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        }

        // The revenue is always tagged as USD, whatever currency the ad platform used.
        adjustAdRevenue.setRevenue(revenue, "USD");
        adjustAdRevenue.setAdRevenueNetwork(networkName);
        adjustAdRevenue.setAdRevenueUnit(adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    /**
     * 跟踪事件到 Adjust
     *
     * @param eventName 事件名称
     * @param params 事件参数
     */
    public static void trackEvent(String eventName, Bundle params) {

        // 特殊处理：广告展示收益
        if ("Ad_Impression_Revenue".equals(eventName) && params != null) {
            String adPlatform = params.getString("ad_platform");
            // Bundle.getDouble returns 0.0 when "revenue" is missing, so such an impression is
            // reported with zero revenue.
            double revenue = params.getDouble("revenue");
            String networkName = params.getString("networkName");
            String adUnitId = params.getString("adUnitIdentifier");
            String placement = params.getString("placement");

            // No return follows, so the same event also goes through the token lookup below and
            // may be sent a second time as a regular Adjust event.
            trackAdRevenue(adPlatform, revenue, networkName, adUnitId, placement);
        }

        EventTokenConfig tokenConfig = OxSdkMain.getEventTokenConfig();
        if(tokenConfig == null){
            return;
        }
        String eventToken = tokenConfig.getTokens().get(eventName);
        if (TextUtils.isEmpty(eventToken)) {
            // 没有 token 的事件不上报
            if ("total_ads_revenue_fb".equals(eventName)) {
                OxLog.warn("The token of event " + eventName + " isn't provider."
                        + "So it will not be tracked to Adjust");
            }
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        boolean adValue = false;
        if (params != null) {
            // Revenue is attached only when both "value" and "currency" are present; for example
            // {value=0.02, currency=USD, level=3} gives revenue 0.02 USD plus one callback
            // parameter, level=3.
            if (params.containsKey("value") && params.containsKey("currency")) {
                double revenue = params.getDouble("value");
                adjustEvent.setRevenue(revenue, params.getString("currency"));
                adValue = true;
            }
            for (String key : params.keySet()) {
                // When revenue was set, "value" and "currency" are skipped so they are not sent
                // twice; otherwise every key becomes a callback parameter.
                if (!adValue || (!"value".equals(key) && !"currency".equals(key))) {
                    // Concatenating with "" turns a null entry into the text "null", so null
                    // values are still sent rather than dropped by the isEmpty check.
                    String value = params.get(key) + "";
                    if (!TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
        }
        Adjust.trackEvent(adjustEvent);
    }
}
