// Stand-in for the Google Play Billing library (com.android.billingclient:billing), for running under Robolectric.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
