/*
 * Handles the first stage of looking up what the user already owns for RemoveAds. A non-empty
 * one-time-product result goes straight to RemoveAds.processPurchases with the stored hideComAd
 * flag. An empty result starts a subscription query whose answer SubsPurchaseListener reads back
 * from this object's two fields.
 */
package org.garriren.calendar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

class PurchaseQueryListener implements PurchasesResponseListener {
    final boolean hideComAd;
    final RemoveAds removeAds;
    PurchaseQueryListener(RemoveAds RemAds, boolean isthisComAd){
        removeAds = RemAds;
        hideComAd = isthisComAd;
    }
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
        if (!purchasesList.isEmpty()) {
            removeAds.processPurchases(purchasesList, hideComAd);
        }else{
            removeAds.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    new SubsPurchaseListener(PurchaseQueryListener.this));
        }
    }
}
