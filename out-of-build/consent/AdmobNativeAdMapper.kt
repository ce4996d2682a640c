/*
 * Copies the fields of a loaded NativeAd into a UnifiedNativeAdMapper so the mediation layer can
 * render it. All work happens in the constructor: text and rating fields are copied only when
 * non-null, the icon only when it has both a drawable and a URI, and the first image and first
 * AdChoices asset are wrapped in new views built with the given context. Click handling and
 * impression recording are left to the SDK rather than this mapper.
 */
package consent

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

class AdmobNativeAdMapper(nativeAd: NativeAd, private val context: Context) : UnifiedNativeAdMapper() {

    init {
        // Extras are copied as they are; the other fields keep the mapper's defaults whenever the
        // source value is null.
        extras = nativeAd.extras
        nativeAd.headline?.let { headline = it }
        nativeAd.body?.let { body = it }
        nativeAd.callToAction?.let { callToAction = it }
        nativeAd.icon?.let {
            val drawable = it.drawable
            val uri = it.uri

            // NativeImage needs a non-null drawable and uri, so an icon missing either is dropped.
            if (drawable != null && uri != null) {
                icon = NativeImage(drawable, uri, it.scale)
            }
        }
        nativeAd.starRating?.let { starRating = it }
        nativeAd.advertiser?.let { advertiser = it }
        nativeAd.price?.let { price = it }
        nativeAd.store?.let { store = it }

        setMainImage(nativeAd)
        setAdChoices(nativeAd)
        overrideClickHandling = false
        overrideImpressionRecording = false
    }

    /**
     * Prefers an image over text: when images is non-empty only images[0] is tried, and if its
     * drawable is null no AdChoices content is set at all, even when text exists. Text is used
     * only when there are no images and it is non-empty.
     */
    private fun setAdChoices(ad: NativeAd) {
        val adAttrsText = ad.adChoicesInfo?.text
        val images: List<NativeAd.Image> = ad.adChoicesInfo?.images ?: listOf()

        if (images.isNotEmpty()) {
            val adChoices = images[0]
            val adChoicesImage = ImageView(context)
            val drawable = adChoices.drawable
            if (drawable != null) {
                adChoicesImage.setImageDrawable(drawable)
                adChoicesContent = adChoicesImage
            }
        } else if (adAttrsText != null && adAttrsText.isNotEmpty()) {
            val adChoicesText = TextView(context)
            adChoicesText.text = adAttrsText
            adChoicesContent = adChoicesText
        }
    }

    /**
     * Uses only the first image; both the media view and the aspect ratio stay unset when the list
     * is empty or the drawable is null.
     */
    private fun setMainImage(ad: NativeAd) {
        val images = ad.images
        if (images.isEmpty()) {
            return
        }
        val image = images[0]
        val mainImage = ImageView(context)
        val drawable = image.drawable
        if (drawable != null) {
            mainImage.setImageDrawable(drawable)
            mediaView = mainImage
            val imageWidth = drawable.intrinsicWidth
            val imageHeight = drawable.intrinsicHeight
            // Width over height, e.g. a 1200 by 628 drawable gives about 1.91.
            mediaContentAspectRatio = imageWidth.toFloat() / imageHeight
        }
    }

    /**
     * Adapts a drawable, URI and scale to the older Image type that the mapper's icon property
     * takes.
     */
    class NativeImage(private val drawable: Drawable, private val uri: Uri, private val scale: Double) : com.google.android.gms.ads.formats.NativeAd.Image() {

        override fun getDrawable(): Drawable? {
            return drawable
        }

        override fun getScale(): Double {
            return scale
        }

        override fun getUri(): Uri? {
            return uri
        }
    }
}
