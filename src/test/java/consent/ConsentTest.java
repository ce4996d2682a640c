/*
 * These tests drive the consent flow under Robolectric. They cover the terms dialog, the detailed
 * options dialog with its checkbox and policy links, the rules that decide whether a dialog may
 * show, and the SDK start that shows consent and then runs queued tasks. Each test starts from
 * SdkTestSupport.reset() and a fresh activity. Most tests then call consent(), which sets the
 * AppLovin consent state, initialises that SDK, idles the main looper and only then calls
 * ConsentManager.init with the MAX tool. The saved choice is read back through stored(): -1 means
 * nothing saved, 1 means consent and 0 means refusal.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.amazon.device.ads.AdRegistration;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gdpr.GdprTool;
import res.IdRes;
import support.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Passed to every init call. Later tests check that the policy link opens this URL and that
     * getPrivacyUrl hands back the same string instance.
     */
    private static final String PRIVACY = "https://privacy.example/policy";
    private final Context context = SdkTestSupport.context();
    private Activity activity;
    /**
     * Counts how often the dismiss callback ran. JUnit builds a new test object per test, so the
     * count starts at zero each time.
     */
    private int dismissed;

    @Before
    public void reset() {
        SdkTestSupport.reset();
        // Dialogs need an activity window, so each test gets a newly set-up activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** AppLovin initialised with the given consent state, and consent started with the MAX tool. */
    private void consent(AppLovinSdkConfiguration.ConsentDialogState state) {
        AppLovinSdk.consentDialogState = state;
        AppLovinSdk.getInstance(context).initializeSdk(configuration -> { });
        // Runs whatever initializeSdk posted to the main looper before ConsentManager.init is
        // called with the configured state.
        shadowOf(Looper.getMainLooper()).idle();
        ConsentManager.INSTANCE.init(activity, GdprTool.MAX, PRIVACY, null);
    }

    private Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private int stored() {
        // The default -1 separates "never chosen" from a refusal, which is stored as 0.
        return OxConsentManager.getInstance(context).getPrefs().getInt("pref_custom_consent_string", -1);
    }

    @Test
    public void termsDialogAcceptGrantsConsent() {
        consent(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        // With forced set to false, the flow opens on the terms dialog, and showDialog returns
        // true because a dialog went up.
        assertTrue(ConsentManager.INSTANCE.showDialog(activity, false, () -> dismissed++));
        Dialog terms = latest();
        assertTrue(terms instanceof TermsDialog && terms.isShowing());
        TextView message = terms.findViewById(IdRes.consentText);
        assertTrue(message.getText().toString().startsWith("Wood Block Puzzle shows ads"));

        // Accepting stores 1, sets consent in the AppLovin privacy settings, commits gdpr.consent
        // to the Unity metadata, closes the dialog and runs the callback exactly once.
        terms.findViewById(IdRes.acceptButton).performClick();
        assertEquals(1, stored());
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.hasUserConsent());
        assertEquals(true, MetaData.committed.get("gdpr.consent"));
        assertFalse(terms.isShowing());
        assertEquals(1, dismissed);
        assertFalse("a stored choice shows nothing", ConsentManager.INSTANCE.showDialog(activity, false, null));

        // The message takes its app name from the manifest meta-data key custom_app_name when it
        // is present. The key is set through the package manager shadow and a new TermsDialog is
        // built, so the dialog already shown keeps its text.
        Bundle meta = new Bundle();
        meta.putString("custom_app_name", "Block Fun");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;
        TextView custom = new TermsDialog(activity).findViewById(IdRes.consentText);
        assertTrue(custom.getText().toString().startsWith("Block Fun shows ads"));
    }

    @Test
    public void termsMoreOpensConsentDialogAndCloseGoesBack() {
        consent(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        ConsentManager.INSTANCE.showDialog(activity, false, () -> dismissed++);
        Dialog terms = latest();
        // More swaps the terms dialog for the options dialog without saving anything, so stored()
        // is still -1.
        terms.findViewById(IdRes.moreButton).performClick();
        Dialog options = latest();
        assertTrue(options instanceof ConsentDialog && options.isShowing());
        assertFalse(terms.isShowing());
        assertEquals(-1, stored());

        // In the non-forced flow, close saves the checkbox, which starts checked, so 1 is stored.
        // The flow then returns to the terms dialog and the callback does not run.
        options.findViewById(IdRes.closeButton).performClick();
        assertEquals("close saves the box", 1, stored());
        assertTrue("not forced: back to the terms", latest() instanceof TermsDialog && latest().isShowing());
        assertEquals(0, dismissed);
    }

    @Test
    public void forcedConsentDialogSavesTheBox() {
        consent(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        // With forced set to true, the options dialog opens directly and the terms dialog is
        // skipped.
        assertTrue(ConsentManager.INSTANCE.showDialog(activity, true, () -> dismissed++));
        ConsentDialog options = (ConsentDialog) latest();
        CheckBox box = options.findViewById(IdRes.consentCheckBox);
        assertTrue(box.isChecked());
        // Unchecking and saving stores 0, sets AppLovin consent to FALSE, closes the dialog and
        // runs the callback.
        box.setChecked(false);
        options.findViewById(IdRes.saveButton).performClick();
        assertEquals(0, stored());
        assertEquals(Boolean.FALSE, AppLovinPrivacySettings.hasUserConsent());
        assertEquals(1, dismissed);
        assertFalse(options.isShowing());

        // A new ConsentDialog takes its checkbox's starting state from the stored value, so 0
        // gives an unchecked box.
        assertFalse("starts unchecked when 0 is stored",
                ((CheckBox) new ConsentDialog(activity).findViewById(IdRes.consentCheckBox)).isChecked());
        ConsentManager.INSTANCE.showDialog(activity, true, () -> dismissed++);
        // In the forced flow, close ends the flow instead of going back, so the callback count
        // goes from 1 to 2.
        latest().findViewById(IdRes.closeButton).performClick();
        assertEquals("forced: close ends the flow", 2, dismissed);
    }

    @Test
    public void consentDialogLinks() {
        consent(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        ConsentDialog options = new ConsentDialog(activity);
        options.show();
        ListView list = options.findViewById(IdRes.policyList);
        assertTrue(list.getAdapter().getView(0, null, list) instanceof AppCompatTextView);

        // With activity checks on, a start with no matching activity fails, and the dialog turns
        // that failure into the toast checked below.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Position 1 of the policy list is the entry whose URL gets a browser registered further
        // down.
        list.performItemClick(null, 1, 1);
        assertEquals("No browser is installed to open the link", ShadowToast.getTextOfLatestToast());
        TextView text = options.findViewById(IdRes.consentText);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        ShadowToast.reset();
        // The first clickable span in the consent text handles a missing browser the same way as
        // the list.
        links[0].onClick(text);
        assertEquals("the link too", "No browser is installed to open the link", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/privacy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A ResolveInfo is registered for this exact VIEW intent, so the next click resolves and
        // the started activity is recorded instead of a toast being shown.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);
        list.performItemClick(null, 1, 1);
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With checks off, the span's start is recorded even though nothing resolves it. This lets
        // the test read back that the span covers "Privacy Policy" and opens PRIVACY.
        shadowOf(activity.getApplication()).checkActivities(false);
        assertEquals("Privacy Policy", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        assertEquals(PRIVACY, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void consentFlowRules() throws Exception {
        java.lang.reflect.Field handler = ConsentManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Clears the private static handler by reflection, so ConsentManager acts as if it was
        // never initialised: consent is not required and no dialog shows.
        handler.set(null, null);
        assertFalse(ConsentManager.INSTANCE.isConsentRequired());
        assertFalse(ConsentManager.INSTANCE.showDialog(activity, true, null));

        // DOES_NOT_APPLY still installs a MaxConsentManager, but it reports that no consent is
        // needed and shows nothing.
        consent(AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        assertTrue(handler.get(null) instanceof MaxConsentManager);
        assertFalse(ConsentManager.INSTANCE.isConsentRequired());
        assertFalse(ConsentManager.INSTANCE.showDialog(activity, true, null));

        SdkTestSupport.reset();
        consent(AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        assertTrue(ConsentManager.INSTANCE.isConsentRequired());
        // Mediation type 1 turns the consent requirement off, and setting it back to 0 turns it on
        // again.
        MediationPrefs.setMediationType(context, 1);
        assertFalse(ConsentManager.INSTANCE.isConsentRequired());
        MediationPrefs.setMediationType(context, 0);
        assertTrue(ConsentManager.INSTANCE.showDialog(activity, true, null));
        // A second call returns false while the first dialog is still up.
        assertFalse("a dialog is up", ConsentManager.INSTANCE.showDialog(activity, true, null));

        int[] results = {0};
        // The listener given to init fires once, although notifyContext is called twice.
        ConsentManager.INSTANCE.init(activity, GdprTool.MAX, PRIVACY, applies -> results[0]++);
        ConsentManager.INSTANCE.notifyContext(context);
        ConsentManager.INSTANCE.notifyContext(context);
        assertEquals(1, results[0]);

        ConsentManager.INSTANCE.init(activity, GdprTool.GOOGLE_UMP, PRIVACY, null);
        assertTrue(handler.get(null) instanceof GoogleUmpConsentManager);
        SharedPreferences config = context.getSharedPreferences("OxSDK_consent_config", 0);
        // Once gdpr_tool is written to the OxSDK_consent_config preferences, a later init asking
        // for MAX still installs the Google UMP handler.
        config.edit().putString("gdpr_tool", "GOOGLE_UMP").commit();
        ConsentManager.INSTANCE.init(activity, GdprTool.MAX, PRIVACY, null);
        assertTrue("the stored tool wins", handler.get(null) instanceof GoogleUmpConsentManager);
        assertSame(PRIVACY, ConsentManager.INSTANCE.getPrivacyUrl());
    }

    @Test
    public void sdkStartShowsConsentAndRunsQueuedTasks() {
        // Set before the SDK start, because initialize brings up AppLovin and reads this state.
        AppLovinSdk.consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        core.SdkCore sdk = core.SdkCore.getInstance();
        int[] ran = {0};
        // Queued before the start. The count stays at 0 until initialisation finishes.
        sdk.runWhenInitialized(activity, () -> ran[0]++);
        // The synchronous part sets the context, loads targeting, initialises APS with the
        // manifest app id and sets the OpenWrap store URL. isInitialized stays false until the
        // main looper runs.
        sdk.initialize(activity);
        assertSame(context, sdk.getContext());
        assertTrue(TargetingManager.getInstance().loaded);
        assertTrue(ApsAdHelper.isApsInited);
        assertEquals("the manifest's app id", "YOUR_APS_APP_ID", AdRegistration.getInstance().appId);
        assertNotNull(com.pubmatic.sdk.common.OpenWrapSDK.getApplicationInfo().getStoreURL());
        assertFalse(sdk.isInitialized());
        assertEquals(0, ran[0]);

        // Idling the looper finishes the start: the flag turns true, the queued task runs once,
        // and the terms dialog shows because consent applies.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.isInitialized());
        assertEquals(1, ran[0]);
        assertTrue(latest() instanceof TermsDialog && latest().isShowing());
        // After the start, runWhenInitialized runs the task at once instead of queuing it.
        sdk.runWhenInitialized(activity, () -> ran[0]++);
        assertEquals("at once after the start", 2, ran[0]);
    }

    /**
     * Base declares a private static hello and a protected greet. Child declares neither, so
     * ReflectionUtils must search the superclass to find them.
     */
    public static class Base {
        private static String hello() {
            return "hello";
        }

        protected String greet(String name) {
            return "hi " + name;
        }
    }

    public static class Child extends Base {
    }

    @Test
    public void reflectionUtilsFindsMethodsUpTheChain() {
        assertEquals("hello", ReflectionUtils.invokeStaticNoArgs(Child.class, "hello"));
        assertEquals("hi ann", ReflectionUtils.invokeMethod(new Child(), "greet", new Class[]{String.class}, new Object[]{"ann"}));
        // Arguments that do not match the parameter types give null instead of an exception.
        assertEquals(null, ReflectionUtils.invokeMethod(new Child(), "greet", new Class[]{String.class}, new Object[0]));
        // A method name found nowhere in the chain also gives null.
        assertEquals(null, ReflectionUtils.invokeStatic(Child.class, "missing", new Class[0], new Object[0]));
    }
}
