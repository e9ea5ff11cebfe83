/*
 * Holds owned purchases keyed by sku, filled by BillingHelper's inventory query; getPurchase
 * returns null for any sku not owned.
 */
package org.selvirio.agenda.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
