// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The features that this stand-in serves. */
    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String IN_APP_MESSAGING = "bbb";
    }

    private static final List<String> FEATURES = Arrays.asList(FeatureType.SUBSCRIPTIONS, FeatureType.IN_APP_MESSAGING);

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library keeps it to bind the Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Accepts a null listener, whereas the library's build() throws
            // IllegalArgumentException without one.
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /** OK while connected, else SERVICE_DISCONNECTED. */
    private BillingResult connection() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    /**
     * Calls the listener synchronously before returning, based on Store.available; the library
     * connects asynchronously and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = Store.available;
        if (ready) {
            stateListener.onBillingSetupFinished(connection());
        } else {
            stateListener.onBillingServiceDisconnected();
        }
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return !ready || FEATURES.contains(feature) ? connection()
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported.");
    }

    /**
     * Calls the listener before returning, whereas the library answers in a later callback.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails product : ready ? Store.catalog : Collections.<ProductDetails>emptyList()) {
            for (QueryProductDetailsParams.Product asked : params.productList) {
                if (product.getProductId().equals(asked.productId) && product.getProductType().equals(asked.productType)) {
                    found.add(product);
                }
            }
        }
        responseListener.onProductDetailsResponse(connection(), found);
    }

    /**
     * Shows no purchase screen and ignores the activity: the listener hears of a purchase or
     * USER_CANCELED before this returns, whereas in the library onPurchasesUpdated comes after the
     * user finishes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return connection();
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        if (Store.payNextFlow) {
            Store.payNextFlow = false;
            listener.onPurchasesUpdated(connection(),
                    Collections.singletonList(Store.buy(product, Purchase.PurchaseState.PURCHASED)));
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
        }
        return connection();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ready ? Store.owned.values() : Collections.<Purchase>emptyList()) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(connection(), purchases);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (PurchaseHistoryRecord record : ready ? Store.history : Collections.<PurchaseHistoryRecord>emptyList()) {
            if (record.productType.equals(params.productType)) {
                records.add(record);
            }
        }
        responseListener.onPurchaseHistoryResponse(connection(), records);
    }

    /** What a request on an owned purchase answers: ITEM_NOT_OWNED for an unknown token. */
    private BillingResult owned(String purchaseToken) {
        return !ready || Store.owned.containsKey(purchaseToken) ? connection()
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = owned(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Store.owned.remove(params.purchaseToken);
        }
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = owned(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Store.owned.get(params.purchaseToken).acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(result);
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        if (ready) {
            String purchaseToken = Store.statusUpdates.poll();
            responseListener.onInAppMessageResponse(Store.owned.containsKey(purchaseToken)
                    ? new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED, purchaseToken)
                    : new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
        }
        return connection();
    }
}
