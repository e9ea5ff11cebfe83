/*
 * Tests purchases in RemoveAds, UpgradeWidget and the calendar's subscription check. The results
 * are read from the boolean preference flags "isAdsDisabled", "proWidget", "isSub" and
 * "hideComAd". Tests without ShadowBillingClient run with no billing service on the Robolectric
 * host. Tests with it get a billing client whose products, owned purchases and counters are set
 * and read through its static members. Those statics are cleared before each test. Owned purchases
 * found when a screen starts, and purchase updates passed in directly, both set the flags. The
 * owning screens then restart the calendar with NEW_TASK and CLEAR_TASK.
 */
package org.garriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Purchases: unpaid on this host, and through a test's billing service that answers. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void nothingOwned() {
        // ShadowBillingClient keeps its products, owned purchases and counters in static state,
        // which would otherwise carry over from one test to the next.
        ShadowBillingClient.reset();
    }

    /**
     * Reads a purchase flag from the shared preferences. A missing key reads as false.
     */
    static boolean flag(String name) {
        return CalendarActivityTest.prefs().getBoolean(name, false);
    }

    static RemoveAds removeAds() {
        RemoveAds activity = Robolectric.buildActivity(RemoveAds.class).setup().get();
        CalendarActivityTest.idle();
        return activity;
    }

    static UpgradeWidget upgradeWidget() {
        UpgradeWidget activity = Robolectric.buildActivity(UpgradeWidget.class).setup().get();
        CalendarActivityTest.idle();
        return activity;
    }

    /**
     * Checks that the activity restarted the calendar, with exactly NEW_TASK and CLEAR_TASK in the
     * flag word, so the old task is replaced.
     */
    static void assertCalendarStarted(android.app.Activity activity) {
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, calendar.getFlags());
    }

    @Test
    public void withoutABillingServiceNothingIsBought() {
        RemoveAds activity = removeAds();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adFrame)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // With no service, no product is loaded, so the buy button only shows the productNotReady
        // toast.
        activity.findViewById(R.id.button3).performClick();
        assertEquals(activity.getString(R.string.productNotReady), ShadowToast.getTextOfLatestToast());
        assertFalse(flag("isAdsDisabled"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void theSubscriptionsPriceAndPurchaseFlow() throws Exception {
        // Registering the product with a price lets the screen's product query return it. The
        // price is shown on the button as price / month.
        ShadowBillingClient.sell("calendar_full", "RM 4.90");
        RemoveAds activity = removeAds();
        Button button = activity.findViewById(R.id.button3);
        assertEquals("RM 4.90 / " + activity.getString(R.string.month), button.getText().toString());
        assertEquals(2, ShadowBillingClient.purchaseQueries); // in-app, then subscriptions
        button.performClick();
        // The click opens one purchase flow but sets no flag. Flags change only when a purchase
        // arrives.
        assertEquals(1, ShadowBillingClient.purchaseFlows);
        assertFalse(flag("isAdsDisabled"));
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void anOwnedSubscriptionGrantsTheProWidgetAndNoAds() throws Exception {
        // An owned, already acknowledged subscription is found by the purchase query while the
        // screen starts.
        ShadowBillingClient.own("subs", ShadowBillingClient.purchase("calendar_full", 0, true));
        RemoveAds activity = removeAds();
        assertTrue(flag("proWidget") && flag("isSub") && flag("isAdsDisabled"));
        // hideComAd stays false when the subscription needs no acknowledgement, unlike the next
        // test.
        assertFalse(flag("hideComAd"));
        assertCalendarStarted(activity);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void anUnacknowledgedPurchaseIsAcknowledgedFirst() throws Exception {
        ShadowBillingClient.own("subs", ShadowBillingClient.purchase("calendar_full", 0, false));
        RemoveAds activity = removeAds();
        // The shadow names each purchase token after its product, so the list shows exactly the
        // subscription was acknowledged once.
        assertEquals(Collections.singletonList("token-calendar_full"), ShadowBillingClient.acknowledged);
        // After acknowledging, hideComAd is set too, besides the pro widget and ads-off flags.
        assertTrue(flag("proWidget") && flag("isAdsDisabled") && flag("hideComAd"));
        assertCalendarStarted(activity);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void theRemoveAdsProductTurnsOffAdsAlone() throws Exception {
        // The in-app remove-ads product sets only isAdsDisabled. The pro widget stays locked.
        ShadowBillingClient.own("inapp", ShadowBillingClient.purchase("info.garriren.calendar.removeads", 0, true));
        RemoveAds activity = removeAds();
        assertTrue(flag("isAdsDisabled"));
        assertFalse(flag("proWidget"));
        assertCalendarStarted(activity);
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void purchaseUpdatesOfEachKind() throws Exception {
        RemoveAds activity = removeAds();
        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.OK),
                Collections.singletonList(ShadowBillingClient.purchase("calendar_full", 4, false)));
        assertEquals("Purchase is Pending. Please complete Transaction", ShadowToast.getTextOfLatestToast());
        assertFalse(flag("isAdsDisabled"));

        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.USER_CANCELED), null);
        assertEquals("Upgrade cancelled", ShadowToast.getTextOfLatestToast());
        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.ERROR), null);
        // The error toast carries the response code's number, and BillingResponseCode.ERROR is 6.
        assertEquals("Error code 6", ShadowToast.getTextOfLatestToast());

        // The owned purchase is registered before the update. On ITEM_ALREADY_OWNED the screen
        // reads owned purchases again, finds it, and turns ads off.
        ShadowBillingClient.own("inapp", ShadowBillingClient.purchase("info.garriren.calendar.removeads", 0, true));
        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(flag("isAdsDisabled"));

        // An OK update with an acknowledged subscription grants the pro widget straight away.
        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.OK),
                Collections.singletonList(ShadowBillingClient.purchase("calendar_full", 0, true)));
        assertTrue(flag("proWidget"));
    }

    @Test
    public void removeAdsShowsNoBannerOnceAdsAreOff() {
        CalendarActivityTest.prefs().edit().putBoolean("isAdsDisabled", true).commit();
        // Both purchase screens read the flag at creation and hide their banner frame.
        assertEquals(View.GONE, removeAds().findViewById(R.id.adFrame).getVisibility());
        assertEquals(View.GONE, upgradeWidget().findViewById(R.id.adFrame).getVisibility());
    }

    @Test
    public void upgradeWidgetWithoutABillingService() {
        UpgradeWidget activity = upgradeWidget();
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adFrame)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // As on RemoveAds, with no service the button only toasts productNotReady and leaves
        // proWidget off.
        activity.findViewById(R.id.button3).performClick();
        assertEquals(activity.getString(R.string.productNotReady), ShadowToast.getTextOfLatestToast());
        assertFalse(flag("proWidget"));
    }

    @Test
    @Config(shadows = ShadowBillingClient.class)
    public void theWidgetProductUnlocksTheProWidget() throws Exception {
        // The widget product unlocks only the pro widget. Ads stay on, the buy button hides, and
        // the status reads pro_already.
        ShadowBillingClient.own("inapp", ShadowBillingClient.purchase("info.garriren.calendar.widget", 0, true));
        UpgradeWidget activity = upgradeWidget();
        assertTrue(flag("proWidget"));
        assertFalse(flag("isAdsDisabled"));
        assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
        assertEquals(activity.getString(R.string.pro_already), ((TextView) activity.findViewById(R.id.status)).getText().toString());

        // A subscription update on the widget screen is acknowledged first. It then sets
        // isAdsDisabled and isSub and hides the banner at once.
        activity.onPurchasesUpdated(ShadowBillingClient.result(BillingResponseCode.OK),
                Collections.singletonList(ShadowBillingClient.purchase("calendar_full", 0, false)));
        assertEquals(Collections.singletonList("token-calendar_full"), ShadowBillingClient.acknowledged);
        assertTrue(flag("isAdsDisabled") && flag("isSub"));
        assertEquals(View.GONE, activity.findViewById(R.id.adFrame).getVisibility());
    }

    @Test
    public void aProUserSeesNoButton() {
        // The proWidget flag alone hides the button, with no billing query needed.
        CalendarActivityTest.prefs().edit().putBoolean("proWidget", true).commit();
        UpgradeWidget activity = upgradeWidget();
        assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
        assertEquals(activity.getString(R.string.pro_already), ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    @Config(shadows = {ShadowBillingClient.class, ShadowGooglePlayServicesUtilLight.class})
    public void anEndedSubscriptionTurnsTheFlagsOffAndRestartsTheCalendar() {
        // The flags claim a subscription, but the reset shadow owns nothing. At start, the
        // calendar's check clears all three flags.
        CalendarActivityTest.prefs().edit().putBoolean("isSub", true).putBoolean("proWidget", true).putBoolean("isAdsDisabled", true).commit();
        CalendarActivity activity = CalendarActivityTest.start();
        assertFalse(flag("isSub") || flag("proWidget") || flag("isAdsDisabled"));
        AlertDialog dialog = CalendarActivityTest.latestDialog();
        assertEquals(activity.getString(R.string.cal_subscription_ended), shadowOf(dialog).getMessage().toString());
        // The dialog's positive button restarts the calendar in a new task, so it comes up without
        // the subscription.
        CalendarActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertCalendarStarted(activity);
    }

    @Test
    @Config(shadows = {ShadowBillingClient.class, ShadowGooglePlayServicesUtilLight.class})
    public void aLiveSubscriptionKeepsTheFlags() throws Exception {
        // The subscription query finds the owned subscription, so the stored flags stay set.
        ShadowBillingClient.own("subs", ShadowBillingClient.purchase("calendar_full", 0, true));
        CalendarActivityTest.prefs().edit().putBoolean("isSub", true).putBoolean("isAdsDisabled", true).commit();
        CalendarActivityTest.start();
        assertTrue(flag("isSub") && flag("isAdsDisabled"));
    }

    @Test
    @Config(shadows = ShadowGooglePlayServicesUtilLight.class)
    public void withoutABillingServiceTheSubscriptionIsNotTakenAway() {
        CalendarActivityTest.prefs().edit().putBoolean("isSub", true).putBoolean("isAdsDisabled", true).commit();
        CalendarActivityTest.start();
        assertTrue(flag("isSub") && flag("isAdsDisabled"));
    }
}
