/*
 * Holds the fixed event-name lists that AdEvents uses to route analytics events. The lists decide
 * which names pass the configured event level, which are always sent as revenue events, and which
 * get a persisted counter.
 */
package consent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AdEventNames {
    /**
     * Names listed here are dispatched at any event level. The six AdLTV names are also in
     * ltvEvents, so they are both always sent and counted.
     */
    public static final List<String> revenueEvents = Arrays.asList("AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top60Percent", "Ad_Impression_Revenue", "Total_Ads_Revenue_001", "Total_Ads_Revenue_m", "Total_Ads_Revenue_n", "Ad_Memory_Limited");
    public static final List<String> adEvents = Arrays.asList("Ad_Request", "Ad_Loaded", "Ad_Failed", "Ad_Show", "Ad_Showing", "Ad_Impression", "Ad_Show_Failed", "Ad_Click", "Ad_Close", "Ad_GottenCredit");
    public static final List<String> consentEvents = Arrays.asList("show_sdk_consent_privacy", "click_sdk_consent_back_key", "click_sdk_consent_save_accept", "click_sdk_consent_save_reject", "click_sdk_consent_more", "consent_gdpr_yes", "consent_gdpr_no", "show_sdk_consent_option");
    public static final List<String> noEvents = Collections.emptyList();
    public static final List<String> ltvEvents = Arrays.asList("AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top60Percent");
    /**
     * Keyed by event level: 1 admits adEvents and 2 admits consentEvents. Level 3 maps to an empty
     * list, so it adds nothing beyond level 2.
     */
    public static final Map<Integer, List<String>> eventsByTier = new HashMap<>(3);

    static {
        eventsByTier.put(1, adEvents);
        eventsByTier.put(2, consentEvents);
        eventsByTier.put(3, noEvents);
    }

    /**
     * Tier n from 1 to 6 gives the Top(10·n)Percent name, so 4 gives AdLTV_OneDay_Top40Percent;
     * any other tier returns null.
     */
    public static String getLtvEventName(int tier) {
        switch (tier) {
            case 1:
                return "AdLTV_OneDay_Top10Percent";
            case 2:
                return "AdLTV_OneDay_Top20Percent";
            case 3:
                return "AdLTV_OneDay_Top30Percent";
            case 4:
                return "AdLTV_OneDay_Top40Percent";
            case 5:
                return "AdLTV_OneDay_Top50Percent";
            case 6:
                return "AdLTV_OneDay_Top60Percent";
            default:
                return null;
        }
    }

    public static boolean isRevenueEvent(String eventName) {
        return revenueEvents.contains(eventName);
    }
}
