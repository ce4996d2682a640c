/*
 * Forwards interstitial bid results unchanged to the ApsAdListener passed in by
 * ApsAdHelper.loadInterstitialAd.
 */
package consent;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

public class ApsInterstitialCallback implements DTBAdCallback {
    /**
     * May be null; both callbacks then drop the result without error or log.
     */
    public final ApsAdHelper.ApsAdListener listener;

    public ApsInterstitialCallback(ApsAdHelper.ApsAdListener apsAdListener) {
        this.listener = apsAdListener;
    }

    @Override
    public void onFailure(AdError adError) {
        if (listener != null) {
            listener.onFailure(adError);
        }
    }

    @Override
    public void onSuccess(DTBAdResponse response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
