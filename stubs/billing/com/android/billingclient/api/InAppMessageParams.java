// Stand-in for the Play Billing Library and its store (see README).
package com.android.billingclient.api;

public final class InAppMessageParams {
    int categoryId;

    public interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final InAppMessageParams params = new InAppMessageParams();

        /**
         * Keeps only the last category; the library collects every one.
         */
        public Builder addInAppMessageCategoryToShow(int categoryId) {
            params.categoryId = categoryId;
            return this;
        }

        public InAppMessageParams build() {
            return params;
        }
    }
}
