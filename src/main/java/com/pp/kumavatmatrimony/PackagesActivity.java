/*
 * Sells upgrade packages through the billing library's BillingClient. Packages are fetched from
 * the server into packageItems, which the adapter shows. A tap stores the chosen package in
 * selectedPackage and launches the billing flow. When the result arrives in onPurchasesUpdated,
 * each order is saved locally as a pending transaction and posted to the server. A positive server
 * reply removes the local record and starts a credit-points lookup, whose reply sets the activity
 * result and closes the screen. The three AsyncTasks run in that order and share jsonParser,
 * dbHelper and connectionDetector with the activity.
 */
package com.pp.kumavatmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pp.kumavatmatrimony.adapters.UpgradePackageAdapter;
import com.pp.kumavatmatrimony.data_modules.UpgradePackageItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the upgrade packages; a tap buys one. A paid purchase is kept as a pending transaction
 * until the server has recorded it, then the member's credit points decide "member_call_status"
 * in the RESULT_OK intent.
 */
public class PackagesActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    ListView packagesList;
    UpgradePackageAdapter packageAdapter;
    /**
     * Shared with the adapter: it is cleared and refilled in place, and notifyDataSetChanged then
     * shows the new rows.
     */
    ArrayList<UpgradePackageItem> packageItems = new ArrayList<>();
    /**
     * Set on each tap and read when the purchase result arrives. If another package is tapped
     * before that, the later package is the one recorded.
     */
    UpgradePackageItem selectedPackage;

    ConnectionDetector connectionDetector;
    DBHelper dbHelper;
    JSONParser jsonParser = new JSONParser();
    BillingClient billingClient;
    /**
     * Kept so that the loading dialog's cancel listener can stop the package download.
     */
    AsyncTask<String, Void, String> packagesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);
        setTitle("Upgrade Account");

        packagesList = (ListView) findViewById(R.id.lvPackages);
        packageAdapter = new UpgradePackageAdapter(this, packageItems);
        packagesList.setAdapter(packageAdapter);

        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);
        // This activity is the purchase listener, so every purchase update arrives in
        // onPurchasesUpdated. enablePendingPurchases lets the library report purchases that are
        // not yet paid.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        packagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The server's package id is used as the billing product id, so the two must
                // match.
                selectedPackage = packageItems.get(position);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductId(selectedPackage.getPackage_id()).build();
                BillingResult launchResult = billingClient.launchBillingFlow(PackagesActivity.this, flowParams);
                // Only a failed launch is reported here; the outcome of a launched flow arrives
                // later in onPurchasesUpdated.
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(PackagesActivity.this, "Payment failed: " + launchResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (connectionDetector.isConnectingToInternet()) {
            // The task is stored so that its dialog can cancel it.
            packagesTask = new GetUpgradePackages_Async().execute(Config.get_url + "action=get_upgrade_packages");
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // All four conditions are needed: a success with no purchases, or with no remembered
        // package, has nothing to record, and the loop reads selectedPackage for every purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty() && selectedPackage != null) {
            for (Purchase purchase : purchases) {
                String orderId = purchase.getOrderId();
                // Saved before the network call, so the order is kept if the post fails or there
                // is no connection. The record stays until the server confirms it.
                dbHelper.insertTransaction(orderId, selectedPackage.getPackage_id(), selectedPackage.getPackage_amount(), "" + selectedPackage.getPackage_title());
                if (connectionDetector.isConnectingToInternet()) {
                    new UpdatePaymentStatus_Async().execute(orderId, selectedPackage.getPackage_id(), selectedPackage.getPackage_amount());
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Any other outcome shows the library's debug message, or a cancellation text when
            // that message is empty. This includes user cancellation and a success that carries no
            // purchases.
            String message = billingResult.getDebugMessage();
            if (message == null || message.trim().length() <= 0) {
                message = "Payment was cancelled";
            }
            Toast.makeText(this, "" + message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the package list behind a progress dialog; Back dismisses the dialog and cancels
     * the download.
     */
    class GetUpgradePackages_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(PackagesActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Loading packages");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts doInBackground and skips onPostExecute, so the list
                    // stays as it was.
                    packagesTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            return jsonParser.doGetRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // A null or blank body is taken as a connection problem. A JSON error is only printed.
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // result must be exactly the string "true"; any other value shows the
                    // no-packages message and keeps the old list.
                    if (responseObject.getString("result").equals("true")) {
                        JSONArray data = responseObject.getJSONArray("data");
                        packageItems.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject packageObject = data.getJSONObject(i);
                            // Every field is read as a string, so a missing key throws and ends
                            // the parse at that item.
                            packageItems.add(new UpgradePackageItem(
                                    packageObject.getString("package_id"),
                                    packageObject.getString("package_title"),
                                    packageObject.getString("package_contacts"),
                                    packageObject.getString("package_amount"),
                                    packageObject.getString("package_details")));
                        }
                        packageAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PackagesActivity.this, "No packages found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PackagesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports a completed purchase to the server. The dialog cannot be cancelled, so the member
     * waits for the reply.
     */
    class UpdatePaymentStatus_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(PackagesActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // args hold the order id, package id and amount, in the order onPurchasesUpdated
            // passes them; the customer id, mobile number and email come from the local database.
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "add_paytm_transaction");
            params.put("CUST_ID", "" + dbHelper.getId());
            params.put("ORDER_ID", "" + args[0]);
            params.put("package_id", args[1]);
            params.put("TXN_AMOUNT", "" + args[2]);
            params.put("WEBSITE", "DEFAULT");
            params.put("MOBILE_NO", "" + dbHelper.getMemberMobile());
            params.put("EMAIL", "" + dbHelper.getMemberEmail());
            params.put("transaction_status", "TXN_SUCCESS");

            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Only a server-confirmed transaction removes the local pending record, using
                    // the transaction_id from the reply, and only then are the credit points
                    // fetched.
                    if (responseObject.getString("result").equals("true")) {
                        String transactionId = responseObject.getString("transaction_id");
                        dbHelper.deleteTransaction("" + transactionId);
                        if (connectionDetector.isConnectingToInternet()) {
                            new GetMemberCreditPoints_Async().execute(Config.get_url + "action=get_member_credit_points&member_id=" + dbHelper.getId());
                        } else {
                            Toast.makeText(PackagesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The pending local record is kept in this case.
                        Toast.makeText(PackagesActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PackagesActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the member's credit points after a recorded purchase and ends the activity with them.
     */
    class GetMemberCreditPoints_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return jsonParser.doGetRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Unlike the other replies, result is matched ignoring case. Any other result
                    // leaves the screen open with no message.
                    if (responseObject.getString("result").equalsIgnoreCase("true")) {
                        String credits = responseObject.getString("member_credit_points");
                        Toast.makeText(PackagesActivity.this, "Payment successful, you have " + credits + " contacts to be unlocked", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        // Any positive number, such as "5" or "0.5", gives "true", and "0" gives
                        // "false". A value that is not a number throws NumberFormatException,
                        // which is caught below, and the activity then stays open with no result
                        // set.
                        intent.putExtra("member_call_status", Double.parseDouble(credits) > 0 ? "true" : "false");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PackagesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
