/*
 * Tests the login screen and the three-step sign-up screen with Robolectric against a fresh
 * backend per test. The login tests cover the mobile-and-password login and the login with a
 * six-digit SMS code. They also cover the forgot-password dialog, the field checks, and the
 * dialogs shown when the backend refuses a login. Sign-up is driven through its options dialogs,
 * spinners, date picker and checkable list by helpers that search and tap rows, and each step must
 * finish before the next one fills. The stored record is then read back through a login. Results
 * are read from DBHelper's stored member id, toasts, errors on the fields, and the activities
 * started.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pp.kumavatmatrimony.utilities.DBHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import server.Backend;

/** Log in with password or SMS code, forgot password, sign up, and the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A ten-digit number, which the login checks require; the forgot-password dialog asks for
     * exactly 10 digits.
     */
    private static final String MOBILE = "9876512345";
    /**
     * Seven characters, which passes the five-character minimum on both screens.
     */
    private static final String PASSWORD = "secret1";

    private Backend backend;

    @Before
    public void setUp() {
        // Every test starts with an empty backend, so a mobile is unknown until a test registers
        // it.
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    // ------------------------------------------------------------ helpers

    private static LoginActivity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are in place.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Lets the screen lay itself out (spinners report their selection then). */
    private static void settle() {
        // Fifty milliseconds of looper time lets layout and posted work run, including spinner
        // selection callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static CharSequence error(Activity activity, int id) {
        // Reads the error that validation set on a field; it is null when none is set.
        return ((TextView) activity.findViewById(id)).getError();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) {
        TestSupport.waitUntil(() -> text.equals(toast()));
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The member id stored by DBHelper, "" when nobody is logged in. */
    private static String storedMemberId(Activity activity) {
        // A new DBHelper reads what the activity stored; closing it in finally releases the
        // database even when getId throws.
        DBHelper dbHelper = new DBHelper(activity);
        try {
            return dbHelper.getId();
        } finally {
            dbHelper.close();
        }
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue, so two calls in a row see two
        // different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the link of the given words in a TextView of links, as a tap on it does. */
    private static void clickLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // Every clickable span in the text is compared by the exact words it covers, and the first
        // match is clicked.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words)) {
                // Calling onClick on the span does what a tap on the link does, without needing
                // touch coordinates on the text.
                span.onClick(view);
                return;
            }
        }
        // No span covered those words, so the test fails naming the missing link.
        throw new AssertionError("no link " + words);
    }

    /** In the shown options dialog: waits for the list, searches, and taps the row showing the option. */
    private static void pick(SignUpActivity activity, String search, String option) {
        // The options dialog must already be open; the click that opens it comes before this
        // helper.
        assertTrue(activity.optionsDialog.isShowing());
        ListView list = activity.optionsList;
        // The options load asynchronously, so searching before they arrive would filter an empty
        // list.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        activity.optionSearch.setText(search);
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are scanned, and a row must have a visible tvOptionSubtitle
            // with exactly the option's text.
            TextView row = list.getChildAt(i).findViewById(R.id.tvOptionSubtitle);
            if (row.getVisibility() == View.VISIBLE && row.getText().toString().equals(option)) {
                // Child i sits at getFirstVisiblePosition() + i in the adapter, which is the
                // position performItemClick needs.
                int position = list.getFirstVisiblePosition() + i;
                // The position doubles as the item id here.
                list.performItemClick(list.getChildAt(i), position, position);
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Settling lets the spinner's selection listener run, which shows or hides the fields that
        // depend on the choice.
        settle();
    }

    private static CharSequence spinnerError(Activity activity, int spinnerId) {
        // The error is set on the spinner's selected view, so it is read from there.
        return ((TextView) ((Spinner) activity.findViewById(spinnerId)).getSelectedView()).getError();
    }

    /** Fills step 1 (basic info) for a daughter born on 12-5-1995, and continues. */
    private static void fillBasicInfo(SignUpActivity activity, String mobile) {
        // Each pick follows the click that opens its options dialog, and the search text narrows
        // the list before the tap.
        click(activity, R.id.tvProfileFor);
        pick(activity, "dau", "Daughter");
        type(activity, R.id.etName, "Meera");
        click(activity, R.id.tvDateofBirth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 4 with day 12 of 1995 is the date the
        // sign-up test later reads back as "1995-4-12".
        picker.updateDate(1995, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(activity, R.id.tvMotherTongue);
        pick(activity, "hin", "Hindi");
        type(activity, R.id.etMobileNumber, mobile);
        type(activity, R.id.etEmail, "meera@mail.example");
        type(activity, R.id.etPassword, PASSWORD);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(true);
        // Continue only moves to step 2 once every field above passes its check.
        click(activity, R.id.btnContinue);
        settle();
    }

    /** Fills step 2 (background): divorced with one child, a subcaste, dosham, living in San Jose, citizen of India. */
    private static void fillBackgroundInfo(SignUpActivity activity) {
        // Spinner positions: 3 is stored as "Divorced", 2 as "1 Child", dosham 1 as "Yes" and
        // residential status 1 as "Permanent Resident", as the sign-up test checks.
        select(activity, R.id.spMaritalStatus, 3);
        select(activity, R.id.spNumberofChildren, 2);
        // rbYes is stored as the children living with the member.
        click(activity, R.id.rbYes);
        click(activity, R.id.tvSubCaste);
        pick(activity, "one b", "Subcaste One B");
        // Dosham "Yes" is what makes the tvDosham details field appear, so it is chosen before
        // that field is clicked.
        select(activity, R.id.spDosham, 1);
        click(activity, R.id.tvDosham);
        ListView checkable = activity.checkableOptionsList;
        activity.checkableOptionSearch.setText("sarp");
        settle();
        // The search "sarp" leaves two checkable rows, and the second is ticked.
        assertEquals(2, checkable.getAdapter().getCount());
        ((CheckBox) checkable.getChildAt(1).findViewById(R.id.cbOptionSubtitle)).performClick();
        // Clearing the search brings back the full list before the first row is ticked, so two
        // different options are checked.
        activity.checkableOptionSearch.setText("");
        settle();
        ((CheckBox) checkable.getChildAt(0).findViewById(R.id.cbOptionSubtitle)).performClick();
        // doneImage closes the checkable list and writes the ticked options into tvDosham, which
        // the test reads as "Manglik, Kala Sarpa Dosh".
        activity.doneImage.performClick();
        // Choosing a country opens the state list, and a state opens the city list, so three picks
        // follow one click.
        click(activity, R.id.tvCountry);
        pick(activity, "united", "United States");
        pick(activity, "cal", "California");
        pick(activity, "san", "San Jose");
        // Citizenship is needed here because the country is not India.
        click(activity, R.id.tvCitizenship);
        pick(activity, "ind", "India");
        select(activity, R.id.spResidentialStatus, 1);
        click(activity, R.id.btnContinue);
        settle();
    }

    /** Fills step 3 (other info) and asks for the registration. */
    private static void fillOtherInfo(SignUpActivity activity) {
        // Step 3's picks; family status 1 is stored as "Middle class" and family values 3 as
        // "Moderate".
        click(activity, R.id.tvHeight);
        pick(activity, "5 ft 4", "5 ft 4 in");
        click(activity, R.id.tvEducation);
        pick(activity, "other bachelor degree in eng", "Other Bachelor Degree in Engineering / Computers");
        type(activity, R.id.etEducationalDetails, "B.Sc. Robotics");
        click(activity, R.id.tvOccupation);
        pick(activity, "software", "Software Professional");
        click(activity, R.id.tvEmployedIn);
        pick(activity, "priv", "Private");
        type(activity, R.id.etAnnualIncome, "900000");
        select(activity, R.id.spFamilyStatus, 1);
        click(activity, R.id.rbNuclear);
        select(activity, R.id.spFamilyValues, 3);
        click(activity, R.id.tvAncestralOrigin);
        // "Others" as ancestral origin opens the etAncestralOrigin text field, which takes the
        // typed value.
        pick(activity, "oth", "Others");
        type(activity, R.id.etAncestralOrigin, "Konkan");
        // No settle follows, because registration runs asynchronously and each caller waits for
        // its own outcome.
        click(activity, R.id.btnContinue);
    }

    private static SignUpActivity signUpScreen() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Waiting for the subcaste task means the religion, caste and subcaste fields are set
        // before the test touches them.
        TestSupport.waitUntil(() -> activity.subCastesTask.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    // ------------------------------------------------------------ log in with mobile and password

    @Test
    public void passwordLoginStoresMemberAndOpensDashboard() throws Exception {
        String memberId = TestSupport.register(MOBILE, "Asha", "Female", PASSWORD);
        // Clearing the recorded queries drops the registration's own requests, so the check below
        // covers only the login's URLs.
        backend.queries.clear();
        LoginActivity activity = loginScreen();
        type(activity, R.id.etEmail, MOBILE);
        type(activity, R.id.etPassword, PASSWORD);
        click(activity, R.id.btnLogin);
        waitForToast("Login successful");
        // The password must not appear in any URL the backend received.
        TestSupport.assertNotInUrls(backend, PASSWORD);
        assertEquals(memberId, storedMemberId(activity));
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // After logging in, the login screen finishes and the dashboard opens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordLoginChecksFieldsAndOffersSignUpOnWrongPassword() throws Exception {
        TestSupport.register(MOBILE, "Asha", "Female", PASSWORD);
        LoginActivity activity = loginScreen();
        // The checks run in a fixed order, one error per tap: mobile empty, mobile invalid,
        // password empty, password too short.
        click(activity, R.id.btnLogin);
        assertEquals("Enter mobile no", error(activity, R.id.etEmail));
        type(activity, R.id.etEmail, "12");
        click(activity, R.id.btnLogin);
        assertEquals("Enter valid mobile number", error(activity, R.id.etEmail));
        type(activity, R.id.etEmail, MOBILE);
        click(activity, R.id.btnLogin);
        assertEquals("Enter password", error(activity, R.id.etPassword));
        type(activity, R.id.etPassword, "abc");
        click(activity, R.id.btnLogin);
        assertEquals("Enter minimum 5 characters", error(activity, R.id.etPassword));
        // None of the failed checks reached the backend, so no dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());

        // Six characters pass the length check, so this time the backend is asked and refuses.
        type(activity, R.id.etPassword, "wrong1");
        click(activity, R.id.btnLogin);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Authentication Failed", shadowOf(dialog).getTitle().toString());
        // A refused login stores no member id.
        assertEquals("", storedMemberId(activity));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The dialog's positive button opens sign-up for a result rather than a plain start.
        Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
    }

    // ------------------------------------------------------------ log in by SMS code

    @Test
    public void smsCodeLoginVerifiesCodeAndOpensDashboard() throws Exception {
        String memberId = TestSupport.register(MOBILE, "Asha", "Female", PASSWORD);
        LoginActivity activity = loginScreen();
        type(activity, R.id.etMobile, MOBILE);
        click(activity, R.id.btnOTPLogin);
        // The verification code field fills itself with a six-digit code when the SMS answer
        // arrives.
        TestSupport.waitUntil(() -> text(activity, R.id.etVerificationCode).matches("\\d{6}"));
        assertFalse(visible(activity, R.id.btnOTPLogin));
        assertTrue(visible(activity, R.id.llVerificationCode));

        // The wrong code is always one that differs from the code received: 111111 when the code
        // is 000000, else 000000.
        String wrong = text(activity, R.id.etVerificationCode).equals("000000") ? "111111" : "000000";
        type(activity, R.id.etVerificationCode, wrong);
        click(activity, R.id.btnVerify);
        waitForToast("Invalid code entered...");
        // A wrong code stores no member id.
        assertEquals("", storedMemberId(activity));

        // Changing the number gives the OTP button back; then a fresh code is asked for again.
        type(activity, R.id.etMobile, MOBILE);
        // Typing the mobile again hides the code area and brings the OTP button back, even when
        // the number is the same.
        assertTrue(visible(activity, R.id.btnOTPLogin));
        assertFalse(visible(activity, R.id.llVerificationCode));
        click(activity, R.id.btnOTPLogin);
        TestSupport.waitUntil(() -> text(activity, R.id.etVerificationCode).matches("\\d{6}"));
        // Clearing the code before the resend shows the resend itself fills a new code.
        type(activity, R.id.etVerificationCode, "");
        click(activity, R.id.tvResendOTP);
        TestSupport.waitUntil(() -> text(activity, R.id.etVerificationCode).matches("\\d{6}"));
        // Verify uses the code the resend filled in.
        click(activity, R.id.btnVerify);
        waitForToast("Login successful");
        assertEquals(memberId, storedMemberId(activity));
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void smsCodeLoginChecksNumberAndRefusesUnknownMobile() {
        LoginActivity activity = loginScreen();
        // The SMS login checks the mobile field in the same order as the password login.
        click(activity, R.id.btnOTPLogin);
        assertEquals("Enter mobile no", error(activity, R.id.etMobile));
        type(activity, R.id.etMobile, "12");
        click(activity, R.id.btnOTPLogin);
        assertEquals("Enter valid mobile number", error(activity, R.id.etMobile));

        type(activity, R.id.etMobile, MOBILE);
        // This test registers nobody, so the backend refuses the number.
        click(activity, R.id.btnOTPLogin);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Authentication Failed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertFalse(visible(activity, R.id.llVerificationCode));
        // A refused number shows no code area and leaves the code field empty.
        assertEquals("", text(activity, R.id.etVerificationCode));
    }

    // ------------------------------------------------------------ forgot password

    @Test
    public void forgotPasswordSendsOnlyForRegisteredMobile() throws Exception {
        TestSupport.register(MOBILE, "Asha", "Female", PASSWORD);
        LoginActivity activity = loginScreen();
        click(activity, R.id.tvForgotPassword);
        // The test reads the dialog straight from the activity's forgotPasswordDialog field.
        Dialog dialog = activity.forgotPasswordDialog;
        assertTrue(dialog.isShowing());
        EditText mobile = dialog.findViewById(R.id.etMobileNumber);
        View send = dialog.findViewById(R.id.btnSendPassword);

        mobile.setText("98765");
        send.performClick();
        // Five digits are refused before any request is sent.
        assertEquals("Enter 10 digit mobile number", mobile.getError());

        mobile.setText("9000000000");
        send.performClick();
        // A well-formed but unregistered number is refused by the backend, and the dialog stays
        // open for another try.
        waitForToast("Verification failed");
        assertTrue(dialog.isShowing());

        mobile.setText(MOBILE);
        send.performClick();
        waitForToast("Password is sent on your email address");
        // Only a registered mobile gets the password sent, and the dialog then closes.
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------ sign up

    @Test
    public void signUpInThreeStepsRegistersMemberWhoCanLogIn() throws Exception {
        SignUpActivity activity = signUpScreen();
        // Once the subcaste task has finished, the subcaste field is visible, with religion and
        // caste already filled.
        assertTrue(visible(activity, R.id.llSubcaste));
        assertEquals("Hindu", text(activity, R.id.tvReligion));
        assertEquals("Caste One", text(activity, R.id.tvCaste));

        fillBasicInfo(activity, MOBILE);
        assertFalse(visible(activity, R.id.llBasicInfo));
        assertTrue(visible(activity, R.id.llBackgroundInfo));
        // Picking "Daughter" in step 1 checks the Female button.
        assertTrue(visible(activity, R.id.rbFemale) && ((RadioButton) activity.findViewById(R.id.rbFemale)).isChecked());

        fillBackgroundInfo(activity);
        assertTrue(visible(activity, R.id.llOtherInfo));
        // On the third step the continue button reads Complete Registration.
        assertEquals("Complete Registration", text(activity, R.id.btnContinue));
        // The about field is prefilled with a text that names the chosen city and state.
        assertTrue(text(activity, R.id.etAboutYou).contains("San Jose, California"));
        assertEquals("Manglik, Kala Sarpa Dosh", text(activity, R.id.tvDosham));

        fillOtherInfo(activity);
        waitForToast("Registration successful");
        TestSupport.assertNotInUrls(backend, PASSWORD);
        // After a successful registration the screen finishes with RESULT_OK for the screen that
        // started it.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Logging in with the new account returns the record as the backend stored it.
        JSONObject member = TestSupport.loginData(MOBILE, PASSWORD);
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(Long.parseLong(member.getString("member_dob")));
        // Calendar months start at 0 in both the picker and this read, so the stored birth date
        // comes back as "1995-4-12".
        assertEquals("1995-4-12", dob.get(Calendar.YEAR) + "-" + dob.get(Calendar.MONTH) + "-" + dob.get(Calendar.DAY_OF_MONTH));
        // Caste, country, state, city, citizenship and height are stored as numbers, the others as
        // the text shown on screen.
        String[][] expected = {
                {"member_profile_for", "Daughter"}, {"member_name", "Meera"}, {"member_gender", "Female"},
                {"member_religion", "Hindu"}, {"member_mother_tongue", "Hindi"}, {"member_country_code", "91"},
                {"member_email", "meera@mail.example"}, {"member_marital_status", "Divorced"},
                {"member_children", "1 Child"}, {"member_children_livingwith", "Yes"}, {"member_caste", "1"},
                {"member_subcaste", "Subcaste One B"}, {"member_dosham", "Yes"}, {"member_dosham_details", "Manglik, Kala Sarpa Dosh"},
                {"member_country", "3"}, {"member_state", "6"}, {"member_city", "8"}, {"member_citizenship", "1"},
                {"member_residential_status", "Permanent Resident"}, {"member_height", "16"},
                {"member_physical_status", "Normal"}, {"member_education", "Other Bachelor Degree in Engineering / Computers"},
                {"member_education_details", "B.Sc. Robotics"}, {"member_occupation", "Software Professional"},
                {"member_employed_in", "Private"}, {"member_annual_income", "900000"},
                {"member_family_status", "Middle class"}, {"member_family_type", "Nuclear"},
                {"member_family_values", "Moderate"}, {"member_ancestral_origin", "Konkan"}};
        // The key is the message, so a failing field names itself.
        for (String[] pair : expected) {
            assertEquals(pair[0], pair[1], member.getString(pair[0]));
        }
    }

    @Test
    public void signUpChecksEachStepAndRefusesRegisteredMobile() throws Exception {
        // Registering MOBILE first means the sign-up at the end of this test must be refused.
        TestSupport.register(MOBILE, "Asha", "Female", PASSWORD);
        SignUpActivity activity = signUpScreen();
        // Profile for is the first check; an untouched form fails there.
        click(activity, R.id.btnContinue);
        assertEquals("Select profile for", error(activity, R.id.tvProfileFor));
        click(activity, R.id.tvProfileFor);
        pick(activity, "my", "Myself");
        type(activity, R.id.etName, "Meera");
        click(activity, R.id.btnContinue);
        // The gender error sits on the male radio button.
        assertEquals("Select gender", error(activity, R.id.rbMale));
        click(activity, R.id.rbMale);
        click(activity, R.id.tvDateofBirth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        // The date picker's latest allowed year is 21 years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 21, max.get(Calendar.YEAR));
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The chosen date shows as age in years plus day-month-year with the month counted from 1,
        // so January 2, 1990 shows as "2-1-1990".
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + " Years / 2-1-1990", text(activity, R.id.tvDateofBirth));
        click(activity, R.id.rbFemale);
        // Changing the gender clears the chosen birth date.
        assertEquals("", text(activity, R.id.tvDateofBirth));

        // A full first step, then back to it to break one field at a time.
        fillBasicInfo(activity, MOBILE);
        // fillBasicInfo reaches step 2 after the earlier gender change, since it picks Daughter
        // and sets the date again.
        assertTrue(visible(activity, R.id.llBackgroundInfo));
        // Back from step 2 returns to step 1 with its fields kept.
        activity.onBackPressed();
        assertTrue(visible(activity, R.id.llBasicInfo));
        type(activity, R.id.etEmail, "meera.mail");
        click(activity, R.id.btnContinue);
        // Each broken field stops continue with its own error while the others stay valid.
        assertEquals("Incorrect email", error(activity, R.id.etEmail));
        type(activity, R.id.etEmail, "meera@mail.example");
        type(activity, R.id.etPassword, "abc");
        click(activity, R.id.btnContinue);
        assertEquals("Enter min 5 characters", error(activity, R.id.etPassword));
        type(activity, R.id.etPassword, PASSWORD);
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(false);
        click(activity, R.id.btnContinue);
        // Leaving the terms box unchecked is refused last, after email and password pass.
        assertEquals("Agree to Terms and Conditions to proceed", error(activity, R.id.cbTerms));
        ((CheckBox) activity.findViewById(R.id.cbTerms)).setChecked(true);
        click(activity, R.id.btnContinue);
        settle();

        // Second step: the placeholders are refused; never married hides the children; India needs no citizenship.
        assertTrue(visible(activity, R.id.llBackgroundInfo));
        // A spinner still on its first placeholder entry is refused.
        click(activity, R.id.btnContinue);
        assertEquals("Select marital status", spinnerError(activity, R.id.spMaritalStatus));
        select(activity, R.id.spMaritalStatus, 1);
        // Marital status 1 hides the children fields, which are then not checked.
        assertFalse(visible(activity, R.id.llChildren));
        click(activity, R.id.tvSubCaste);
        pick(activity, "one a", "Subcaste One A");
        click(activity, R.id.btnContinue);
        assertEquals("Select dosham", spinnerError(activity, R.id.spDosham));
        select(activity, R.id.spDosham, 1);
        click(activity, R.id.btnContinue);
        // Dosham "Yes" with no details picked is refused on the details field.
        assertEquals("Select dosham", error(activity, R.id.tvDosham));
        select(activity, R.id.spDosham, 2);
        // Dosham 2 hides the details field, so it is no longer required.
        assertFalse(visible(activity, R.id.tvDosham));
        click(activity, R.id.btnContinue);
        assertEquals("Select country", error(activity, R.id.tvCountry));
        click(activity, R.id.tvCountry);
        pick(activity, "ind", "India");
        pick(activity, "maha", "Maharashtra");
        pick(activity, "pun", "Pune");
        // With India as the country the citizenship field is hidden and not required.
        assertFalse(visible(activity, R.id.llCitizenship));
        click(activity, R.id.btnContinue);
        settle();

        // Third step: height first; "Student" needs no employment; a short text about the member is refused.
        assertTrue(visible(activity, R.id.llOtherInfo));
        click(activity, R.id.btnContinue);
        // Step 3 checks height first.
        assertEquals("Select height", error(activity, R.id.tvHeight));
        click(activity, R.id.tvOccupation);
        pick(activity, "stud", "Student");
        // "Student" hides the employment fields and sets the income to "0".
        assertFalse(visible(activity, R.id.llOccupationDetails));
        assertEquals("0", text(activity, R.id.etAnnualIncome));
        type(activity, R.id.etAboutYou, "Too short.");
        // fillOtherInfo fills every other field, so only the short about text is refused.
        fillOtherInfo(activity);
        // The about text must hold at least 50 characters.
        assertEquals("Enter min 50 characters about member", error(activity, R.id.etAboutYou));

        // The mobile is registered already: the backend refuses and the screen stays.
        type(activity, R.id.etAboutYou, "Hi, this profile is for Meera, who is from Pune and likes reading books.");
        // The about text is now over 50 characters, so the registration request is sent.
        click(activity, R.id.btnContinue);
        // registerTask exists only once the request has been started, hence the null check before
        // reading its status.
        TestSupport.waitUntil(() -> activity.registerTask != null && activity.registerTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("Registration failed, Please check entered data", toast());
        // The backend's refusal leaves the screen open with a toast.
        assertFalse(activity.isFinishing());
    }

    // ------------------------------------------------------------ terms and privacy pages

    @Test
    public void termsAndPrivacyLinksOpenWebPages() {
        LoginActivity login = loginScreen();
        // Both screens show a tvTerms text holding the same two links.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String[][] links = {{"Terms & Conditions", "termsandconditions.php"}, {"Privacy Policy", "privacypolicy.php"}};
        Intent page = null;
        // Each link must start WebViewActivity with the link's words as the title and an https url
        // ending in its page name.
        for (Activity activity : new Activity[]{login, signUp}) {
            for (String[] link : links) {
                clickLink((TextView) activity.findViewById(R.id.tvTerms), link[0]);
                page = nextStarted(activity);
                assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(link[0], page.getStringExtra("title"));
                assertTrue(page.getStringExtra("url").startsWith("https://") && page.getStringExtra("url").endsWith(link[1]));
            }
        }

        // The page itself, given a local address instead of the outside one.
        page.putExtra("url", "about:blank");
        // Replacing the url with about:blank keeps the page load local; page is the last intent,
        // the sign-up screen's Privacy Policy.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("Privacy Policy", web.getTitle().toString());
        // The activity loads the url extra in its webView and takes its title from the title
        // extra.
        assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());
    }
}
