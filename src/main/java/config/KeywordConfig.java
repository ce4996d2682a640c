package config;

import java.util.ArrayList;
import java.util.List;

import consent.AppInfoUtils;
import consent.ConfigProviderFactory;
import consent.ConfigValueReader;

/**
 * Remote settings of the targeting keywords and the ad events, each with its default.
 */
public abstract class KeywordConfig {

    private static ConfigValueReader config() {
        return ConfigProviderFactory.getInstance().getDefaultProvider();
    }

    /** A new mutable list of the comma-separated base keywords. */
    public static List<String> getBaseKeywords() {
        List<String> keywords = new ArrayList<>();
        for (String keyword : config().getString("base_keywords", "").split(",")) {
            if (!keyword.trim().isEmpty()) keywords.add(keyword.trim());
        }
        return keywords;
    }

    public static double getMediumLtv() {
        return config().getDouble("medium_ltv", 1.0);
    }

    public static double getHighLtv() {
        return config().getDouble("high_ltv", 5.0);
    }

    /** Bit mask of the keyword groups sent; all six by default. */
    public static int getKeywordFlags() {
        return config().getInt("keyword_flags", 63);
    }

    public static int getNewUserMaxDays() {
        return config().getInt("new_user_max_days", 7);
    }

    public static String getInstallCampaign() {
        return config().getString("install_campaign", null);
    }

    public static int getEventLevel() {
        return config().getInt("event_level", 2);
    }

    /** Whether the format's bit is set in the disabled-formats mask. */
    public static boolean isFormatDisabled(int bit) {
        return (config().getInt("disabled_formats", 0) & bit) != 0;
    }

    /**
     * Whether the memory limit for the format is reached: the free memory (MB) is under the
     * configured minimum for it. No minimum is configured by default.
     */
    public static boolean isMemoryLimitReached(String format) {
        int minimum = config().getInt("memory_limit_" + format, 0);
        if (minimum <= 0) return false;
        return Math.min(AppInfoUtils.getAppAvailableMemory(), AppInfoUtils.getDeviceAvailableMemory()) < minimum;
    }
}
