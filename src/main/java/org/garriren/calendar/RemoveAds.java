/*
 * Runs the purchase screen that sells the "calendar_full" subscription and also recognises the
 * "info.garriren.calendar.removeads" one-time product. onCreate shows a banner unless ads are
 * already disabled, then connects the BillingClient. Once connected, it loads the subscription
 * price into the button and looks up owned purchases through PurchaseQueryListener and
 * SubsPurchaseListener, which call back into processPurchases. New purchases arrive through
 * onPurchasesUpdated and take the same path. An owned and acknowledged purchase, or a successful
 * acknowledgement, writes unlock flags to "MyPrefsFile" and restarts into CalendarActivity.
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

import java.util.ArrayList;
import java.util.List;

/*This class is responsible for handling in-app purchases for both ad-free purchase and the subscription
* The subscription is for the pro widget*/
public class RemoveAds extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Package-private so PurchaseQueryListener can send the follow-up subscription query on the
     * same connected client.
     */
    BillingClient billingClient;
    /**
     * Filled in asynchronously by loadSkuDetails and null until that query succeeds, which
     * launchPurchaseFlow checks.
     */
    private SkuDetails skuDetails;
    /**
     * Created only when ads are enabled and null otherwise, so loadAd must run only in that case.
     */
    private AdView adView;
    /**
     * Read once in onCreate; when true, processPurchases skips the ad-removal product branch.
     */
    private boolean adsDisabled;
    private android.widget.Button purchaseButton;
    private android.widget.FrameLayout adContainer;
    private Toolbar toolbar;

    private AdSize createAdSize() {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Pixel width over density gives the width in dp, truncated; for example, 1080 px at
        // density 2.75 gives 392.7, so 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void launchPurchaseFlow() {
        // A tap before the asynchronous price query has returned shows the not-ready toast instead
        // of opening the billing flow.
        if (skuDetails != null) {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(this, purchaseParams);
        }else{
            android.widget.Toast.makeText(getApplicationContext(), getString(R.string.productNotReady), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void queryInAppPurchases(final boolean hideComAd) {

        // hideComAd travels inside the listener, so it reaches processPurchases whether the owned
        // item is found among one-time products or, in the fallback, among subscriptions.
        PurchasesResponseListener inAppPurchaseListener = new PurchaseQueryListener(this, hideComAd);

        // One-time products are queried first; PurchaseQueryListener queries subscriptions only
        // when this result is empty.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                inAppPurchaseListener
        );
    }


    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    private void loadSkuDetails() {
        List<String> skuList = new ArrayList<>();
        // The list holds only the subscription, so skuDetails, and with it the button's purchase
        // flow, always refer to it.
        skuList.add("calendar_full");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        // The query runs only when the device's billing supports subscriptions, since 0 is
        // BillingResponseCode.OK. Otherwise the button keeps its layout text and skuDetails stays
        // null.
        if (result.getResponseCode() == 0){
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                                // Only the first entry is kept because one product was requested;
                                // the button then shows its price, " / " and the month string.
                                skuDetails = skuDetailsList.get(0);
                                purchaseButton.setText(skuDetailsList.get(0).getPrice()+" / "+ getString(R.string.month));
                            }
                        }
                    });
        }
    }

    private void grantProAndLaunchCalendar(boolean isWidget,boolean hidecomAd) {
        // All flags go to the private "MyPrefsFile" that onCreate, SettingsActivity and
        // UpgradeWidget read.
        android.content.SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        // isWidget marks the subscription case, adding proWidget and isSub; isAdsDisabled is set
        // for both products.
        if(isWidget) {
            editor.putBoolean("proWidget", true);
            editor.putBoolean("isSub", true);
        }
        editor.putBoolean("isAdsDisabled", true);
        if(hidecomAd){
            editor.putBoolean("hideComAd", true);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // activity started next already sees the new flags.
        editor.apply();

        android.content.Intent calendarIntent = new android.content.Intent(this, org.garriren.calendar.CalendarActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes this screen and everything beneath it, so back
        // from the calendar does not return to the purchase page.
        calendarIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(calendarIntent);
    }
    //Implementation for Purchase Acknowledgement
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Both acknowledgement branches of processPurchases share this listener, so a
            // successful acknowledgement of either product calls grantProAndLaunchCalendar with
            // both flags true. Any other response code changes nothing.
            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                grantProAndLaunchCalendar(true,true);
            }
        }
    };

    void processPurchases(List<Purchase> purchasesList, boolean hideComAd) {
        // Branches are tried in order, so a "calendar_full" purchase in the PURCHASED state takes
        // the first branch before the pending check is reached.
        for (Purchase purchase : purchasesList) {
            // Process the purchase.
            if (purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==com.android.billingclient.api.Purchase.PurchaseState.PURCHASED){
                // Acknowledged purchases unlock at once; unacknowledged ones are acknowledged
                // first and unlock in acknowledgeListener.
                if(purchase.isAcknowledged()){
                    grantProAndLaunchCalendar(true,hideComAd);
                }else{
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
                }
            } else if (!adsDisabled&&purchase.getSkus().contains("info.garriren.calendar.removeads")&&purchase.getPurchaseState()==com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                // Reached only for the ad-removal product while adsDisabled is false; once
                // acknowledged, it unlocks with isWidget false, so no widget flags are written.
                if(purchase.isAcknowledged()){
                    grantProAndLaunchCalendar(false,hideComAd);
                }else{
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
                }
            }else if(purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                // A pending subscription grants nothing here; only a later result that reports it
                // as PURCHASED unlocks it.
                android.widget.Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", android.widget.Toast.LENGTH_LONG).show();
            } else if(purchase.getSkus().contains("calendar_full")&&purchase.getPurchaseState()==com.android.billingclient.api.Purchase.PurchaseState.UNSPECIFIED_STATE){
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A completed flow passes hideComAd true, while the start-up lookup in onCreate passes
        // false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            processPurchases(purchases, true);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the store reports the item as already owned, owned purchases are looked up and
            // processed as if just bought.
            queryInAppPurchases(true);
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.USER_CANCELED) {
            android.widget.Toast.makeText(getApplicationContext(), "Upgrade cancelled", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            // Any other code is shown to the user together with the billing library's debug
            // message.
            String message = "Error " + billingResult.getDebugMessage();
            android.widget.Toast.makeText(getApplicationContext(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removeads);
        android.content.SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Read before setting up the ad area, so a user who has already unlocked sees no banner
        // and no ad request is made.
        adsDisabled = prefs.getBoolean("isAdsDisabled", false);
        adContainer = (android.widget.FrameLayout) findViewById(R.id.adFrame);
        if(adsDisabled){
            adContainer.setVisibility(View.GONE);
        }else{
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadAd();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        purchaseButton = (android.widget.Button) findViewById(R.id.button3);
        purchaseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow();
            }
        });

        // enablePendingPurchases lets the client report PENDING purchases, which processPurchases
        // handles; setListener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Price loading and the owned-purchase lookup both need a connected client, so
                // they start only after setup succeeds. On failure, the button keeps its layout
                // text and nothing is restored.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    loadSkuDetails();
                    queryInAppPurchases(false);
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
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
