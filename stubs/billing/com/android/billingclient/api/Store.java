// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/** The store's state: its catalog, what the user owns and has bought. The user has paid for nothing. */
public final class Store {
    static final List<ProductDetails> catalog = new ArrayList<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    static final Queue<String> statusUpdates = new ArrayDeque<>();
    static boolean available = true;
    static boolean payNextFlow;
    private static int tokens;

    private Store() {
    }

    public static ProductDetails addProduct(String productId, String productType) {
        ProductDetails product = new ProductDetails(productId, productType);
        catalog.add(product);
        return product;
    }

    /** For tests only: while false, connecting answers onBillingServiceDisconnected. */
    public static void setAvailable(boolean serviceAvailable) {
        available = serviceAvailable;
    }

    /** For tests only: the next billing flow ends in a purchase. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /** For tests only: the user now owns the product, as if bought while the game was closed. */
    public static Purchase buy(ProductDetails product, int purchaseState) {
        Purchase purchase = new Purchase(product, "token-" + ++tokens, purchaseState);
        owned.put(purchase.getPurchaseToken(), purchase);
        history.add(new PurchaseHistoryRecord(purchase));
        return purchase;
    }

    /** For tests only: the next in-app message tells of a status update to this subscription. */
    public static void updateSubscription(Purchase purchase) {
        statusUpdates.add(purchase.getPurchaseToken());
    }

    /** For tests only: an empty catalog, nothing owned, and the service available. */
    public static void reset() {
        catalog.clear();
        owned.clear();
        history.clear();
        statusUpdates.clear();
        available = true;
        payNextFlow = false;
    }
}
