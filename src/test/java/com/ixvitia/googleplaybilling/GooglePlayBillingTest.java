/*
 * Drives GooglePlayBilling under Robolectric against the Store-backed BillingClient stub, while
 * the shadow records every engine call in calls. setUp resets the static state, seeds gems (inapp)
 * and vip (subs), and builds an instance. Each test steers Store, makes calls, and asserts on
 * return values, on Purchase flags, or on recorded lines in the shadow's format, such as
 * "CPPBillingError <caller> <code> <message>", whose code can be read against BillingResponseCode.
 */
package com.ixvitia.googleplaybilling;

import static com.android.billingclient.api.BillingClient.ProductType.INAPP;
import static com.android.billingclient.api.BillingClient.ProductType.SUBS;
import static com.ixvitia.engine.ShadowGooglePlayBilling.calls;
import static com.ixvitia.engine.ShadowGooglePlayBilling.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;
import com.ixvitia.engine.ShadowGooglePlayBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvitia.googleplaybilling", shadows = ShadowGooglePlayBilling.class)
public class GooglePlayBillingTest {
    /**
     * These catalog entries are kept so that tests can pass them to Store.buy.
     */
    private ProductDetails gems;
    private ProductDetails vip;
    private GooglePlayBilling billing;

    @Before
    public void setUp() {
        // Store, calls and shouldConsume are static and outlive a test, so each is cleared first;
        // reset must come before addProduct because it empties the catalog.
        Store.reset();
        calls.clear();
        ShadowGooglePlayBilling.shouldConsume = false;
        gems = Store.addProduct("gems", INAPP);
        vip = Store.addProduct("vip", SUBS);
        // Built after the catalog is seeded; the stub's startConnection answers synchronously, so
        // connectsWhenCreatedUntilDestroyed can expect readiness at once.
        billing = new GooglePlayBilling(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static String last() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void connectsWhenCreatedUntilDestroyed() {
        assertTrue(billing.IsBillingReady());
        billing.OnDestroy();
        assertFalse(billing.IsBillingReady());
    }

    @Test
    public void isFeatureSupported() {
        assertTrue(billing.IsFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
        assertFalse(billing.IsFeatureSupported("unknown"));
    }

    @Test
    public void queryProductDetailsAnswersTheAskedProductsOfThatTypeOrNoneFound() {
        // vip is asked for as inapp but is a subs product, and the stub matches id and type
        // together, so only gems comes back.
        billing.QueryProductDetails(new String[]{"gems", "vip"}, INAPP);
        billing.QueryProductDetails(new String[]{"unknown"}, INAPP);
        // In the second line, 4 is ITEM_UNAVAILABLE, the code expected when the query returns an
        // empty list.
        assertEquals(Arrays.asList("CPPQueryProductDetails [gems]", "CPPBillingError 1 4 No products found."), calls);
    }

    @Test
    public void launchBillingFlowAnswersTheUnpaidFlowAndReportsAPaidOne() {
        billing.LaunchBillingFlow("gems", INAPP, false, null);
        // Without payNextFlow, the stub sends USER_CANCELED (1) to the purchases listener.
        assertTrue(last().startsWith("CPPBillingError 2 1 "));
        Store.payNextFlow();
        billing.LaunchBillingFlow("vip", SUBS, true, "offer");
        // payNextFlow makes the stub buy vip and report it with OK; the flag clears after one
        // flow.
        assertTrue(last().startsWith("CPPLaunchBillingFlow [vip] "));
    }

    @Test
    public void checkForPurchasesAcknowledgesAnUnhandledPurchaseOnce() {
        Purchase purchase = Store.buy(gems, Purchase.PurchaseState.PURCHASED);
        billing.CheckForPurchases(INAPP);
        billing.CheckForPurchases(INAPP);
        assertTrue(purchase.isAcknowledged());
        // There are exactly two lines: the second CheckForPurchases must report nothing for a
        // purchase that is already acknowledged.
        assertEquals(Arrays.asList("CPPShouldConsume " + describe(purchase) + " -> false",
                "CPPCheckForPurchases " + describe(purchase)), calls);
    }

    @Test
    public void aPaidPurchaseIsConsumedWhenTheGameSaysSo() {
        ShadowGooglePlayBilling.shouldConsume = true;
        Purchase purchase = Store.buy(gems, Purchase.PurchaseState.PURCHASED);
        billing.CheckForPurchases(INAPP);
        // Consuming removes the token from Store.owned in the stub, so this query finds 0 inapp
        // purchases, and the purchase is never acknowledged.
        billing.QueryPurchases(INAPP);
        assertFalse(purchase.isAcknowledged());
        assertEquals(Arrays.asList("CPPShouldConsume " + describe(purchase) + " -> true",
                "CPPCheckForPurchases " + describe(purchase), "CPPQueryPurchases 0 purchases"), calls);
    }

    @Test
    public void aPendingPurchaseIsStillBeingProcessed() {
        Store.buy(gems, Purchase.PurchaseState.PENDING);
        billing.CheckForPurchases(INAPP);
        assertEquals("CPPBillingError 3 3 Purchase is still being processed.", last());
    }

    @Test
    public void queryPurchasesListsTheOwnedPurchasesOfTheType() {
        Store.buy(gems, Purchase.PurchaseState.PURCHASED);
        Store.buy(vip, Purchase.PurchaseState.PURCHASED);
        Store.buy(vip, Purchase.PurchaseState.PENDING);
        billing.QueryPurchases(SUBS);
        // token-2 and token-3 are both vip, one of them pending; the stub filters by type only, so
        // the count of 2 includes the pending one.
        assertEquals("CPPQueryPurchases 2 purchases", last());
    }

    @Test
    public void queryPurchaseHistoryListsTheRecordsOfTheType() {
        Store.buy(gems, Purchase.PurchaseState.PURCHASED);
        Store.buy(gems, Purchase.PurchaseState.PURCHASED);
        Store.buy(vip, Purchase.PurchaseState.PURCHASED);
        billing.QueryPurchaseHistory(INAPP);
        // History keeps one record per buy, so the two gems buys give 2 inapp records, and vip's
        // record is filtered out.
        assertEquals("CPPQueryPurchaseHistory 2 records", last());
    }

    @Test
    public void showInAppMessagesAcknowledgesAnUpdatedSubscription() {
        Purchase subscription = Store.buy(vip, Purchase.PurchaseState.PURCHASED);
        // Queues vip's token, so the stub's next showInAppMessages answers
        // SUBSCRIPTION_STATUS_UPDATED for it.
        Store.updateSubscription(subscription);
        billing.ShowInAppMessages();
        assertTrue(subscription.isAcknowledged());
        assertEquals(Arrays.asList("CPPShowInAppMessages"), calls);
    }

    @Test
    public void aLostServiceIsRetriedOnceASecondFifteenTimesThenARequestReconnects() {
        // While the service is down, the stub's startConnection calls onBillingServiceDisconnected
        // instead of onBillingSetupFinished.
        Store.setAvailable(false);
        billing = new GooglePlayBilling(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs whatever the main looper queues within 14 seconds; the request after that is still
        // expected to fail with SERVICE_DISCONNECTED (-1).
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        billing.QueryPurchases(INAPP);
        assertTrue(last().startsWith("CPPBillingError 6 -1 "));
        // The store comes back only after the 15th second, so the test expects one more error line
        // and then a ready client.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Store.setAvailable(true);
        billing.QueryPurchases(INAPP);
        assertEquals("CPPBillingError 6 -1 Billing Service Disconnected, attempting to reconnect.", last());
        assertTrue(billing.IsBillingReady());
    }
}
