/*
 * Checks the agenda's remove-ads button against ShadowBillingClient, whose static state holds what
 * is on sale, what is owned, counts of purchase flows and purchase queries, and the acknowledged
 * tokens. That state is reset before every test, and a test then sells or owns the item, opens the
 * agenda and clicks the button. Hidden ads show up three ways at once: the ad view and the button
 * are GONE and "isAdsDisabled" is true in the shared preferences.
 */
package org.selvirio.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import info.garriren.calendar.R;

import org.garriren.calendar.ShadowBillingClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The agenda's remove-ads button. */
@RunWith(RobolectricTestRunner.class)
public class AgendaBillingTest {

    /**
     * The product id of the remove-ads item; acknowledged purchases are recorded as "token-" plus
     * this id.
     */
    static final String REMOVE_ADS = "info.garriren.calendar.removeads";

    @Before
    public void nothingOwned() {
        // The shadow's state is static, so without this reset one test's sales and purchases would
        // reach the next.
        ShadowBillingClient.reset();
    }

    static void assertAds(AgendaActivity activity, boolean shown) {
        // The ad view, the button and the stored flag must all agree, whichever way ads end up.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, activity.findViewById(R.id.ads).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.buyButton).getVisibility());
        assertEquals(!shown, AgendaActivityTest.prefs().getBoolean("isAdsDisabled", false));
    }

    @Test
    public void withoutABillingServiceNothingChanges() {
        // Without the billing shadow, clicking the button and draining the looper leave the ads in
        // place.
        AgendaActivity activity = AgendaActivityTest.openAgain();
        activity.findViewById(R.id.buyButton).performClick();
        AgendaActivityTest.idle();
        assertAds(activity, true);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void aFailedPurchaseLooksForOneAlreadyOwned() throws Exception {
        // An owned purchase with nothing on sale: the start still shows ads, the failed buy makes
        // the activity find the owned item and hide ads, and the stored flag keeps them hidden on
        // the next start.
        ShadowBillingClient.own("inapp", ShadowBillingClient.purchase(REMOVE_ADS, 0, true));
        AgendaActivity activity = AgendaActivityTest.openAgain();
        assertAds(activity, true);
        activity.findViewById(R.id.buyButton).performClick(); // nothing on sale: the purchase fails
        AgendaActivityTest.idle();
        assertAds(activity, false);

        AgendaActivity again = AgendaActivityTest.openAgain();
        assertAds(again, false);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void aPurchaseOfRemoveAdsHidesTheAds() throws Exception {
        // With the item on sale, one click starts exactly one purchase flow, and ads stay until
        // the billing listener reports the result.
        ShadowBillingClient.sell(REMOVE_ADS, "RM 3.90");
        AgendaActivity activity = AgendaActivityTest.openAgain();
        activity.findViewById(R.id.buyButton).performClick();
        assertEquals(1, ShadowBillingClient.purchaseFlows);
        assertAds(activity, true);
        // The billing library reports the purchase to its listener.
        activity.mHelper.onPurchasesUpdated(ShadowBillingClient.result(0),
                Collections.singletonList(ShadowBillingClient.purchase(REMOVE_ADS, 0, false)));
        // A reported purchase is acknowledged by its token before ads are hidden.
        assertEquals(Collections.singletonList("token-" + REMOVE_ADS), ShadowBillingClient.acknowledged);
        assertAds(activity, false);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void aCancelledPurchaseChangesNothing() throws Exception {
        ShadowBillingClient.sell(REMOVE_ADS, "RM 3.90");
        AgendaActivity activity = AgendaActivityTest.openAgain();
        activity.findViewById(R.id.buyButton).performClick();
        // Result code 1 with no purchases leaves ads shown, but the activity still queries
        // purchases.
        activity.mHelper.onPurchasesUpdated(ShadowBillingClient.result(1), null);
        assertAds(activity, true);
        assertFalse(ShadowBillingClient.purchaseQueries == 0); // the inventory was asked
    }
}
