package consent;

/**
 * The ad formats that AdEvents reports.
 */
public enum AdFormat {
    BANNER, MREC, INTERSTITIAL, REWARDED
}
