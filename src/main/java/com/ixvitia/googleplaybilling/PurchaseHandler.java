/*
 * Callback pair that receives either a purchase that was consumed or acknowledged, or the billing
 * result describing why handling it failed.
 */
package com.ixvitia.googleplaybilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PurchaseHandler {
    void onPurchaseHandled(Purchase purchase);
    void onPurchaseFailed(BillingResult billingResult);
}
