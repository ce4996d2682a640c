/*
 * Maps the consent dialogs' view ids, used with findViewById, to the app's R ids; TermsDialog uses
 * consentText, acceptButton and moreButton.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class IdRes {
    public static final int consentCheckBox = R.id.oxsdk_consent_check;
    public static final int consentText = R.id.oxsdk_consent_text;
    public static final int policyList = R.id.oxsdk_policy_list;
    public static final int closeButton = R.id.oxsdk_close;
    public static final int saveButton = R.id.oxsdk_save;
    public static final int acceptButton = R.id.oxsdk_accept;
    public static final int moreButton = R.id.oxsdk_more;
}
