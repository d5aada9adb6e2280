// Stand-in for the Google Play Billing library (com.android.billingclient:billing), for running under Robolectric.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

// Answers unpaid: every purchase ends in onPurchasesUpdated with USER_CANCELED and no purchase.
// Only a test may switch it to paid with setTestPurchasesPaid(true): then the purchase ends in OK
// with one Purchase carrying a fresh order id and the product id.
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    private static volatile boolean testPurchasesPaid = false;
    private static final SecureRandom random = new SecureRandom();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // For tests only.
    public static void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Starts a purchase; the returned result says the flow was launched, and the outcome goes to
    // the listener's onPurchasesUpdated on the main thread.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult outcome;
        final List<Purchase> purchases;
        if (testPurchasesPaid) {
            outcome = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(new Purchase(newOrderId(), params.getProductId()));
        } else {
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was cancelled; no payment was made.");
            purchases = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(outcome, purchases);
                }
            }
        });
        // Answers OK at once, needs no connection and shows no screen; Play Billing returns an
        // error while not connected and otherwise shows its purchase screen.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static String newOrderId() {
        return String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a missing listener; Play Billing's build throws without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
