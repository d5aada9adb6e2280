/*
 * Lets a member change the country code, mobile number and email on their profile, starting from
 * the locally cached profile. Any edit to mobile, email or country shows the save button again and
 * hides the code entry area. Save validates the form and posts the details with the password. The
 * resend link checks with the server that the number is free, then starts Firebase phone
 * verification and a 60-second countdown. Verify turns the typed code into a credential and signs
 * in, sending the update only on success. A saved update is written to the local database and the
 * screen finishes with RESULT_OK.
 */
package com.pp.kumavatmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pp.kumavatmatrimony.countrycodepicker.Country;
import com.pp.kumavatmatrimony.countrycodepicker.CountryCodePicker;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for save, verify and resend itself, so onClick tells them apart by comparing the
 * clicked view with the stored button references.
 */
public class EditContactDetailsActivity extends AppCompatActivity implements View.OnClickListener{

    CountryCodePicker countryCodePicker;
    EditText mobileInput, emailInput, passwordInput, verificationCodeInput;
    LinearLayout verificationCodeLayout;
    TextView resendOtpText, secondsText;
    Button saveButton, verifyButton;
    /**
     * One parser instance serves every background request this screen starts.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Each running task is kept in a field so the matching progress dialog's cancel listener can
     * cancel it.
     */
    AsyncTask<String, Void, String> updateContactTask, verifyMobileTask, googleAuthTask;
    DBHelper dbHelper;
    /**
     * These hold the values captured at the last save or resend click. The verification and update
     * requests read them later, not the live input fields.
     */
    String countryCode = "", mobile = "", email = "";

    /**
     * Created on the thread that builds the activity, so posted countdown runnables run on the UI
     * thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds remaining in the SMS auto-detect countdown. It is reset to 60 each time a code is
     * requested.
     */
    int secondsLeft = 60;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, so the password
        // and code fields are not captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_contact_details);

        firebaseAuth= FirebaseAuth.getInstance();

        countryCodePicker = (CountryCodePicker) findViewById(R.id.spCountryCode);
        mobileInput = (EditText) findViewById(R.id.etMemberMobile);
        emailInput = (EditText) findViewById(R.id.etMemberEmail);
        passwordInput = (EditText) findViewById(R.id.etMemberPassword);
        verificationCodeInput = (EditText) findViewById(R.id.etVerificationCode);
        verificationCodeLayout = (LinearLayout) findViewById(R.id.llVerificationCode);
        secondsText = (TextView) findViewById(R.id.tvSeconds);
        resendOtpText = (TextView) findViewById(R.id.tvResendOTP);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        saveButton = (Button) findViewById(R.id.btnSave);

        setTitle("Update Contact Details");

        connectionDetector = new ConnectionDetector(EditContactDetailsActivity.this);

        dbHelper = new DBHelper(this);
        // Prefills the form from the first profile row. If the cursor is empty, the fields stay ""
        // and the inputs stay blank.
        Cursor cursor = dbHelper.getProfile();
        if (cursor.moveToFirst()) {
            countryCode = cursor.getString(cursor.getColumnIndex("member_country_code"));
            mobile = cursor.getString(cursor.getColumnIndex("member_mobile"));
            email = cursor.getString(cursor.getColumnIndex("member_email"));

            // An empty or non-numeric stored code makes parseInt throw; the exception is swallowed
            // so the picker keeps its default country.
            try {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode));
            }
            catch(Exception e)
            {
            }
            mobileInput.setText("" + mobile);
            emailInput.setText("" + email);
        }
        cursor.close();

        saveButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);

        // Typing in the mobile box cancels any pending verification view. The user must press
        // resend again, so a code is never checked against a number that has since been changed.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same reset for email, because the verified update sends the email captured at resend
        // time.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Changing the country also invalidates a pending code, since the verified number is built
        // from the country code as well.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                saveButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
            }
        });

        // Loads a banner ad into the layout's ad view; nothing else on this screen depends on it.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * Self-rescheduling countdown. Each run decrements secondsLeft and queues the next call one
     * second later. Starting at 60, the first run shows 59, and the run that finds 0 shows 0 and
     * queues nothing more, so the chain stops by itself.
     */
    private void changeText() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The decrement and the reschedule sit together under this check, so the count
                // never goes below zero.
                if (secondsLeft > 0) {
                    secondsLeft--;

                    // delay next count down trigger
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            changeText();
                        }
                    }, 1000);
                }

                // The label updates on every run, including the final one at zero.
                secondsText.setText("Auto detecting code (" + secondsLeft + " Seconds)");

            }
        });

    }

    FirebaseAuth firebaseAuth;

    /**
     * Filled by onCodeSent. Stays "" until Firebase reports a sent code, which
     * verifyVerificationCode treats as having no code to check.
     */
    String verificationId = "";

    /**
     * Builds the international number from the "+" prefix, the stored countryCode field and the
     * given digits. With country code 91 and mobile 9876543210, it sends "+919876543210".
     */
    private void sendVerificationCode(String mobile) {

        String phone_no = "+" + countryCode + mobile;

        Log.e("mobile", "" + phone_no);

        // Asks Firebase to send an SMS code with a 60-second auto-retrieval window, matching the
        // on-screen countdown. Results arrive through mCallbacks, bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone_no,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * Shows an "Authenticating" dialog while the phone verification request is started. The real
     * outcome is reported later through mCallbacks, not through this task's result.
     */
    class GoogleAuthentication_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Authenticating");

            progressDialog.setCanceledOnTouchOutside(false);
            // Dismissing the dialog, for example with back, cancels the task through the
            // googleAuthTask field. Outside touches are ignored by the line above.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    googleAuthTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Always returns null; the dialog closes in onPostExecute once the request has been
            // handed to Firebase.
            sendVerificationCode(params[0]);
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
        }

    }

    /**
     * Receives the Firebase verification events. These set verificationId and, when the SMS is
     * read automatically, fill in the code box. None of them signs in; the user still has to press
     * verify.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The verification ID must be kept; getCredential needs it together with the typed
            // code.
            verificationId = s;

            Log.e("verificationId", "verificationId " + s);
        }

        @Override
        public void onVerificationCompleted(final PhoneAuthCredential phoneAuthCredential) {
            // The SMS code can be null when the credential came without reading a message, so the
            // box is filled only when a code exists.
            String code = phoneAuthCredential.getSmsCode();

            if (code != null) {
                verificationCodeInput.setText("" + code);
                // Hides the countdown label once the code has been found.
                secondsText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {

            // Shows Firebase's own message, for example a badly formed number or too many
            // requests.
            Log.e("exception", "exception " + e.toString());
            Toast.makeText(EditContactDetailsActivity.this, e.getMessage()
                            .toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Signs in to Firebase with the phone credential to prove the member owns the number. Only
     * after that does it send the contact update to the server. The request carries the given
     * mobile number and the countryCode and email fields captured at the last resend click.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final String mobileNo) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(EditContactDetailsActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success means the code matched the verification ID. Then the update is
                        // sent as a single-parameter GET, so UpdateContactDetails_Async skips the
                        // password form.
                        if (task.isSuccessful()) {

                            if (connectionDetector.isConnectingToInternet()) {

                                try {

                            // Values are URL-encoded as UTF-8 so characters such as "+" or "@"
                            // reach the server unchanged.
                            String urls = Config.get_url + "action=update_contact_details_with_country_code&member_id=" + dbHelper.getId() + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNo, "utf-8") + "&member_email=" + URLEncoder.encode(email, "utf-8");

                                    updateContactTask = new UpdateContactDetails_Async();
                                    updateContactTask.execute(urls);

                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                }


                            } else {
                                Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            String message = "Something is wrong, we will fix it soon...";

                            // A wrong or expired code shows up as
                            // FirebaseAuthInvalidCredentialsException and gets the specific
                            // message. Any other failure gets the generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }

                            Toast.makeText(EditContactDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Refuses to build a credential until onCodeSent has stored a real ID. An empty, blank or
     * literal "null" ID is reported as an invalid code. Any error from building the credential is
     * logged and the screen stays as it is.
     */
    private void verifyVerificationCode(String code, String mobileNo) {
        //creating the credential

        if (verificationId != null && !verificationId.equals("null") && verificationId.trim().length() > 0) {


            try {

                Log.e("otp", "verId " + verificationId + " otp:" + code);

                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);

                //signing the user
                signInWithPhoneAuthCredential(credential, mobileNo + "");
            } catch (Exception e) {
                Log.e("exception", "exception" + e.toString());
            }

        } else {

            Toast.makeText(EditContactDetailsActivity.this, "Invalid code entered...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Routes the three clickable views. Save and resend each run their own validation before
     * touching the network; verify only requires a non-empty code.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton) {

            // Captures the form into the shared fields; later network steps read these copies.
            countryCode = countryCodePicker.getSelectedCountryCode();
            mobile = mobileInput.getText().toString();
            email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();

            if (mobile.trim().length() <= 0) {

                mobileInput.setError("Enter mobile number");
                mobileInput.requestFocus();
                return;

            } else {
                mobileInput.setError(null);
            }

            String new_no = "";

            // Parses the number for the picker's selected country and rewrites it in E.164 form.
            // If parsing fails, new_no stays "", which the well-formed check below rejects.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            try {
                Phonenumber.PhoneNumber number = phoneUtil.parse(mobile + "", countryCodePicker.getSelectedCountryNameCode() + "");
                new_no = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            Log.e("new_no","new no"+new_no);

            // An empty or malformed E.164 string fails this check, so unparseable input never
            // reaches the server.
            if(!PhoneNumberUtils.isWellFormedSmsAddress(new_no+"")){
                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;
            }

            // Extra floor on the raw input: anything under 4 characters after trimming is rejected
            // even if it parsed.
            if (mobile.trim().length() < 4) {

                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;

            } else {
                mobileInput.setError(null);
            }

            if (email.trim().length() <= 0) {

                emailInput.setError("Enter email address");
                emailInput.requestFocus();
                return;

            } else {
                emailInput.setError(null);
            }

            // Loose email test: the text only has to contain both "@" and ".", in any order.
            if (!email.contains("@") || !email.contains(".")) {

                emailInput.setError("Incorrect email");
                emailInput.requestFocus();
                return;

            } else {
                emailInput.setError(null);
            }

            if (password.trim().length() <= 0) {

                passwordInput.setError("Enter password");
                passwordInput.requestFocus();
                return;

            } else {
                passwordInput.setError(null);
            }

            // Requires at least 5 characters of password after trimming spaces.
            if (password.trim().length() < 5) {

                passwordInput.setError("Enter min 5 characters");
                passwordInput.requestFocus();
                return;

            } else {
                passwordInput.setError(null);
            }


            if (connectionDetector.isConnectingToInternet()) {

                try {

                    // The password is not in this URL. It is passed as a second task parameter so
                    // doInBackground sends it in a POST form.
                    String urls = Config.get_url + "action=update_contact_details&member_id=" + dbHelper.getId() + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") + "&member_mobile=" + URLEncoder.encode(mobile, "utf-8") + "&member_email=" + URLEncoder.encode(email, "utf-8");

                    updateContactTask = new UpdateContactDetails_Async();
                    updateContactTask.execute(urls, password);

                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }


            } else {
                Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        } else if (v == resendOtpText) {

            // Same mobile and email checks as save, but no password is needed just to request a
            // code.
            countryCode = countryCodePicker.getSelectedCountryCode();
            mobile = mobileInput.getText().toString();
            email = emailInput.getText().toString();

            if (mobile.trim().length() <= 0) {

                mobileInput.setError("Enter mobile number");
                mobileInput.requestFocus();
                return;

            } else {
                mobileInput.setError(null);
            }

            String new_no = "";

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            try {
                Phonenumber.PhoneNumber number = phoneUtil.parse(mobile + "", countryCodePicker.getSelectedCountryNameCode() + "");
                new_no = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            Log.e("new_no","new no"+new_no);

            if(!PhoneNumberUtils.isWellFormedSmsAddress(new_no+"")){
                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;
            }

            if (mobile.trim().length() < 4) {

                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;

            } else {
                mobileInput.setError(null);
            }

            if (email.trim().length() <= 0) {

                emailInput.setError("Enter email address");
                emailInput.requestFocus();
                return;

            } else {
                emailInput.setError(null);
            }

            if (!email.contains("@") || !email.contains(".")) {

                emailInput.setError("Incorrect email");
                emailInput.requestFocus();
                return;

            } else {
                emailInput.setError(null);
            }

            if (connectionDetector.isConnectingToInternet()) {

                try {

                    // Asks the server whether the number may be used before any SMS is sent.
                    // VerifyMobileNumber_Async starts Firebase verification only if the server
                    // says "true".
                    String urls = Config.get_url + "action=verify_mobile_no_with_country_code&member_id=" + dbHelper.getId() + "&member_country_code=" + URLEncoder.encode(countryCode, "utf-8") + "&member_mobile=" + URLEncoder.encode(mobile, "utf-8");

                    verifyMobileTask = new VerifyMobileNumber_Async();
                    verifyMobileTask.execute(urls);

                    // Resets the countdown and hides its label until the server answers. The label
                    // shows again when the code is actually requested.
                    secondsLeft = 60;
                    secondsText.setVisibility(View.GONE);

                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }


            } else {
                Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        } else if (v == verifyButton) {

            // Reads the live mobile box. The text watcher hides the verify area on any edit, so
            // this still matches the number the code was sent to.
            String mobileNo = mobileInput.getText().toString();

            String code = verificationCodeInput.getText().toString();

            if (code.trim().length() <= 0) {
                verificationCodeInput.requestFocus();
                verificationCodeInput.setError("Enter verification code");
                return;
            }
            verifyVerificationCode(code,"" + mobileNo);

        }

    }

    /**
     * Sends a contact update and, on a JSON "result" of "true", saves the values the server sent
     * back locally, then closes the screen with RESULT_OK. Save passes (url, password); the phone
     * path passes only the url.
     */
    class UpdateContactDetails_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Updating contact details");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateContactTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String urls = params[0];

            // Two parameters mean the save path, so the password goes into the POST form. One
            // parameter means the phone-verified path, sent as a plain GET.
            if (params.length > 1) {
                // The password goes in the POST body, never in the URL.
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("member_password", params[1]);
                return jsonParser.doPostRequest(urls, form);
            }
            return jsonParser.doGetRequest(urls);

        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // A null or blank body is treated as no response, separate from a body that fails to
            // parse.
            if (result != null && result.trim().length() > 0) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws if "result" is missing, which ends in the generic error
                    // toast rather than a crash.
                    String response = jsonObject.getString("result");

                    if (response.equals("true")) {
                        Toast.makeText(EditContactDetailsActivity.this, "Contact details successfully updated", Toast.LENGTH_SHORT).show();

                        String member_country_code = jsonObject.getString("member_country_code");
                        String member_mobile = jsonObject.getString("member_mobile");
                        String member_email = jsonObject.getString("member_email");

                        // Stores the values the server returned, not the typed ones, so the cache
                        // matches what the server saved.
                        dbHelper.updateContactDetails(member_country_code, member_mobile, member_email);

                        // Hands an empty intent with RESULT_OK to the calling screen before
                        // finishing.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);

                        finish();

                    } else {
                        Toast.makeText(EditContactDetailsActivity.this, "Failed to update contact details, Please check entered data", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditContactDetailsActivity.this, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Checks that the chosen number is free. If it is, this task starts Firebase code delivery and
     * switches the screen to code entry with a fresh countdown.
     */
    class VerifyMobileNumber_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Please wait");

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    verifyMobileTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns the raw response body; null or blank is handled in onPostExecute.
            return jsonParser.doGetRequest(params[0]);

        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    String response = jsonObject.getString("result");

                    // Anything other than the string "true" is shown as the number already
                    // belonging to another account.
                    if (response.equals("true")) {

                        if (connectionDetector.isConnectingToInternet()) {

                            // Passes the mobile field captured at the resend click, so the SMS
                            // goes to the number the server just approved.
                            googleAuthTask = new GoogleAuthentication_Async();
                            googleAuthTask.execute(mobile);

                            saveButton.setVisibility(View.GONE);
                            verificationCodeLayout.setVisibility(View.VISIBLE);
                            secondsText.setVisibility(View.VISIBLE);
                            secondsLeft = 60;
                            // Drops any countdown already queued before starting a new one.
                            // Otherwise a second resend would run two chains, and the label would
                            // count down twice as fast.
                            handler.removeCallbacksAndMessages(null);
                            changeText();

                        } else {
                            Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }


                    } else {

                        Toast.makeText(EditContactDetailsActivity.this, "Contact number is already used by another account, Please choose different contact number", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditContactDetailsActivity.this, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Stops the countdown so no runnable touches views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Ends the Firebase session. Phone sign-in here only proves ownership of the number and is
        // not kept after the screen closes.
        FirebaseAuth.getInstance().signOut();
    }

    }
