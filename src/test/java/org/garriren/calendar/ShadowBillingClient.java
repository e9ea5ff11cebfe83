/*
 * Replaces the billing client implementation in tests with synchronous answers drawn from public
 * static state. Tests fill the catalogue with sell, add owned purchases with own and purchase, and
 * later read which tokens were acknowledged and how many purchase queries and flows ran. Each
 * implemented method except endConnection reports response code 0 and calls its listener before
 * returning, so app code continues within the same call. All instances share the statics, so they
 * hold nothing per client, and reset must run before each test.
 */
package org.garriren.calendar;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in, in the tests alone, for a billing service that answers (this host has none): the products it
 * sells and the purchases the user owns are the test's.
 */
@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowBillingClient {
    /**
     * Owned purchases grouped by the type key that queryPurchasesAsync receives; a repeated
     * purchase is kept twice.
     */
    public static final Map<String, List<Purchase>> owned = new HashMap<>();
    /**
     * The catalogue; a details query returns only the products it asks for, in this list's order.
     */
    public static final List<SkuDetails> products = new ArrayList<>();
    /**
     * Purchase tokens in the order they were acknowledged.
     */
    public static final List<String> acknowledged = new ArrayList<>();
    public static int purchaseQueries;
    public static int purchaseFlows;

    /** The tests call this before each: a shadow's own statics outlive a test. */
    public static void reset() {
        owned.clear();
        products.clear();
        acknowledged.clear();
        purchaseQueries = 0;
        purchaseFlows = 0;
    }

    /**
     * The debug message repeats the code, so a failed assertion on a result shows which code it
     * held.
     */
    public static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    /** A purchase of this product; state 0 is purchased, 4 pending. */
    public static Purchase purchase(String sku, int state, boolean acknowledged) throws JSONException {
        // Builds the JSON that Purchase parses; the token is "token-" plus the product id, so an
        // acknowledged token shows which product it belongs to.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged
                + ",\"purchaseToken\":\"token-" + sku + "\"}", "signature");
    }

    public static void own(String type, Purchase purchase) {
        // The first purchase of a type creates that type's list.
        owned.computeIfAbsent(type, t -> new ArrayList<>()).add(purchase);
    }

    public static void sell(String sku, String price) throws JSONException {
        // The type is fixed to "subs", so every product sold here is a subscription.
        products.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}"));
    }

    @Implementation
    protected void startConnection(BillingClientStateListener listener) {
        // The listener runs before startConnection returns, so setup counts as finished at once.
        listener.onBillingSetupFinished(result(0));
    }

    @Implementation
    protected BillingResult isFeatureSupported(String feature) {
        return result(0);
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // A requested product that was never sold is left out, and the listener still gets code 0
        // with the rest.
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (params.getSkusList().contains(product.getSku())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(result(0), found);
    }

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        purchaseQueries++;
        // The value returned by params.zza() is used as the type key; a type with no purchases
        // gets an empty list.
        listener.onQueryPurchasesResponse(result(0), owned.getOrDefault(params.zza(), new ArrayList<>()));
    }

    @Implementation
    protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(result(0));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only counts the call; the app receives no purchase update from it.
        purchaseFlows++;
        return result(0);
    }

    @Implementation
    protected void endConnection() {
    }
}
