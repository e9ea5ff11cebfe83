/*
 * Runs an upgrade screen on the shared activity_removeads layout that sells the "calendar_full"
 * subscription and also recognises the "info.garriren.calendar.widget" product. Like RemoveAds, it
 * shows a banner unless ads are disabled, connects the BillingClient, loads the subscription price
 * and looks up owned purchases, one-time products first and then subscriptions. Unlike RemoveAds,
 * it stays open after an unlock. applyProUnlock writes the flags to "MyPrefsFile" and switches the
 * screen to its already-pro state in place.
 */
package org.garriren.calendar;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class UpgradeWidget extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Set by the price query in loadSkuDetails and null until then, which launchPurchaseFlow
     * checks.
     */
    private SkuDetails skuDetails;
    /**
     * Created only when ads are enabled; it stays null otherwise.
     */
    private AdView adView;
    private BillingClient billingClient;
    private android.widget.Button purchaseButton;
    /**
     * Shows the already-pro message, set either at start-up from the proWidget flag or after an
     * unlock.
     */
    private android.widget.TextView statusText;
    private android.widget.FrameLayout adContainer;
    private Toolbar toolbar;

    private AdSize createAdSize() {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Pixel width over density gives the width in dp, truncated; for example, 1440 px at
        // density 3.5 gives about 411.4, so 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void launchPurchaseFlow() {
        // A tap before the asynchronous price query has answered shows the not-ready toast instead
        // of opening the billing flow.
        if (skuDetails != null) {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(this, purchaseParams);
        }else{
            android.widget.Toast.makeText(getApplicationContext(), getString(R.string.productNotReady), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void queryInAppPurchases(){
        PurchasesResponseListener purchaseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchasesList) {
                // A non-empty one-time result is processed directly; only an empty one triggers
                // the subscription query. That query's non-empty result is processed the same way,
                // and an empty one ends the lookup.
                if (!purchasesList.isEmpty()) {
                    processPurchases(purchasesList);
                }else{
                    billingClient.queryPurchasesAsync(QueryPurchasesParams
                                    .newBuilder()
                                    .setProductType("subs")
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult subsResult, java.util.List<com.android.billingclient.api.Purchase> purchases) {
                                    if (!purchases.isEmpty()) {
                                        processPurchases(purchases);
                                    }
                                }
                            });
                }
            }
        };

        // Starts the two-stage lookup; the nested listeners above run only when this asynchronous
        // query answers.
        billingClient.queryPurchasesAsync(QueryPurchasesParams
                        .newBuilder()
                        .setProductType("inapp")
                        .build(),
                purchaseListener
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases) {
        // Purchases completed in the billing flow are processed directly; if the store reports the
        // item as already owned, the owned purchases are looked up instead.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryInAppPurchases();
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.USER_CANCELED) {
            android.widget.Toast.makeText(getApplicationContext(), "Upgrade cancelled", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            // Any other code is shown to the user together with the billing library's debug
            // message.
            String message = "Error " + billingResult.getDebugMessage();
            android.widget.Toast.makeText(getApplicationContext(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void applyProUnlock(boolean hasAdRemoved) {
        // proWidget is written for every unlock. The ad flags, isSub and the hidden banner area
        // apply only when hasAdRemoved is true, as for "calendar_full" or any successful
        // acknowledgement.
        android.content.SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putBoolean("proWidget", true);
        if (hasAdRemoved) {
            editor.putBoolean("isAdsDisabled", true);
            editor.putBoolean("isSub", true);
            editor.putBoolean("hideComAd", true);
            // The ad area is hidden in place because this screen is not restarted after an unlock.
            adContainer.setVisibility(View.GONE);
        }
        editor.apply();
        // Hiding the button and changing the status line makes the screen match the start-up view
        // of a user whose proWidget flag is already set.
        purchaseButton.setVisibility(View.GONE);
        statusText.setText(getString(R.string.pro_already));
    }

    //Implementation for Purchase Acknowledgement
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Both acknowledgement branches in processPurchases share this listener, so a
            // successful acknowledgement always triggers the full unlock, including for the widget
            // product.
            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                applyProUnlock(true);
            }
        }
    };

    void processPurchases(java.util.List<Purchase> purchasesList) {
        for (Purchase purchase : purchasesList) {
            // Process the purchase.
            if (purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==1){
                // Acknowledged purchases unlock now; the others are acknowledged first and unlock
                // in acknowledgeListener.
                if(purchase.isAcknowledged()){
                    applyProUnlock(true);
                }else{
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
                }
            } else if (purchase.getSkus().contains("info.garriren.calendar.widget")&&purchase.getPurchaseState()==1) {
                // An acknowledged widget product unlocks only proWidget and leaves the ad flags
                // and the banner as they are.
                if(purchase.isAcknowledged()){
                    applyProUnlock(false);
                }else{
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
                }
            }else if(purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==2) {
                // A pending subscription only gets this notice and unlocks nothing until a result
                // reports it as purchased.
                android.widget.Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", android.widget.Toast.LENGTH_LONG).show();
            } else if(purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==0){
            }
        }
    }

    private void loadSkuDetails() {
        java.util.List<String> skuList = new java.util.ArrayList<>();
        // Only the subscription is priced, so the button always opens its purchase flow.
        skuList.add("calendar_full");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        // The query is skipped on devices whose billing lacks subscription support, which leaves
        // skuDetails null and the button text unchanged.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK){
            SkuDetailsResponseListener skuDetailsListener =
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         java.util.List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK&&skuDetailsList != null && skuDetailsList.size() > 0) {
                                // Only the first entry is used because one product was requested;
                                // the button then reads the price, " / " and the month string.
                                skuDetails = skuDetailsList.get(0);
                                purchaseButton.setText(skuDetailsList.get(0).getPrice()+" / "+ getString(R.string.month));
                            }
                        }
                    };

            billingClient.querySkuDetailsAsync(params.build(), skuDetailsListener);

        }

    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removeads);
        android.content.SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        // A stored proWidget flag puts the screen into its already-pro state before any billing
        // call answers.
        boolean isProWidget = prefs.getBoolean("proWidget", false);
        adContainer = (android.widget.FrameLayout) findViewById(R.id.adFrame);
        if(adsDisabled){
            adContainer.setVisibility(View.GONE);
        }else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadAd();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = (android.widget.TextView) findViewById(R.id.status);
        purchaseButton = (android.widget.Button) findViewById(R.id.button3);
        // Only the button is hidden; the billing connection below still runs and can apply the
        // unlock again from owned purchases.
        if(isProWidget){
            statusText.setText(getString(R.string.pro_already));
            purchaseButton.setVisibility(View.GONE);
        }
        purchaseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow();
            }
        });

        // enablePendingPurchases lets the client report PENDING purchases, and setListener sends
        // every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Price loading and the owned-purchase lookup both need a ready connection, so
                // they run only after setup succeeds. A failed setup leaves the screen as laid
                // out.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    loadSkuDetails();
                    queryInAppPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
