package consent;

import android.app.Activity;
import android.content.Context;

import gdpr.ConsentCallback;
import gdpr.DialogCallback;

/**
 * One consent tool (MAX or Google UMP), as ConsentManager drives it.
 */
public interface ConsentHandler {
    void initialize(Activity activity, ConsentCallback consentCallback);

    void onInitFinished(Context context);

    void resetConsent(boolean force);

    boolean showConsentDialog(Activity activity, boolean forceToShow, DialogCallback dismissCallback);

    boolean isGdprApplicable();
}
