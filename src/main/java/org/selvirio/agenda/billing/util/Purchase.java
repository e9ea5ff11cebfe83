package org.selvirio.agenda.billing.util;

/**
 * A product the user owns.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
