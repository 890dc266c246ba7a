// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    final String productType;

    PurchaseHistoryRecord(Purchase purchase) {
        this.productType = purchase.productType;
    }
}
