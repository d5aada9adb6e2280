// Stand-in for the Google Play Billing library (com.android.billingclient:billing), for running under Robolectric.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String orderId;
    private final List<String> products;

    /**
     * Play Billing builds a Purchase from its JSON and a signature instead.
     */
    Purchase(String orderId, String productId) {
        this.orderId = orderId;
        this.products = Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }
}
