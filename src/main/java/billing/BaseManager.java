/*
 * Keeps the store's product ids and maps the game's bridge calls onto the billing work a concrete
 * store manager supplies. The constructor copies the three id arrays from resources into lists,
 * and the lookups and sku lists are answered from those lists. The bridge methods only forward:
 * restorePurchases to refreshPurchases, query to getPrice, and sendEvent to queryInAppPurchases,
 * all of which the subclass implements.
 */
package billing;

import android.content.res.Resources;

import com.classic.wood.block.puzzle.games.R;

import java.util.ArrayList;
import java.util.Arrays;

import common.AppContextHolder;
import game.sdk.bridge.NativeBridge;

/**
 * A store's billing manager, and the game's bridge to it. The product ids come from the
 * iap_consumable, iap_non_consumable and iap_subscription arrays.
 */
public abstract class BaseManager implements NativeBridge {
    private final ArrayList<String> consumables;
    private final ArrayList<String> nonConsumables;
    private final ArrayList<String> subscriptions;

    /**
     * Reads through AppContextHolder's static context, so the application's onCreate must already
     * have run when a manager is built.
     */
    public BaseManager() {
        Resources resources = AppContextHolder.getContext().getResources();
        consumables = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.iap_consumable)));
        nonConsumables = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.iap_non_consumable)));
        subscriptions = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.iap_subscription)));
    }

    /**
     * An exact, case-sensitive match against the ids in the subscription array.
     */
    public boolean isSubscription(String sku) {
        return subscriptions.contains(sku);
    }

    public boolean isConsumable(String sku) {
        return consumables.contains(sku);
    }

    /** The one-time products: consumables and non-consumables. */
    public ArrayList getInAppSkus() {
        // A new list on each call, with the consumables first and then the non-consumables; an id
        // listed in both arrays appears twice.
        ArrayList<String> skus = new ArrayList<>(consumables);
        skus.addAll(nonConsumables);
        return skus;
    }

    public ArrayList getSubsSkus() {
        // A copy, so a caller changing the list leaves the manager's ids as they were.
        return new ArrayList<>(subscriptions);
    }

    public abstract void refreshPurchases();

    /** Consumes the owned copies of the product. */
    public abstract void queryInAppPurchases(String sku);

    public abstract String getPrice(String sku);

    public abstract String getPriceCurrency(String sku);

    public abstract long getPriceMicros(String sku);

    public abstract void openSubscriptions();

    @Override
    public void restorePurchases() {
        // A restore is a plain refresh of what the store reports as owned.
        refreshPurchases();
    }

    @Override
    public String query(String sku) {
        return getPrice(sku);
    }

    @Override
    public void sendEvent(String sku) {
        // The game's event for a product ends in consuming that product's owned copies.
        queryInAppPurchases(sku);
    }
}
