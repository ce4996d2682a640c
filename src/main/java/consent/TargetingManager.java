/*
 * Builds AppLovin targeting keywords from attribution channel and campaign, daily level, deep-user
 * state, install age and lifetime ad revenue. Each keyword group is enabled by a bit in a
 * configured mask, and some values are also sent as Firebase user properties. State lives on a
 * lazily created singleton. Channel, campaign, daily level and deep user are saved together as one
 * JSON string whenever a setter or updateAttribution changes them, and load reads them back once.
 * refresh is the main path: it checks for a context and mediation type 0, updates attribution,
 * runs the daily reset check, then applies the keywords. load should run before any change,
 * because saveKeywords writes all four fields and would replace stored values with in-memory
 * defaults.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.SdkCore;

import java.util.List;

import config.KeywordConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetingManager {

    public static volatile TargetingManager instance;
    /**
     * The volatile field together with the second null check inside the lock lets concurrent first
     * callers share one instance.
     */
    public static TargetingManager getInstance() {
        // double-checked locking
        if (instance == null) {
            synchronized (TargetingManager.class) {
                if (instance == null) {
                    instance = new TargetingManager();
                }
            }
        }
        return instance;
    }

    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    public int dailyLevel = 0;
    /**
     * Set by load even when the stored JSON is missing or malformed, so loading is never retried.
     */
    public boolean loaded;

    public void load(Context context) {
        if (loaded) {
            return;
        }

        loadKeywords(context.getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE));
        loaded = true;
    }

    /**
     * @param deepUser true right after the daily reset; daily level 0 then counts as Medium
     */
    public final void applyKeywords(Context context, boolean deepUser) {
        // Keywords are appended to the list KeywordConfig returns, and the full list is then
        // handed to AppLovin.
        List<String> keywords = KeywordConfig.getBaseKeywords();

        // A channel keyword is added only with a non-empty channel and bit 1 set; for example
        // "Facebook Ads" becomes "channel:Facebook_Ads".
        if (!TextUtils.isEmpty(channel)) {
            if (hasFlag(1)) {
                keywords.add("channel:" + getChannelKeyword());
            }
        }

        if (!TextUtils.isEmpty(campaign)) {
            if (hasFlag(2)) {
                keywords.add("campaign:" + getCampaignKeyword());
            }
        }

        if (hasFlag(4)) {
            String userGroup = "unknown";
            // Levels outside 0 to 2 fall through and give "UserGroup:unknown". After a day
            // rollover, checkDailyReset has set the level to 0 and passes true, so the group is
            // "Medium" rather than "Low".
            switch (dailyLevel) {
            case 2:
                userGroup = "High";
                break;
            case 1:
                userGroup = "Medium";
                break;
            case 0:
                userGroup = "Low";
                if (deepUser) {
                    userGroup = "Medium";
                }
                break;
            }
            keywords.add("UserGroup:" + userGroup);
        }

        // This tests the persisted deep-user field, not the daily-reset parameter.
        if (this.deepUser && hasFlag(8)) {
            keywords.add("DepthUser:true");
        }

        if (hasFlag(32)) {
            if (isNewUser()) {
                keywords.add("is_new_user:true");
            }
        }

        if (hasFlag(16)) {
            double ltv = LtvTracker.getLtv();
            String ltvKeyword = "LTV";
            double mediumLtv = KeywordConfig.getMediumLtv();
            double highLtv = KeywordConfig.getHighLtv();
            if (mediumLtv < highLtv) {
                // With medium 1.0 and high 5.0, an LTV of 3.2 is level 1 and gives
                // "LTV:LTV_Medium". The -1 returned without a context always falls in Low. If the
                // thresholds are not increasing, no LTV keyword is added.
                int ltvLev = ltv < mediumLtv? 0: ltv < highLtv? 1: 2;
                switch (ltvLev) {
                case 0:
                    ltvKeyword += ":LTV_Low";
                    break;
                case 1:
                    ltvKeyword += ":LTV_Medium";
                    break;
                case 2:
                    ltvKeyword += ":LTV_High";
                    break;
                }
                keywords.add(ltvKeyword);
            } else {
                OxLog.error("High ltv should be bigger than medium ltv");
            }
        }

        // Each call replaces the whole AppLovin keyword list with the one built here.
        AppLovinSdk.getInstance(context)
                .getTargetingData()
                .setKeywords(keywords);

        OxLog.debug("ApplovinKeywords:" + keywords);
    }

    /**
     * Keyword groups enabled in the config bit mask:
     * 1 channel, 2 campaign, 4 daily level, 8 deep user, 16 LTV, 32 new user.
     */
    public final boolean hasFlag(int flag) {
        // Every bit of flag must be set in the mask; for example, mask 21 (1 + 4 + 16) enables
        // channel, daily level and LTV.
        return (KeywordConfig.getKeywordFlags() & flag) == flag;
    }

    public final boolean isNewUser() {
        // A negative day count means "not new". The upper bound is inclusive, so with a limit of 7
        // the seventh day still counts.
        int elapsedDays = OxSdkMain.getDaysSinceInstall();
        if (elapsedDays < 0) {
            return false;
        }

        return elapsedDays <= KeywordConfig.getNewUserMaxDays();
    }

    public String getCampaignKeyword() {
        return sanitize(campaign);
    }

    public String getChannelKeyword() {
        return sanitize(channel);
    }

    /**
     * Keeps ASCII letters and digits, turns every other char into '_' and keeps the length, so
     * "Spring-Sale 2" becomes "Spring_Sale_2". A surrogate pair becomes two underscores; null or
     * empty input is returned unchanged.
     */
    public final String sanitize(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        char[] dest = new char[value.length()];
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch >= 'a' && ch <= 'z') {
                dest[i] = ch;
            } else if (ch >= 'A' && ch <= 'Z') {
                dest[i] = ch;
            } else if (ch >= '0' && ch <= '9') {
                dest[i] = ch;
            } else {
                dest[i] = '_';
            }
        }

        return new String(dest);
    }

    public void sendAdjustId() {
        // Nothing is sent until Adjust has attribution and the SDK has a context.
        AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
        if (attribution == null) {
            return;
        }
        Context context = SdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        setAdjustUserProperty(attribution.adid, analytics);
    }

    public final void setAdjustUserProperty(String adid, FirebaseAnalytics analytics) {
        if (TextUtils.isEmpty(adid)) {
            return;
        }
        analytics.setUserProperty("adjust_id", adid);
        OxLog.debug("Setting Analytics User Property:adjust_id," + adid);
    }

    /**
     * The caller supplies the context, which is not checked for null here.
     */
    public void setLtvUserProperty(Context context, String formattedLtv) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("lt_ad_value", formattedLtv);
        OxLog.debug("Setting Analytics User Property:lt_ad_value," + formattedLtv);
    }


    public void refresh() {
        Context context = SdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }

        // Any mediation type other than 0 skips attribution, the daily reset and keywords
        // entirely.
        if (SdkCore.getInstance().getMediationType(context) != 0) {
            return;
        }

        updateAttribution();

        // The reset check must run first, so that a new day zeroes the daily level before keywords
        // are built.
        applyKeywords(context, checkDailyReset(context));
    }

    public final void updateAttribution() {
        String network = null;
        String campaign = null;
        // of courese, googleplay attribution take precedence over those from adjust.
        String gcampaign = KeywordConfig.getInstallCampaign();
        // A Google Play install campaign wins unless it is empty or "default_campaign". In that
        // case Adjust's network and campaign are used if Adjust has attribution; otherwise both
        // become "unknown".
        if (TextUtils.isEmpty(gcampaign) || TextUtils.equals(gcampaign, "default_campaign")) {
            if (Adjust.getDefaultInstance().getAttribution() != null) {
                network = Adjust.getDefaultInstance().getAttribution().network;
                campaign = Adjust.getDefaultInstance().getAttribution().campaign;
            }
        } else {
            network = "google";
            campaign = gcampaign;
        }
        // Values are compared after normalization, so an unchanged attribution causes no
        // preferences write on each refresh.
        if (TextUtils.equals(orUnknown(network), channel) && TextUtils.equals(orUnknown(campaign), this.campaign)) {
            return;
        }
        channel = orUnknown(network);
        this.campaign = orUnknown(campaign);
        saveKeywords();
    }

    public void setDailyLevel(int currentLevel) {
        // Persisting happens only on a real change, which keeps repeated calls cheap.
        if (currentLevel == dailyLevel) {
            return;
        }
        dailyLevel = currentLevel;
        saveKeywords();
    }

    public void setDeepUser(boolean deep) {
        if (deepUser == deep) {
            return;
        }
        deepUser = deep;
        saveKeywords();
    }

    /**
     * Check if daily reset is necessary or not, and saves today's timestamp
     */
    public final boolean checkDailyReset(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE);
        long lastTimestamp = prefs.getLong("last_load_timestamp", 0L);
        // The count is whole days since the Unix epoch, so the reset happens at UTC midnight
        // rather than local midnight. The stored default of 0 makes the first call reset.
        long currentTimestamp = System.currentTimeMillis() / 1000 / 60 / 60 / 24; // days
        if (lastTimestamp == currentTimestamp) {
            return false;
        }

        // setDailyLevel saves the keywords only if the level was not already 0.
        setDailyLevel(0);
        prefs.edit().putLong("last_load_timestamp", currentTimestamp).apply();
        return true;
    }

    public final String orUnknown(String key) {
        if (TextUtils.isEmpty(key)) {
            return "unknown";
        } else {
            return key;
        }
    }

    /**
     * Keys missing from the JSON keep their current field values. If parsing fails partway, fields
     * assigned before the error keep their new values.
     */
    public final void loadKeywords(SharedPreferences prefs) {
        String keywordsJson = prefs.getString("keywords_json", null);
        if (TextUtils.isEmpty(keywordsJson)) {
            return;
        }

        OxLog.debug("Applovin Keywords Initialize:" + keywordsJson);
        try {
            JSONObject json = new JSONObject(keywordsJson);
            if (json.has("channel")) {
                channel = json.getString("channel");
            }
            if (json.has("campaign")) {
                campaign = json.getString("campaign");
            }
            if (json.has("daily_level")) {
                dailyLevel = json.getInt("daily_level");
            }
            if (json.has("deep_user")) {
                deepUser = json.getBoolean("deep_user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void saveKeywords() {
        // Without a context nothing is persisted, while the in-memory fields already hold the
        // change.
        Context applicationContext = SdkCore.getInstance().getContext();
        if (applicationContext == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("channel", channel);
            json.put("campaign", campaign);
            json.put("daily_level", dailyLevel);
            json.put("deep_user", deepUser);

            String keywordsJson = json.toString();
            applicationContext
                    .getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE)
                    .edit()
                    .putString("keywords_json", keywordsJson)
                    .apply();
            OxLog.debug("Applovin Keywords Changing:" + keywordsJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
