/*
 * The theme resource id that TermsDialog passes to Dialog as its style.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class StyleRes {
    public static final int consentDialogTheme = R.style.OxSdkConsentDialog;
}
