/*
 * Wraps the billing client behind this package's own callback interfaces and result types.
 * startSetup connects and records whether the connection came up OK. Until it has, the purchase
 * and inventory calls answer SERVICE_UNAVAILABLE at once without contacting the service. A
 * purchase first looks up the product's details, then launches the billing flow. Its outcome
 * arrives later in onPurchasesUpdated, which this object receives as the client's listener, and is
 * handed to the listener stored at launch. Owned purchases found by either path are acknowledged,
 * and dispose clears the connection flag before ending the connection.
 */
package org.selvirio.agenda.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases of the agenda screens, through the device's billing service (the Play Billing
 * Library). The library checks the purchases itself, so the public key is not needed.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Called once the connection attempt ends, with the library's result converted.
     */
    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        /**
         * Called with a null purchase on every failure, and with the bought sku's Purchase on
         * success.
         */
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnQueryInventoryFinishedListener {
        /**
         * Called with an inventory that may be empty, never null.
         */
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * Built with this object as its purchase listener, so every purchase update the library
     * reports reaches onPurchasesUpdated.
     */
    private final BillingClient billingClient;
    /**
     * True only after a connection reported OK; cleared on disconnect and by dispose, and checked
     * before each purchase or inventory query.
     */
    private boolean setupDone;
    /**
     * The sku and listener of the purchase in progress, set just before the flow launches and read
     * by onPurchasesUpdated; only one purchase is tracked, so a second launch replaces the first's
     * listener.
     */
    private String purchaseSku;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }

    /**
     * Copies the library's response code and debug message, so the library's OK code of 0 reads as
     * success in BillingResult.isSuccess.
     */
    private static BillingResult resultOf(com.android.billingclient.api.BillingResult result) {
        return new BillingResult(result.getResponseCode(), result.getDebugMessage());
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                // Any code other than OK leaves the flag false, so later calls answer
                // SERVICE_UNAVAILABLE; the listener gets the converted result either way.
                setupDone = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                listener.onSetupFinished(resultOf(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is started here; calls keep answering SERVICE_UNAVAILABLE until
                // startSetup succeeds again.
                setupDone = false;
            }
        });
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String payload) {
        if (!setupDone) {
            listener.onPurchaseFinished(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Billing is not set up"), null);
            return;
        }
        // The billing flow needs the product's details, so the sku is first looked up as an in-app
        // product.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            // A failed query, a null list or an empty list is reported as ITEM_UNAVAILABLE naming
            // the sku, whatever the query's own code was.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                listener.onPurchaseFinished(new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No such product: " + sku), null);
                return;
            }
            // Stored only once details were found, so a failed lookup leaves any earlier
            // purchase's state as it was.
            purchaseSku = sku;
            purchaseListener = listener;
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
        });
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // Updates that arrive with no purchase in progress are dropped.
        if (purchaseListener == null) {
            return;
        }
        // The stored listener is cleared before it is called, so each launch is answered at most
        // once and a later update without a new launch is ignored.
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // Only a PURCHASED entry containing the requested sku counts; a pending one falls
                // through, so an OK result listing just a pending purchase ends as ERROR with a
                // null purchase.
                if (purchase.getSkus().contains(purchaseSku) && purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    acknowledge(purchase);
                    listener.onPurchaseFinished(resultOf(result), new Purchase(purchaseSku));
                    return;
                }
            }
        }
        // An OK code with no matching purchase becomes ERROR, so a caller never sees success with
        // a null purchase; other codes, such as a cancellation, pass through unchanged.
        listener.onPurchaseFinished(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                ? new BillingResult(BillingClient.BillingResponseCode.ERROR, "The purchase is not complete") : resultOf(result), null);
    }

    /**
     * Acknowledges only purchases not yet acknowledged; the acknowledgement's own result is
     * ignored.
     */
    private void acknowledge(com.android.billingclient.api.Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
        }
    }

    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) {
        // Created first so that even the not-set-up answer carries an empty inventory rather than
        // null.
        final Inventory inventory = new Inventory();
        if (!setupDone) {
            listener.onQueryInventoryFinished(new BillingResult(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Billing is not set up"), inventory);
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // Each PURCHASED entry is acknowledged if needed and added under every sku it
                    // holds; pending entries are left out of the inventory.
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                            acknowledge(purchase);
                            for (String sku : purchase.getSkus()) {
                                inventory.addPurchase(new Purchase(sku));
                            }
                        }
                    }
                    listener.onQueryInventoryFinished(resultOf(result), inventory);
                });
    }

    /** Purchases come back through the billing library's listener, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // Cleared first, so calls made after dispose answer SERVICE_UNAVAILABLE instead of
        // reaching the closed client.
        setupDone = false;
        billingClient.endConnection();
    }
}
