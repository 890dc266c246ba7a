// Stands in for the game engine's native side (see README): a Robolectric shadow that takes
// GooglePlayBilling's CPP* native calls, prints each on a line and keeps the lines for the tests.
package com.ixvitia.engine;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.ixvitia.googleplaybilling.GooglePlayBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GooglePlayBilling.class)
public class ShadowGooglePlayBilling {
    /** Each call received, as printed. */
    public static final List<String> calls = new ArrayList<>();
    /** The engine's setting: what CPPShouldConsume answers. */
    public static boolean shouldConsume;

    private static void received(String call) {
        System.out.println(call);
        calls.add(call);
    }

    public static String describe(Purchase purchase) {
        return purchase.getProducts() + " " + purchase.getPurchaseToken() + " state " + purchase.getPurchaseState();
    }

    @Implementation
    protected static void CPPBillingError(int caller, int errorCode, String debugMessage) {
        received("CPPBillingError " + caller + " " + errorCode + " " + debugMessage);
    }

    @Implementation
    protected static void CPPQueryProductDetails(ProductDetails[] retrievedProducts) {
        List<String> ids = new ArrayList<>();
        for (ProductDetails product : retrievedProducts) {
            ids.add(product.getProductId());
        }
        received("CPPQueryProductDetails " + ids);
    }

    @Implementation
    protected static void CPPLaunchBillingFlow(Purchase purchase) {
        received("CPPLaunchBillingFlow " + describe(purchase));
    }

    @Implementation
    protected static void CPPCheckForPurchases(Purchase purchase) {
        received("CPPCheckForPurchases " + describe(purchase));
    }

    @Implementation
    protected static void CPPQueryPurchaseHistory(PurchaseHistoryRecord[] purchaseHistory) {
        received("CPPQueryPurchaseHistory " + purchaseHistory.length + " records");
    }

    @Implementation
    protected static void CPPQueryPurchases(Purchase[] purchases) {
        received("CPPQueryPurchases " + purchases.length + " purchases");
    }

    @Implementation
    protected static void CPPShowInAppMessages() {
        received("CPPShowInAppMessages");
    }

    @Implementation
    protected static boolean CPPShouldConsume(Purchase purchase) {
        received("CPPShouldConsume " + describe(purchase) + " -> " + shouldConsume);
        return shouldConsume;
    }
}
