/*
 * Loads a native ad through the Google Mobile Ads AdLoader and hands it to the mediation layer
 * wrapped in an AdmobNativeAdMapper. loadAd first rejects an empty placement ID, then builds the
 * loader; a loaded ad becomes a mapper that is passed to onSuccess, and the returned
 * MediationNativeAdCallback is kept. The AdListener sends load failures to adLoadCallback and
 * clicks and impressions to that stored callback.
 */
package consent

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Extends UnifiedNativeAdMapper itself, yet onSuccess receives a separate AdmobNativeAdMapper
 * instance.
 */
class AdmobNativeAdapter(
    private val adConfiguration: MediationNativeAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : UnifiedNativeAdMapper() {

    /**
     * Null until a native ad loads, so clicks or impressions before that are dropped by the safe
     * calls.
     */
    private var callback: MediationNativeAdCallback? = null
    private val context: Context get() = adConfiguration.context
    private val placementId: String get() = AdmobUtils.getPlacementId(adConfiguration)
    fun loadAd() {
        // Same check and code 101 as the interstitial adapter; the SDK is never asked when the ID
        // is empty.
        if (TextUtils.isEmpty(placementId)) {
            val error = AdmobUtils.createAdError(
                101, "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            )
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }
        val adLoader = AdLoader.Builder(context, placementId).forNativeAd { nativeAd ->
            Log.d("AdmobMediationAdapter", "Ad was loaded.")
            // The mapper copies the ad's assets at once, building its views with the
            // configuration's context.
            val nativeAdMapper = AdmobNativeAdMapper(nativeAd, context)
            callback = adLoadCallback.onSuccess(nativeAdMapper)
        }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    Log.d("AdmobMediationAdapter", "Ad was clicked")
                    callback?.reportAdClicked()
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("AdmobMediationAdapter", adError.toString())
                    adLoadCallback.onFailure(adError)
                }
                override fun onAdImpression() {
                    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                    callback?.reportAdImpression()
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()

        // Loading starts here; results arrive later through the forNativeAd block or the listener.
        adLoader.loadAd((AdRequest.Builder()).build())
    }
}
