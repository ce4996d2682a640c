/*
 * Wraps Google's User Messaging Platform behind ConsentHandler. initialize fetches the consent
 * information and starts an update request, and onInitFinished then reports to the stored callback
 * whether consent applies. The ConsentInformation field is set only by initialize, so before that
 * call isGdprApplicable and showConsentDialog return false and resetConsent does nothing.
 */
package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import gdpr.ConsentCallback;
import gdpr.DialogCallback;

/**
 * Consent handler over Google's User Messaging Platform.
 */
public class GoogleUmpConsentManager implements ConsentHandler {
    private ConsentInformation information;
    private ConsentCallback callback;

    @Override
    public void initialize(Activity activity, ConsentCallback consentCallback) {
        information = UserMessagingPlatform.getConsentInformation(activity);
        callback = consentCallback;
        // Both the success and the error listener end in onInitFinished, so the callback fires
        // even when the update fails, using whatever status is then held.
        information.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> onInitFinished(activity),
                error -> onInitFinished(activity));
    }

    /** Delivers the result once. */
    @Override
    public void onInitFinished(Context context) {
        // Taking the callback and clearing the field before calling it means a second call to this
        // method finds null and reports nothing.
        ConsentCallback consentCallback = callback;
        callback = null;
        if (consentCallback != null) {
            consentCallback.onConsentResult(isGdprApplicable());
        }
    }

    @Override
    public void resetConsent(boolean force) {
        if (force && information != null) {
            information.reset();
        }
    }

    @Override
    public boolean showConsentDialog(Activity activity, boolean forceToShow, DialogCallback dismissCallback) {
        if (!isGdprApplicable()) {
            return false;
        }
        UserMessagingPlatform.OnConsentFormDismissedListener onDismissed = error -> {
            if (dismissCallback != null) dismissCallback.onDismiss();
        };
        if (forceToShow) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, onDismissed);
        } else {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onDismissed);
        }
        return true;
    }

    @Override
    public boolean isGdprApplicable() {
        if (information == null) return false;
        int status = information.getConsentStatus();
        // Any other status, such as NOT_REQUIRED or UNKNOWN, counts as not applicable.
        return status == ConsentInformation.ConsentStatus.REQUIRED || status == ConsentInformation.ConsentStatus.OBTAINED;
    }
}
