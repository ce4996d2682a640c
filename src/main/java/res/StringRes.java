/*
 * String resource ids the consent code reads; TermsDialog uses consentMessageFormat as a
 * String.format pattern that takes the app name.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class StringRes {
    public static final int noBrowser = R.string.oxsdk_no_browser;
    public static final int consentText = R.string.oxsdk_consent_text;
    public static final int privacyLink = R.string.oxsdk_privacy_link;
    public static final int privacyUrl = R.string.oxsdk_privacy_url;
    public static final int appName = R.string.app_name;
    public static final int consentMessageFormat = R.string.oxsdk_terms_message;
}
