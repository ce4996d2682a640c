// Stand-in for Google Play Billing (not served): an owned product.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * Built from fields, not from Play's purchase JSON and signature.
     */
    public Purchase(String sku, String purchaseToken, boolean acknowledged) {
        skus.add(sku);
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
