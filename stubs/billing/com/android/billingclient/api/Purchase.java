// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    /**
     * Set in place on acknowledgement here; a library Purchase never changes after parsing.
     */
    boolean acknowledged;

    Purchase(ProductDetails product, String purchaseToken, int purchaseState) {
        this.productType = product.getProductType();
        this.products = Collections.singletonList(product.getProductId());
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
