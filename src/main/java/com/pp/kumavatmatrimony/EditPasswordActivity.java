/*
 * Lets the signed-in member set a new password. The screen shows the stored mobile number and
 * checks the password, confirmation and mobile fields in a fixed order. If they pass, onClick
 * builds a request URL from the member id in DBHelper and passes it with the password to
 * UpdatePassword_Async. That task shows a blocking dialog, posts the password, reads the JSON
 * reply and finishes with RESULT_OK on success. The running task is kept in a field so that
 * onDestroy and the dialog's cancel listener can stop it.
 */
package com.pp.kumavatmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector connectionDetector;
    EditText passwordField, confirmPasswordField, mobileField;
    Button saveButton;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    /**
     * Holds the task last started by onClick and stays null until the first valid save. onDestroy
     * and the progress dialog's cancel listener both cancel through this field.
     */
    AsyncTask<String, Void, String> updatePasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and the recent-apps preview
        // while password fields are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_password);

        passwordField = (EditText) findViewById(R.id.etMemberPassword);
        confirmPasswordField = (EditText) findViewById(R.id.etConfirmPassword);
        mobileField = (EditText) findViewById(R.id.etMemberMobile);
        saveButton = (Button) findViewById(R.id.btnSave);
        setTitle("Update Password");

        connectionDetector = new ConnectionDetector(EditPasswordActivity.this);
        dbHelper = new DBHelper(EditPasswordActivity.this);
        // The field is prefilled as "(+CC) number". For example, country code 91 and mobile
        // 9876543210 give "(+91) 9876543210", which is 16 characters long. The mobile text is only
        // length-checked later. The request sends just the member id and the new password.
        String memberMobile = "(+"+dbHelper.getMemberCountryCode()+") "+dbHelper.getMemberMobile();
        mobileField.setText(memberMobile);

        saveButton.setOnClickListener(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View view) {
        // Each check runs only after the earlier ones pass, so only the first failing field gets
        // an error and focus. Length checks use the trimmed text. For example, " abcd " trims to 4
        // characters and gets "Enter min 5 characters". "abcde " passes, and its trailing space is
        // kept in what is compared and sent.
        if (view == saveButton) {
            View focusView;
            String newPassword = passwordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            String mobileNumber = mobileField.getText().toString();

            if (newPassword.trim().length() <= 0) {
                passwordField.setError("Enter password");
                focusView  = passwordField;
    } else {
                passwordField.setError(null);
                if(newPassword.trim().length()<5)
                {
                    passwordField.setError("Enter min 5 characters");
                    focusView  = passwordField;
                }
                else
                {
                    passwordField.setError(null);

                    if (confirmPassword.trim().length() <= 0) {
                        confirmPasswordField.setError("Enter password");
                        focusView  = confirmPasswordField;
    } else {
                        confirmPasswordField.setError(null);
                        if(confirmPassword.trim().length()<5)
                        {
                            confirmPasswordField.setError("Enter min 5 characters");
                            focusView  = confirmPasswordField;
                        }
                        else
                        {
                            confirmPasswordField.setError(null);

                            // The comparison uses the untrimmed strings, so "abcde" and "abcde "
                            // count as different passwords.
                            if(newPassword.equals(confirmPassword)) {

                                if (mobileNumber.trim().length() <= 0) {
                                    mobileField.setError("Enter mobile number");
                                    focusView  = mobileField;
                                } else {
                                    mobileField.setError(null);
                                    if (mobileNumber.trim().length() < 10) {
                                        mobileField.setError("Enter 10 digit mobile number");
                                        focusView  = mobileField;
                                    } else {
                                        mobileField.setError(null);

                                        if (connectionDetector.isConnectingToInternet()) {
                                            try {
                                                // The member id is URL-encoded into the query
                                                // string. Every Java platform must support UTF-8, so
                                                // the catch only logs.
                                                String url = Config.get_url + "action=update_password&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");
                                                updatePasswordTask = new UpdatePassword_Async();
                                                // The argument order matters: index 0 is the URL and
                                                // index 1 is the password, which is what
                                                // doInBackground reads.
                                                updatePasswordTask.execute(url, newPassword);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(EditPasswordActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                        // Returning skips focusView.requestFocus(), because
                                        // focusView is never assigned on this path. Every other
                                        // branch assigns it before the final line.
                                        return;
                                    }
                                }
                            }
                            else
                            {
                                confirmPasswordField.setError("Passwords are not matching");
                                focusView  = confirmPasswordField;
                            }
                        }
                    }
                }
            }
            // This line is reached only when a validation check has failed.
            focusView.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background request. A cancelled AsyncTask does not run
        // onPostExecute, so no toast or finish() follows after the activity is gone.
        if (updatePasswordTask != null) {
            updatePasswordTask.cancel(true);
        }
    }

    /**
     * This runs through the AsyncTask lifecycle. onPreExecute runs on the UI thread and creates
     * the dialog, doInBackground posts the request off the main thread, and onPostExecute handles
     * the reply back on the UI thread.
     */
    class UpdatePassword_Async extends AsyncTask<String,Void,String>
    {
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            // The password goes in the POST body, never in the URL.
            HashMap<String, String> form = new HashMap<String, String>();
            form.put("new_password", strings[1]);
            // The raw response text is returned unchanged. onPostExecute treats null or blank text
            // as no response from the server.
            return jsonParser.doPostRequest(strings[0], form);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed first so it closes on every outcome below: success, refusal,
            // bad JSON or an empty reply.
            progressDialog.dismiss();
            if(result!=null && result.trim().length()>0)
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when the "result" key is missing, and that
                    // lands in the catch below. A JSON boolean true also reads as the string
                    // "true".
                    String resultString = jsonObject.getString("result");
                    if(resultString.equals("true")) {
                        Toast.makeText(EditPasswordActivity.this, "Your password successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The caller receives RESULT_OK with an empty intent, then the screen
                        // closes.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(EditPasswordActivity.this, "Failed to update your password, Please enter correct data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditPasswordActivity.this, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(EditPasswordActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(EditPasswordActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView  dialogTextView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            dialogTextView.setText("Updating password");
            // Touching outside the dialog does nothing, so only the back button can cancel it and
            // trigger the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This uses the activity's field rather than this instance. It is the same
                    // task when onClick started it.
                    updatePasswordTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
