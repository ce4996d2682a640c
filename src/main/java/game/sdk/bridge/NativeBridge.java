package game.sdk.bridge;

/**
 * What the game asks of the platform through SugarActivity: purchases and their queries.
 */
public interface NativeBridge {
    void purchase(String sku);

    void restorePurchases();

    String query(String sku);

    void sendEvent(String sku);
}
