/*
 * Shows a consent dialog that cannot be cancelled, with its checkbox prefilled from
 * "pref_custom_consent_string" in OxConsentManager's preferences. The privacy text gets a
 * clickable link when a privacy URL is configured, and a list of policy URLs opens each one in a
 * browser. Both the close and save buttons pass 1 (checked) or 0 (unchecked) to saveConsent, which
 * logs an analytics event and stores the value. Save then ends the flow through
 * OxConsentManager.onDismissed. Close does the same only when the manager is flagged as forced to
 * show, and otherwise opens TermsDialog.
 */
package consent;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.safedk.android.utils.Logger;

import res.ArrayRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * SDK 的 Consent 弹窗
 */
public class ConsentDialog extends Dialog {
    // 用户偏好
    // 1：接受 0：拒绝 -1：未选择
    public int consentState;
    /**
     * Final field assigned from the inflated layout; close and save both read the user's current
     * choice from it.
     */
    public final CheckBox consentCheckBox;

    public ConsentDialog(Context context){
        super(context, StyleRes.consentDialogTheme);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.consentDialog);
        // Together with setCancelable(false), the dialog can only be left through the close or
        // save button, so a choice is always written.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The default of 1 makes a device with nothing stored start with the box checked, unlike
        // needsConsent in OxConsentManager, where a default of -1 means undecided.
        int initialState = OxConsentManager.getInstance(context).getPrefs().getInt("pref_custom_consent_string", 1);

        consentState = initialState;

        // Both accepted (1) and undecided (-1) show as checked; only a stored 0 starts unchecked.
        boolean isGranted = (initialState == 1 || initialState == -1);

        consentCheckBox = findViewById(IdRes.consentCheckBox);
        consentCheckBox.setChecked(isGranted);

        TextView tvContent = findViewById(IdRes.consentText);
        tvContent.setText(buildPolicyText(context));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());


        ListView listView = findViewById(IdRes.policyList);
        ConsentOptionAdapter consentOptionAdapter = new ConsentOptionAdapter(
                context,
                LayoutRes.policyItem,
                context.getResources().getStringArray(ArrayRes.policyUrls)
        );
        listView.setAdapter(consentOptionAdapter);

        AdEvents.trackEvent("show_sdk_consent_option", null);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Each list item is a URL string taken from the policyUrls array resource.
            String url = (String) consentOptionAdapter.getItem(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // Unlike the privacy-link intent below, this one adds no FLAG_ACTIVITY_NEW_TASK;
                // ActivityNotFoundException, raised when no app can open the URL, becomes a toast.
                startActivitySafely(context, intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(StringRes.noBrowser),  Toast.LENGTH_LONG).show();
            }
        });

        // 返回按钮
        View ivClose = findViewById(IdRes.closeButton);
        ivClose.setOnClickListener((v)->{
            onCloseClicked(context, v);
        });

        // 保存按钮
        View btnSave = findViewById(IdRes.saveButton);
        btnSave.setOnClickListener((v)->{
            onSaveClicked(context, v);
        });
    }

    private void onCloseClicked(Context context, View v) {
        AdEvents.trackEvent("click_sdk_consent_back_key", null);
        // Backing out also records the checkbox state, so the current choice is saved rather than
        // discarded.
        consentState = consentCheckBox.isChecked() ? 1 : 0;
        saveConsent(consentState);

        OxConsentManager manager = OxConsentManager.getInstance(context);
        // This checks the manager's in-memory flag, not the value just saved. When the flag is
        // false the flow isn't finished here; TermsDialog is shown instead.
        if(manager.isForcedToShow()){
            manager.onDismissed();
        }else{
            new TermsDialog(context).show();
        }
        dismiss();
    }

    private void onSaveClicked(Context context, View v) {
        if(consentCheckBox.isChecked()){
            AdEvents.trackEvent("click_sdk_consent_save_accept", null);
        } else{
            AdEvents.trackEvent("click_sdk_consent_save_reject", null);
        }

        consentState = consentCheckBox.isChecked() ? 1 : 0;
        saveConsent(consentState);
        // onDismissed clears the manager's showing flag and fires its DismissListener, whatever
        // the manager's forced flag is.
        OxConsentManager.getInstance(context).onDismissed();
        dismiss();
    }

    public final SpannableString buildPolicyText(Context context) {
        String text = context.getString(StringRes.consentText);
        String url = OxConsentManager.getPrivacyUrl();
        if(TextUtils.isEmpty(url)){
            return new SpannableString(text);
        }
        // 需要超链接
        SpannableString sp = new SpannableString(text);
        String toLink = context.getString(StringRes.privacyLink);
        // begin is -1 when the link text is absent, and no span is then applied. For example, with
        // text "Read our Privacy Policy" and link "Privacy Policy", begin is 9 and end is 23.
        int begin = text.indexOf(toLink);
        int end = begin + toLink.length();
        if (begin != -1) {
            sp.setSpan(new UnderlineSpan(), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse(url);
                    // FLAG_ACTIVITY_NEW_TASK lets the browser start even when the context passed
                    // in is not an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(uri);
                    try {
                        startActivitySafely(context, intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, context.getString(StringRes.noBrowser), Toast.LENGTH_LONG).show();
                    }
                }
            }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(ColorRes.linkColor)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
    /**
     * A choice of 1 logs consent_gdpr_yes; any other value, including -1, logs consent_gdpr_no
     * before it is stored.
     */
    public final void saveConsent(int choice){
        if(choice==1) {
            AdEvents.trackEvent("consent_gdpr_yes", null);
        } else {
            AdEvents.trackEvent("consent_gdpr_no", null);
        }

        SharedPreferences sp = OxConsentManager.getInstance(getContext()).getPrefs();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        // 已存的值和要写入的值都为 -1 时，先清除该键
        int value = sp.getInt("pref_custom_consent_string", -1);
        if(value==-1 && choice==-1){
            editor.remove("pref_custom_consent_string").apply();
        }

        // Storing a changed value for this key is what reaches
        // OxConsentManager.onSharedPreferenceChanged while its listener is registered, which then
        // grants or denies ads.
        editor
                .putInt("pref_custom_consent_string", choice)
                .apply();
    }

    /**
     * Renders each policy URL as underlined text; items are held as a raw Object array, so getItem
     * is cast back to CharSequence.
     */
    public static class ConsentOptionAdapter extends ArrayAdapter {

        public ConsentOptionAdapter(Context context, int itemLayout, Object[] itemDatas) {
            super(context, itemLayout, itemDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the item layout's root view to be an AppCompatTextView; any other
            // view type throws ClassCastException.
            AppCompatTextView textView = (AppCompatTextView) super.getView(position, convertView, parent);
            CharSequence policyUrl = (CharSequence) getItem(position);
            SpannableString policyUrlSpan = new SpannableString(policyUrl);
            // The underline spans the whole URL, from 0 to its length.
            policyUrlSpan.setSpan(new UnderlineSpan(), 0, policyUrlSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(policyUrlSpan);
            return textView;
        }
    }
    /**
     * A null intent is ignored; otherwise context.startActivity runs directly and any
     * ActivityNotFoundException reaches the caller, which is why both call sites catch it.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
