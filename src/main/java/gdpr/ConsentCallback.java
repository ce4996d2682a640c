package gdpr;

public interface ConsentCallback {
    /** Whether GDPR consent applies to this user. */
    void onConsentResult(boolean applies);
}
