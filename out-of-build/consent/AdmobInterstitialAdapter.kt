/*
 * Bridges a Google Mobile Ads interstitial into the mediation interface: loadAd checks the
 * placement ID, loads an InterstitialAd and reports the outcome to adLoadCallback, and showAd
 * later displays the stored ad. A successful load stores both the loaded ad and the
 * MediationInterstitialAdCallback returned by onSuccess, and showAd needs both, so it only
 * displays something after a load has succeeded. Full-screen events are forwarded to that
 * callback, and dismissal or a failed show clears the ad, so each loaded ad is shown at most once.
 */
package consent

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

/**
 * Created per request with the configuration and the load callback; loadAd must run before showAd
 * has anything to display.
 */
class AdmobInterstitialAdapter(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Set on load success and cleared on load failure, dismissal or a failed show; null means
     * nothing is ready.
     */
    private var ad: InterstitialAd? = null
    /**
     * Returned by adLoadCallback.onSuccess and null until a load succeeds, so the event forwarders
     * below do nothing before that.
     */
    private var callback: MediationInterstitialAdCallback? = null
    private val context: Context get() = adConfiguration.context
    /**
     * Recomputed from the configuration on every read, so loadAd asks AdmobUtils more than once.
     */
    private val placementId: String get() = AdmobUtils.getPlacementId(adConfiguration)

    fun loadAd() {
        // An empty placement ID fails the request with code 101 without contacting the SDK.
        if (TextUtils.isEmpty(placementId)) {
            val adError = AdmobUtils.createAdError(
                101,
                "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            )
            Log.e("AdmobMediationAdapter", adError.toString())
            adLoadCallback.onFailure(adError)
            return
        }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, placementId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")
                ad = interstitialAd
                // this@ names the adapter, not the anonymous load callback, so the mediation layer
                // receives the object whose showAd it will later call.
                callback = adLoadCallback.onSuccess(this@AdmobInterstitialAdapter)
            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                ad = null
                adLoadCallback.onFailure(adError)
            }
        })
    }

    override fun showAd(context: Context) {
        // The listener is replaced on every showAd call; when ad is null the assignment is
        // skipped.
        ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Log.d("AdmobMediationAdapter", "Ad was clicked.")
                callback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                ad = null
                callback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                ad = null
                callback?.onAdFailedToShow(adError)
            }

            override fun onAdImpression() {
                Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                callback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
               callback?.onAdOpened()
            }
        }

        // The context parameter shadows the adapter's context property here, and show needs an
        // Activity. With no loaded ad or a non-Activity context nothing is shown and nothing is
        // reported to callback.
        if (ad != null && context is Activity) {
            ad!!.show(context)
        } else {
            Log.d(
                "TAG", "The interstitial ad wasn't ready yet."
            )
        }
    }
}
