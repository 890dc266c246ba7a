/*
 * Callback pair that receives either the details found by a product lookup or the billing result
 * explaining why the lookup failed.
 */
package com.ixvitia.googleplaybilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

public interface ProductDetailsHandler {
    void onRetrieved(ProductDetails[] productDetails);
    void onFailed(BillingResult billingResult);
}
