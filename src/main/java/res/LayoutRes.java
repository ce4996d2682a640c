/*
 * Layout resource ids for the consent dialog, the policy list item and the terms dialog.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class LayoutRes {
    public static final int consentDialog = R.layout.oxsdk_consent_dialog;
    public static final int policyItem = R.layout.oxsdk_policy_item;
    public static final int termsDialog = R.layout.oxsdk_terms_dialog;
}
