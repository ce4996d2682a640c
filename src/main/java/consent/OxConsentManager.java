/*
 * Holds the app's consent state in one process-wide instance built on the application context. The
 * choice is stored in "oxsdk_preferences" under "pref_custom_consent_string", where -1 or an
 * absent key means undecided, 0 denied and 1 accepted. Showing either dialog saves a
 * DismissListener, marks a dialog as showing and registers this object as a preference listener.
 * When the dialog writes the key, onSharedPreferenceChanged turns 0 or 1 into
 * SdkCore.setAdsConsent and then unregisters. onDismissed clears the showing flag and runs the
 * listener.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import core.SdkCore;

/**
 * SDK 授权管理器
 * 负责管理用户隐私协议同意状态，持久化存储授权偏好设置
 * 单例模式，支持运行时动态查询和修改授权状态
 */
public class OxConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each call replaces the previous DismissListener, so only the latest one is run.
     */
    public void showConsentDialog(Activity activity, DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        new ConsentDialog(activity).show();
        dialogShowing = true;
        registerPrefListener();
    }

    /**
     * 设置弹窗显示标志
     */
    public void setDialogShowing(boolean showing) {
        this.dialogShowing = showing;
    }

    /**
     * 显示同意协议弹窗
     *
     * @param activity         宿主 Activity
     * @param dismissListener  弹窗关闭回调
     */
    public void showTermsDialog(Activity activity, DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        new TermsDialog(activity).show();
        dialogShowing = true;
        registerPrefListener();
    }

    /**
     * Double-checked locking on a volatile field; the first caller's Context sets the application
     * context used from then on.
     */
    public static OxConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                if (instance == null) {
                    instance = new OxConsentManager(context);
                }
            }
        }
        return instance;
    }

    public volatile static OxConsentManager instance;
    public final SharedPreferences prefs;
    public OxConsentManager(Context context) {
        // Keeping only the application context stops the singleton from holding on to the Activity
        // passed in by the dialogs.
        appContext = context.getApplicationContext();

        prefs = appContext.getSharedPreferences("oxsdk_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Whether the dialog was forced to show. Kept in memory only. It is set solely through
     * setForcedToShow and is never read from the stored preference.
     */
    public boolean forcedToShow = false;

    public void setForcedToShow(boolean forcedToShow) {
        this.forcedToShow = forcedToShow;
    }

    public SharedPreferences getPrefs(){
        return prefs;
    }

    /**
     * 返回弹窗是否被强制显示
     */
    public boolean isForcedToShow(){
        return forcedToShow;
    }


    public DismissListener dismissListener;
    public final Context appContext;
    public boolean dialogShowing = false;
    public final Set listeners = new HashSet<>();

    public static String getPrivacyUrl()
    {
        return ConsentManager.INSTANCE.getPrivacyUrl();
    }

    /**
     * 判断是否需要显示协议弹窗
     *
     * @return true 表示用户尚未选择，false 表示已选择或无偏好存储
     */
    public boolean needsConsent() {
        if (prefs == null) {
            return false;
        }
        // A stored 0 or 1 means no dialog is needed; an absent key reads as -1 and means one is.
        return prefs.getInt("pref_custom_consent_string", -1) == -1;
    }

    /**
     * 判断弹窗是否正在显示
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * 通知授权流程完成
     */
    public void onDismissed() {
        // The flag is cleared before the callback, so the listener already sees isDialogShowing()
        // as false.
        dialogShowing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public final void registerPrefListener(){
        if(prefs!=null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public final void unregisterPrefListener(){
        if(prefs!=null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    public final void grantAds()
    {
        SdkCore.getInstance().setAdsConsent(true, appContext);
    }

    public final void denyAds()
    {
        SdkCore.getInstance().setAdsConsent(false, appContext);
    }

    /**
     * 授权偏好变化时更新广告授权并通知监听者
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key matters; changes to other keys in the same file are ignored and leave the
        // listener registered.
        if("pref_custom_consent_string".equals(key)){
            int v = prefs.getInt("pref_custom_consent_string", -1);
            // A value of -1, or any value other than 0 and 1, leaves ads consent unchanged.
            switch (v){
                case -1:
                    break;
                case 0:
                    denyAds();
                    break;
                case 1:
                    grantAds();
                    break;
                default:
                    break;
            }

            // 通知我们的监听者
            synchronized (this) {
                for (Object l :
                        listeners) {
                    CastGuard.requireNull(l);
                    switch (v) {
                        case -1:
                            throw null;
                        case 0:
                            throw null;
                        case 1:
                            throw null;
                        default:
                            break;
                    }
                }
            }
            // Unregistering after the first change means each shown dialog reacts to a single
            // write; showing another dialog registers again.
            unregisterPrefListener();
        }
    }

    public interface DismissListener {
        /**
         * 弹窗关闭回调
         */
        void onDismiss();
    }
}
