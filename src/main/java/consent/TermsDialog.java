/*
 * Shows a modal consent dialog titled with the app name. The dialog cannot be cancelled, so only
 * its two buttons close it. Accept stores consent value 1, tells OxConsentManager the dialog was
 * dismissed and closes. More opens the detailed ConsentDialog in its place and saves nothing here.
 * Every step sends an analytics event through AdEvents: the dialog being shown, each button click,
 * and the yes or no result when consent is saved.
 */
package consent;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * Consent dialog with an accept button and a button that opens the detailed consent dialog.
 */
public class TermsDialog extends Dialog {

    /**
     * Stays -1 unless Accept is clicked, which sets it to 1.
     */
    public int consentChoice = -1;

    public TermsDialog(Context context) {
        super(context, StyleRes.consentDialogTheme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdEvents.trackEvent("show_sdk_consent_privacy", null);
        setContentView(LayoutRes.termsDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String appName = context.getString(StringRes.appName);
        // A non-empty custom app name replaces the app name string resource in the title.
        String customName = AppInfoUtils.getCustomAppName(context);
        if (!TextUtils.isEmpty(customName)) {
            appName = customName;
        }
        String title = String.format(context.getString(StringRes.consentMessageFormat), appName);
        ((AppCompatTextView) findViewById(IdRes.consentText)).setText(title);

        findViewById(IdRes.acceptButton).setOnClickListener(view -> onAcceptClicked(context, view));
        findViewById(IdRes.moreButton).setOnClickListener(view -> onMoreClicked(context, view));
    }

    private void onAcceptClicked(Context context, View view) {
        AdEvents.trackEvent("click_sdk_consent_save_accept", null);
        consentChoice = 1;
        saveConsent(1);
        // The manager is notified before the dialog closes itself.
        OxConsentManager.getInstance(context).onDismissed();
        dismiss();
    }

    private void onMoreClicked(Context context, View view) {
        AdEvents.trackEvent("click_sdk_consent_more", null);
        // The detailed dialog is shown before this one is dismissed, so consent handling continues
        // there.
        ConsentDialog dialog = new ConsentDialog(context);
        dialog.show();
        dismiss();
    }

    public final void saveConsent(int choice) {
        // Any choice other than 1 is reported as "no".
        if (choice == 1) {
            AdEvents.trackEvent("consent_gdpr_yes", null);
        } else {
            AdEvents.trackEvent("consent_gdpr_no", null);
        }

        SharedPreferences prefs = OxConsentManager.getInstance(getContext()).getPrefs();
        // If OxConsentManager has no preferences, nothing is stored, but the analytics event has
        // already been sent.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // The consent value is stored as an int, and -1 here means no choice has been stored
            // yet.
            int oldConsent = prefs.getInt("pref_custom_consent_string", -1);
            if (oldConsent == -1 && choice == -1) {
                editor.remove("pref_custom_consent_string").apply();
            }
            editor.putInt("pref_custom_consent_string", choice).apply();
        }
    }
}
