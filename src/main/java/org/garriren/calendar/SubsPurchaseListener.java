/*
 * Completes the lookup that PurchaseQueryListener falls back to when no one-time products are
 * owned. Found subscriptions go to the same RemoveAds with the same hideComAd flag, and an empty
 * list ends the lookup silently.
 */
package org.garriren.calendar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class SubsPurchaseListener implements PurchasesResponseListener {
    final PurchaseQueryListener outer;
    SubsPurchaseListener(PurchaseQueryListener PQL) {
        outer = PQL;
    }
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
        if (!purchasesList.isEmpty()) {
            outer.removeAds.processPurchases(purchasesList, outer.hideComAd);
        }
    }
}
