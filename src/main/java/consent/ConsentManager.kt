/*
 * Holds the single active consent handler for the process and routes calls to it. init picks the
 * tool, preferring one saved in ConsentConfigStore over the default argument, builds the matching
 * handler, initializes it and resets its dialog state. Until init runs, the other methods do
 * nothing and return false.
 */
package consent

import android.app.Activity
import android.content.Context
import gdpr.ConsentCallback
import gdpr.ConsentConfigStore
import gdpr.DialogCallback
import gdpr.GdprTool

object ConsentManager {

    private var handler: ConsentHandler? = null
    var privacyUrl: String? = null
        private set
    fun init(activity: Activity, defaultGDPRTool: GdprTool, privacyUrl: String?, consentCallback: ConsentCallback?) {
        ConsentConfigStore.load(activity)
        this.privacyUrl = privacyUrl
        // A stored tool overrides the caller's default.
        val tool = ConsentConfigStore.getDefaultTool() ?: defaultGDPRTool
        OxLog.debug("Init consent manger with:${tool.name}")
        // The when has no else branch, so it covers every GdprTool value and each tool gets a
        // handler.
        this.handler = when (tool) {
            GdprTool.MAX -> MaxConsentManager()
            GdprTool.GOOGLE_UMP -> GoogleUmpConsentManager()
        }
        handler?.initialize(activity, consentCallback)
        // MaxConsentManager ignores the flag and only clears the dialog-showing state.
        handler?.resetConsent(false)
    }

    fun notifyContext(context: Context) {
        handler?.onInitFinished(context)
    }
    fun showDialog(activity: Activity, forceToShow: Boolean, dismissCallback: DialogCallback?): Boolean {
        return handler?.showConsentDialog(activity, forceToShow, dismissCallback) ?: false
    }

    fun isConsentRequired(): Boolean {
        return handler?.isGdprApplicable() ?: false
    }
}
