/*
 * Implements the consent handler on top of AppLovin MAX's consent state and OxConsentManager's
 * dialogs. initialize stores the application context and the result callback; onInitFinished then
 * reports whether GDPR applies and clears the callback, so the result is delivered at most once
 * per initialize. showConsentDialog shows the consent dialog when forced and otherwise the terms
 * dialog only if consent is needed. Each step logs an analytics event using one shared Bundle
 * whose keys build up across events.
 */
package consent

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import core.SdkCore
import gdpr.ConsentCallback
import gdpr.DialogCallback

class MaxConsentManager : ConsentHandler {

    private var context: Context? = null
    private var callback: ConsentCallback? = null
    /**
     * Shared by every event; keys set by one log call stay for later ones, so the dismissed event
     * also carries force_to_show and will_show from the preceding show call.
     */
    private val bundle = Bundle()

    init {
        bundle.putString("platform", "max")
    }
    override fun onInitFinished(context: Context) {
        // Runs only while a callback is pending; a later call after delivery does nothing.
        callback?.apply {
            val isSubjectToGdpr = isGdprApplicable()
            onConsentResult(isSubjectToGdpr)
            callback = null

            if (isSubjectToGdpr){
                // GDPR setup runs only when the check found the user subject to it.
                GdprConsent.initializeGdprConsent(context)
            }
            logInitFinish(context, isSubjectToGdpr)
        }
    }
    override fun initialize(activity: Activity, consentCallback: ConsentCallback?) {
        // The application context is kept rather than the activity; isGdprApplicable reads it and
        // returns false before initialize.
        context = activity.applicationContext
        logInit(activity)
        callback = consentCallback
        // If the SDK is already ready, the result is delivered now. Otherwise it waits for an
        // outside call to onInitFinished.
        if (SdkCore.getInstance().isSdkReady) {
            onInitFinished(activity)
        }
    }

    private fun logInitFinish(applicationContext: Context, isSubjectToGdpr: Boolean) {
        bundle.putBoolean("subject_to_gdpr", isSubjectToGdpr)
        Analytics.logEvent(applicationContext, "adsdk_consent_init_finish", bundle)
    }

    private fun logShowDialog(applicationContext: Context, forceToShow: Boolean, willShow: Boolean) {
        bundle.apply {
            putBoolean("force_to_show", forceToShow)
            putBoolean("will_show", willShow)
        }

        Analytics.logEvent(applicationContext, "adsdk_consent_show_dialog", bundle)
    }

    private fun logDialogDismissed(applicationContext: Context) {
        Analytics.logEvent(applicationContext, "adsdk_consent_dialog_dismissed", bundle)
    }

    private fun logInit(applicationContext: Context) {
        Analytics.logEvent(applicationContext, "adsdk_consent_init", bundle)
    }

    /**
     * True only when context is set, the mediation type matches and the AppLovin configuration
     * reports APPLIES; a null configuration or any other state gives false.
     */
    override fun isGdprApplicable(): Boolean {
        val context = this.context
        context?.apply {
            // 0 is the mediation type for which the MAX consent state is checked
            if (MediationPrefs.getMediationType(this) == 0) {
                // An uninitialized SDK is only logged; the check still runs, and a null
                // configuration then counts as not applicable.
                if(!AppLovinSdk.getInstance(this).isInitialized) {
                    OxLog.warnTagged("MaxConsentManager", "Checking gdpr subject before consent initialized")
                }
                return AppLovinSdk.getInstance(this).configuration?.consentDialogState ==
                    AppLovinSdkConfiguration.ConsentDialogState.APPLIES
            }
        }
        return false
    }


    /**
     * force is unused; the call only marks the dialog as not showing, and does nothing before
     * initialize.
     */
    override fun resetConsent(force: Boolean) {
        context?.let {
            OxConsentManager.getInstance(it).setDialogShowing(false)
        }
    }

    override fun showConsentDialog(activity: Activity, forceToShow: Boolean, dismissCallback: DialogCallback?): Boolean {
        val isSubjectToGdpr = isGdprApplicable()
        OxLog.debug("OxAdSdk isShowDialog = " + OxConsentManager.getInstance(activity).isDialogShowing())
        // Returns false without showing when GDPR does not apply or a dialog is already up, so
        // repeated calls don't stack dialogs.
        if (!isSubjectToGdpr || OxConsentManager.getInstance(activity).isDialogShowing()) {
            return false
        }

        OxLog.debug("OxAdSdk isShowDialog == ")
        OxConsentManager.getInstance(activity).setForcedToShow(forceToShow)

        // A forced show always counts as shown; otherwise the result is whatever needsConsent
        // reports.
        var willShowConsentDialog = forceToShow

        if (forceToShow) {
            // Both dialog variants use the same dismissal handler: the caller's callback first,
            // then the analytics event.
            OxConsentManager.getInstance(activity).showConsentDialog(activity) {
                dismissCallback?.onDismiss()
                logDialogDismissed(activity)
            }
        } else {
            willShowConsentDialog = OxConsentManager.getInstance(activity).needsConsent()
            if (willShowConsentDialog) {
                OxConsentManager.getInstance(activity).showTermsDialog(activity) {
                    dismissCallback?.onDismiss()
                    logDialogDismissed(activity)
                }
            }
        }
        // Logged whether or not a dialog appeared, but never after the early return above.
        logShowDialog(activity, forceToShow, willShowConsentDialog)
        return willShowConsentDialog
    }
}
