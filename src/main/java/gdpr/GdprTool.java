package gdpr;

/**
 * The consent tools ConsentManager can use.
 */
public enum GdprTool {
    MAX, GOOGLE_UMP
}
