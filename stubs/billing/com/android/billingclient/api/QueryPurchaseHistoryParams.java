// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * An unset type builds as null; the library's build() throws instead.
         */
        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
