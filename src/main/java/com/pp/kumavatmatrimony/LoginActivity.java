/*
 * Signs a member in by mobile number, either with a password checked by the server or with an SMS
 * code checked through Firebase phone authentication, and also offers a forgot-password request
 * and a link to sign-up. Every button goes through onClick, which validates the input, checks
 * connectivity and starts one of three AsyncTasks whose onPostExecute reads the server's JSON
 * "result" and "data". On the SMS path the server lookup runs first and its member JSON is held in
 * memberData; only after Firebase accepts the typed code is that JSON stored through
 * DBHelper.insertLogin and the dashboard opened. The password path stores the member as soon as
 * the server answers, and a stored session skips this screen.
 */
package com.pp.kumavatmatrimony;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
 * One click handler serves every button and link on the screen and in the forgot-password dialog,
 * telling them apart by comparing the clicked view with the fields below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout verificationCodeLayout;
    Dialog forgotPasswordDialog;
    Button loginButton, otpLoginButton, verifyButton, sendPasswordButton;
    TextView forgotPasswordText, signUpText, termsText, secondsText, resendOtpText;
    CountryCodePicker passwordCountryPicker, otpCountryPicker, forgotCountryPicker;
    EditText passwordMobileInput, passwordInput, mobileInput, verificationCodeInput, dialogMobileInput;
    ConnectionDetector connectionDetector;
    /**
     * Each field holds the most recently started task of its kind, which is what the progress
     * dialogs' cancel listeners call cancel(true) on.
     */
    AsyncTask<String, Void, String> loginTask, otpTask, forgotPasswordTask;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    /**
     * The country codes are read from the pickers at click time. memberData keeps the member
     * object from the SMS-path lookup as JSON text between the lookup and the Firebase sign-in,
     * where it is parsed again.
     */
    String passwordCountryCode = "", forgotCountryCode = "", otpCountryCode = "", memberData = "";
    int timeoutMs = 1000;
    boolean verificationInProgress = false;
    private final Handler handler = new Handler();
    /**
     * Seconds shown beside the code field; reset to 60 on every send so the count lines up with
     * the 60-second timeout passed to verifyPhoneNumber.
     */
    int secondsRemaining = 60;
    /**
     * Empty until Firebase reports a sent code through onCodeSent; verifyVerificationCode refuses
     * to build a credential while it is empty.
     */
    String verificationId = "";
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // The id has to be kept because the credential is built later from it plus the code
            // the user types; each new send overwrites it.
            verificationId = s;
            Log.e("verificationId", "verificationId " + s);
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // The credential carries a code only when one was read from an SMS; when it is null
            // nothing is filled in. Even with a code, no sign-in starts here: the user still
            // presses verify.
            String code = credential.getSmsCode();

            if (code != null) {
                verificationCodeInput.setText(code + "");
                // Only the label is hidden; the countdown chain in changeText keeps running until
                // it reaches zero.
                secondsText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            Log.e("exception", "exception " + e.toString());
            // The failure message is shown as a long toast; the code layout stays visible so the
            // user can tap resend.
            Toast.makeText(LoginActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    };

    // Counts the auto-detection timer down once per second.
    private void changeText() {

        // Each run decrements once and posts the next run a second later, so starting from 60 the
        // text reads 59 at once, 58 a second later, and 0 after 59 seconds; the run after that
        // finds 0, posts nothing and ends the chain.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (secondsRemaining > 0) {
                    --secondsRemaining;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            changeText();
                        }
                    }, 1000);
                }
                // Set outside the if so the last run still writes the final value of 0.
                secondsText.setText("Auto detecting code (" + secondsRemaining + " Seconds)");
            }
        });
    }

    FirebaseAuth firebaseAuth;

    private void sendVerificationCode(String mobile) {
        // The raw typed number is used, not the E.164 string built during validation: code "91"
        // and input "9876543210" give "+919876543210".
        mobile = "+" + otpCountryCode + mobile;
        Log.e("mobile", "" + mobile);
        // Asks Firebase to send the SMS with a 60-second auto-retrieval timeout tied to this
        // activity; results arrive later through mCallbacks, not as a return value.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mobile,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, final String mobileNumber) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Only here, after Firebase accepts the code, is the member stored
                        // locally, using the JSON that Login_Async saved from the lookup that came
                        // before the SMS.
                        if (task.isSuccessful()) {

                            try {
                                // Every key is read with getString, so a missing key throws
                                // JSONException, which is only printed: no toast appears and the
                                // user stays on this screen.
                                JSONObject jsonObject = new JSONObject(memberData);
                                String memberId = jsonObject.getString("member_id");
                                String memberName = jsonObject.getString("member_name");
                                String memberCountryCode = jsonObject.getString("member_country_code");
                                String memberMobile = jsonObject.getString("member_mobile");
                                String memberEmail = jsonObject.getString("member_email");
                                String memberGender = jsonObject.getString("member_gender");
                                String memberDob = jsonObject.getString("member_dob");
                                String memberHeight = jsonObject.getString("member_height");
                                String memberReligion = jsonObject.getString("member_religion");
                                String memberCaste = jsonObject.getString("member_caste");
                                String memberCity = jsonObject.getString("member_city");
                                String memberState = jsonObject.getString("member_state");
                                String memberCountry = jsonObject.getString("member_country");
                                String memberProfilePhotos = jsonObject.getString("member_profile_photos");
                                // insertLogin's boolean decides the outcome. finish() takes the
                                // login screen off the back stack, so pressing Back on the
                                // dashboard does not return here.
                                if (dbHelper.insertLogin(memberId, memberName, memberCountryCode, memberMobile, memberEmail, memberGender, memberReligion, memberCaste, memberDob, memberHeight, memberCity, memberState, memberCountry, memberProfilePhotos)) {
                                    Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String message = "Something is wrong, we will fix it soon...";
                            // Only an invalid-credentials failure gets the specific message; every
                            // other failure shows the generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered...";
                            }
                            Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void verifyVerificationCode(String code, String mobileNumber) {
        // Catches a verify press made before onCodeSent has set the id; the literal text "null" is
        // rejected as well.
        if (verificationId == null || verificationId.equals("null") || verificationId.trim().length() <= 0) {
            Toast.makeText(this, "Invalid code entered...", Toast.LENGTH_SHORT).show();
        } else {
            // Any exception thrown while building the credential is only logged, so the user sees
            // no message in that case.
            try {
                Log.e("otp", "verId " + verificationId);
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                signInWithPhoneAuthCredential(credential, mobileNumber + "");
            } catch (Exception e) {
                Log.e("exception", "exception" + e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The OTP button only looks the member up on the server. A successful lookup then calls
        // onClick(resendOtpText), which sends the SMS, so the two branches share one send path.
        if (v == otpLoginButton) {
            otpCountryCode = otpCountryPicker.getSelectedCountryCode();
            String mobileNumber = mobileInput.getText().toString();
            if (otpCountryCode.trim().length() <= 0) {
                otpCountryPicker.requestFocus();
                Toast.makeText(this, "Select country code", Toast.LENGTH_SHORT).show();
            } else if (mobileNumber.trim().length() <= 0) {
                mobileInput.requestFocus();
                mobileInput.setError("Enter mobile no");
            } else {
                // The typed number is parsed in the region of the picker's name code and formatted
                // to E.164 only to validate it. If parsing throws, the exception is only printed
                // and the check below runs on newNumber as it stands.
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(LoginActivity.this);
                String newNumber = "";
                try {
                    Phonenumber.PhoneNumber number = phoneUtil.parse("" + mobileNumber, "" + otpCountryPicker.getSelectedCountryNameCode());
                    newNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("new_no", "new no" + newNumber);
                if (!PhoneNumberUtils.isWellFormedSmsAddress("" + newNumber)) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                } else if (mobileNumber.trim().length() < 4) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                } else if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Both values are URL-encoded so spaces or a plus sign in the input stay
                        // inside their query parameter. Passing a single argument makes
                        // Login_Async treat this as the SMS lookup and use GET.
                        String url = Config.get_url + "action=member_login_with_country_code&member_country_code=" + URLEncoder.encode(otpCountryCode + "", "utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNumber + "", "utf-8");
                        loginTask = new Login_Async();
                        loginTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }

        } else if (v == verifyButton) {
            // The number is only passed along here; the credential itself depends on
            // verificationId and the typed code.
            String mobileNumber = mobileInput.getText().toString();
            String code = verificationCodeInput.getText().toString();
            if (code.trim().length() <= 0) {
                verificationCodeInput.requestFocus();
                verificationCodeInput.setError("Enter verification code");
            } else {
                verifyVerificationCode(code, mobileNumber + "");
            }

        } else if (v == resendOtpText) {

            // The number checks are repeated because this branch runs both when the user taps
            // resend and when Login_Async calls it after a lookup. The country code used for
            // sending is otpCountryCode as last set by the OTP button.
            String mobileNumber = mobileInput.getText().toString();
            if (mobileNumber.trim().length() <= 0) {
                mobileInput.requestFocus();
                mobileInput.setError("Enter mobile no");
            } else {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(LoginActivity.this);
                String newNumber = "";
                try {
                    Phonenumber.PhoneNumber number = phoneUtil.parse("" + mobileNumber, "" + otpCountryPicker.getSelectedCountryNameCode());
                    newNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("new_no", "new no" + newNumber);
                if (!PhoneNumberUtils.isWellFormedSmsAddress("" + newNumber)) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                } else if (mobileNumber.trim().length() < 4) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                } else {
                    mobileInput.setError(null);
                    // The OTP button gives way to the code layout, and the countdown restarts from
                    // 60.
                    if (connectionDetector.isConnectingToInternet()) {
                        otpTask = new GoogleAuthentication_Async();
                        otpTask.execute(mobileNumber);
                        otpLoginButton.setVisibility(View.GONE);
                        verificationCodeLayout.setVisibility(View.VISIBLE);
                        secondsText.setVisibility(View.VISIBLE);
                        secondsRemaining = 60;
                        // Clearing all pending callbacks before changeText stops any earlier
                        // countdown chain; without this, two chains would each decrement and the
                        // count would drop by two every second.
                        handler.removeCallbacksAndMessages(null);
                        changeText();
                    } else {
                        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (v == loginButton) {
            // The password path uses the same number checks on its own picker and field, then
            // requires a password of at least 5 characters once trimmed.
            passwordCountryCode = passwordCountryPicker.getSelectedCountryCode();
            String mobileNumber = passwordMobileInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (mobileNumber.trim().length() <= 0) {
                passwordMobileInput.requestFocus();
                passwordMobileInput.setError("Enter mobile no");
            } else {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(LoginActivity.this);
                String newNumber = "";
                try {
                    Phonenumber.PhoneNumber number = phoneUtil.parse("" + mobileNumber, "" + passwordCountryPicker.getSelectedCountryNameCode());
                    newNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("new_no", "new no" + newNumber);
                if (!PhoneNumberUtils.isWellFormedSmsAddress("" + newNumber)) {
                    passwordMobileInput.setError("Enter valid mobile number");
                    passwordMobileInput.requestFocus();
                } else if (mobileNumber.trim().length() < 4) {
                    passwordMobileInput.setError("Enter valid mobile number");
                    passwordMobileInput.requestFocus();
                } else if (password.trim().length() <= 0) {
                    passwordInput.requestFocus();
                    passwordInput.setError("Enter password");
                } else if (password.trim().length() < 5) {
                    passwordInput.requestFocus();
                    passwordInput.setError("Enter minimum 5 characters");
                } else if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Passing two arguments makes Login_Async POST the password as
                        // member_password, while the country code and mobile number stay in the
                        // query string.
                        String url = Config.get_url + "action=member_login_with_mobile_no&member_country_code=" + URLEncoder.encode(passwordCountryCode + "", "utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNumber, "utf-8");
                        loginTask = new Login_Async();
                        loginTask.execute(url, password);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == forgotPasswordText) {
            // The dialog is built once in onCreate and reused, so its fields keep whatever was
            // typed the last time it was open.
            forgotPasswordDialog.show();
        } else if (v == signUpText) {
            startActivity(new Intent(this, SignUpActivity.class));
        } else if (v == sendPasswordButton) {
            forgotCountryCode = forgotCountryPicker.getSelectedCountryCode();
            String mobileNumber = dialogMobileInput.getText().toString();
            // This path checks length only, with no libphonenumber parse: it needs at least 10
            // characters once trimmed, so a 9-character entry gets the "10 digit" error.
            if (mobileNumber.trim().length() <= 0) {
                dialogMobileInput.requestFocus();
                dialogMobileInput.setError("Enter mobile no");
            } else if (mobileNumber.trim().length() < 10) {
                dialogMobileInput.requestFocus();
                dialogMobileInput.setError("Enter 10 digit mobile number");
            } else if (connectionDetector.isConnectingToInternet()) {
                try {
                    String url = Config.get_url + "action=forgot_password&member_country_code=" + URLEncoder.encode(forgotCountryCode + "", "utf-8") + "&member_mobile=" + URLEncoder.encode(mobileNumber, "utf-8");
                    forgotPasswordTask = new ForgotPassword_Async();
                    forgotPasswordTask.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Held for signInWithPhoneAuthCredential.
        firebaseAuth = FirebaseAuth.getInstance();

        passwordMobileInput = (EditText) findViewById(R.id.etEmail);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        signUpText = (TextView) findViewById(R.id.tvSignUp);
        termsText = (TextView) findViewById(R.id.tvTerms);
        passwordCountryPicker = (CountryCodePicker) findViewById(R.id.spCountryCode1);
        otpCountryPicker = (CountryCodePicker) findViewById(R.id.spCountryCode);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        verificationCodeInput = (EditText) findViewById(R.id.etVerificationCode);
        otpLoginButton = (Button) findViewById(R.id.btnOTPLogin);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        secondsText = (TextView) findViewById(R.id.tvSeconds);
        resendOtpText = (TextView) findViewById(R.id.tvResendOTP);
        verificationCodeLayout = (LinearLayout) findViewById(R.id.llVerificationCode);

        connectionDetector = new ConnectionDetector(this);
        // Used both for the session check below and by every successful login path.
        dbHelper = new DBHelper(this);

        SpannableString ss = new SpannableString("By proceeding you agree to the Terms & Conditions and Privacy Policy");

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "Terms & Conditions");
                intent.putExtra("url", "https://softwarehouse.example/vadhuvarparichay/termsandconditions.php");
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "Privacy Policy");
                intent.putExtra("url", "https://www.softwarehouse.example/vadhuvarparichay/privacypolicy.php");
                startActivity(intent);
            }
        };

        // The offsets count characters in this exact sentence: "By proceeding you agree to the "
        // is 31 characters, so "Terms & Conditions" runs from 31 to 49 (18 characters), and after
        // " and " the text "Privacy Policy" runs from 54 to 68. Changing the sentence means
        // recomputing both pairs.
        ss.setSpan(clickableSpan1, 31, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 54, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(ss);
        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpans; without it
        // the text shows but clicking does nothing.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        otpLoginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        // A session stored by insertLogin skips this screen straight to the dashboard; the rest of
        // onCreate still runs before the activity closes.
        if (dbHelper.isLoggedIn()) {
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }

        // Any edit to the number hides the code entry and brings back the OTP button, so a new
        // number needs a fresh lookup and SMS.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otpLoginButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A change of country resets the screen the same way, because the country code is part of
        // the number sent to Firebase.
        otpCountryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                otpLoginButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);

            }
        });

        forgotPasswordDialog = new Dialog(this);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.dialog_forgot_password);
        // These views are looked up through the dialog, so this spCountryCode picker is the
        // dialog's own and not the activity's picker with the same id.
        forgotCountryPicker = (CountryCodePicker) forgotPasswordDialog.findViewById(R.id.spCountryCode);
        dialogMobileInput = (EditText) forgotPasswordDialog.findViewById(R.id.etMobileNumber);
        sendPasswordButton = (Button) forgotPasswordDialog.findViewById(R.id.btnSendPassword);
        sendPasswordButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown runnables are dropped so they cannot update views after the activity
        // is destroyed. Firebase is then signed out; the local session record kept by DBHelper is
        // not touched here.
        handler.removeCallbacksAndMessages(null);
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Runs both server lookups. The number of parameters picks the kind of request, and otpLogin
     * carries that choice over to onPostExecute.
     */
    class Login_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
         * doInBackground has returned.
         */
        boolean otpLogin;

        @Override
        protected String doInBackground(String... params) {
            // Only the password login passes a password; the OTP button's lookup has none.
            otpLogin = params.length == 1;
            if (!otpLogin) {
                // The password goes in the POST body, never in the URL.
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("member_password", params[1]);
                return jsonParser.doPostRequest(params[0], form);
            }
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null or blank response is reported as a connection problem; the progress dialog
            // has already been dismissed either way.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Success depends on the "result" text being exactly "true"; any other value
                    // leads to the no-account dialog below.
                    if (result.equals("true")) {
                        JSONObject jsonObjectMemberDetail = jsonObject.getJSONObject("data");
                        // On the SMS path the member is not stored yet: the JSON is kept, and
                        // onClick(resendOtpText) validates again and sends the SMS. The return
                        // skips the storing below.
                        if (otpLogin) {
                            memberData = jsonObjectMemberDetail.toString();
                            onClick(resendOtpText);
                            return;
                        }
                        try {
                            // On the password path the same fields are read and stored right away,
                            // because the server has already checked the password.
                            String memberId = jsonObjectMemberDetail.getString("member_id");
                            String memberName = jsonObjectMemberDetail.getString("member_name");
                            String memberCountryCode = jsonObjectMemberDetail.getString("member_country_code");
                            String memberMobile = jsonObjectMemberDetail.getString("member_mobile");
                            String memberEmail = jsonObjectMemberDetail.getString("member_email");
                            String memberGender = jsonObjectMemberDetail.getString("member_gender");
                            String memberDob = jsonObjectMemberDetail.getString("member_dob");
                            String memberHeight = jsonObjectMemberDetail.getString("member_height");
                            String memberReligion = jsonObjectMemberDetail.getString("member_religion");
                            String memberCaste = jsonObjectMemberDetail.getString("member_caste");
                            String memberCity = jsonObjectMemberDetail.getString("member_city");
                            String memberState = jsonObjectMemberDetail.getString("member_state");
                            String memberCountry = jsonObjectMemberDetail.getString("member_country");
                            String memberProfilePhotos = jsonObjectMemberDetail.getString("member_profile_photos");
                            if (dbHelper.insertLogin(memberId, memberName, memberCountryCode, memberMobile, memberEmail, memberGender, memberReligion, memberCaste, memberDob, memberHeight, memberCity, memberState, memberCountry, memberProfilePhotos)) {
                                Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Create Account opens sign-up for a result with request code 100. Change
                        // Mobile No has no listener, so it only closes the alert.
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Authentication Failed");
                        builder.setMessage("No user with associated mobile number found. Do you want to create a new account?");
                        builder.setPositiveButton("Create Account", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                startActivityForResult(intent, 100);
                            }
                        });
                        builder.setNegativeButton("Change Mobile No", null);
                        builder.show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only printed; no message reaches the
                    // user.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is built for each task. Touching outside does not close it, but Back
            // cancels it, and that also cancels the task.
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView progressMessageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            progressMessageText.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // loginTask is the activity's field, which both login paths assign before
                    // execute, so it points at this task while it runs.
                    loginTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Wraps the Firebase send in a task only to show the progress dialog; doInBackground calls
     * sendVerificationCode and returns as soon as the request is made.
     */
    class GoogleAuthentication_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            sendVerificationCode(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog closes once the request has been handed to Firebase, not when the code
            // arrives; verificationId and any auto-filled code come later through mCallbacks.
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView progressMessageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            progressMessageText.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // otpTask is the field set by the resend branch just before execute.
                    otpTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Sends the forgot-password request as a GET with the country code and mobile number in the
     * query string.
     */
    class ForgotPassword_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Success closes the forgot-password dialog. Any other result leaves it open
                    // with the typed number so it can be corrected and sent again.
                    if (result.equals("true")) {
                        forgotPasswordDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Password is sent on your email address", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView progressMessageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            // Same dialog setup as the other tasks, only with a different message; cancelling it
            // cancels forgotPasswordTask.
            progressMessageText.setText("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    forgotPasswordTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
