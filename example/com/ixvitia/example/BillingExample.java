/*
 * Plays one game session under Robolectric, with ShadowGooglePlayBilling taking
 * GooglePlayBilling's native calls and Store serving as the shop. It seeds an inapp product and a
 * subs product and tells the shadow to answer consume requests with true. Then it calls each
 * GooglePlayBilling entry point in turn, printing each call first so that the shadow's lines
 * appear beneath it. Nothing is asserted, so the run shows the sequence and fails only if a call
 * throws.
 */
package com.ixvitia.example;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Store;
import com.ixvitia.engine.ShadowGooglePlayBilling;
import com.ixvitia.googleplaybilling.GooglePlayBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's part, played once: the activity creates GooglePlayBilling and the engine calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvitia.googleplaybilling", shadows = ShadowGooglePlayBilling.class)
public class BillingExample {
    /**
     * The "> " prefix sets game-side calls apart from the shadow's unprefixed engine lines.
     */
    private static void call(String call) {
        System.out.println("> " + call);
    }

    @Test
    public void play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Store.addProduct("gems", BillingClient.ProductType.INAPP);
        Store.addProduct("vip", BillingClient.ProductType.SUBS);
        // This is set before any purchase is checked, so every CPPShouldConsume in this run
        // answers true.
        ShadowGooglePlayBilling.shouldConsume = true;

        call("new GooglePlayBilling(activity)");
        GooglePlayBilling billing = new GooglePlayBilling(activity);
        call("IsBillingReady() = " + billing.IsBillingReady());
        call("IsFeatureSupported(subscriptions) = " + billing.IsFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
        call("QueryProductDetails([gems, coins], inapp)");
        // coins is not in the catalog, so the stub's product query returns only gems.
        billing.QueryProductDetails(new String[]{"gems", "coins"}, BillingClient.ProductType.INAPP);
        call("QueryProductDetails([vip], subs)");
        billing.QueryProductDetails(new String[]{"vip"}, BillingClient.ProductType.SUBS);
        call("QueryProductDetails([unknown], inapp)");
        billing.QueryProductDetails(new String[]{"unknown"}, BillingClient.ProductType.INAPP);
        call("LaunchBillingFlow(gems, inapp)");
        // Store.payNextFlow is never called here, so the stub ends this flow with USER_CANCELED
        // instead of a purchase.
        billing.LaunchBillingFlow("gems", BillingClient.ProductType.INAPP, false, null);
        call("CheckForPurchases(inapp)");
        billing.CheckForPurchases(BillingClient.ProductType.INAPP);
        call("QueryPurchases(subs)");
        billing.QueryPurchases(BillingClient.ProductType.SUBS);
        call("QueryPurchaseHistory(inapp)");
        billing.QueryPurchaseHistory(BillingClient.ProductType.INAPP);
        call("ShowInAppMessages()");
        billing.ShowInAppMessages();
        call("OnDestroy()");
        billing.OnDestroy();
        call("IsBillingReady() = " + billing.IsBillingReady());
    }
}
