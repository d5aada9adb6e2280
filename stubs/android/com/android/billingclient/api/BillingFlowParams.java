// Stand-in for the Google Play Billing library (com.android.billingclient:billing), for running under Robolectric.
package com.android.billingclient.api;

// What to buy: one product id.
public class BillingFlowParams {

    private final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String productId;

        private Builder() {
        }

        /**
         * Play Billing takes product details objects here, not a product id.
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }
}
