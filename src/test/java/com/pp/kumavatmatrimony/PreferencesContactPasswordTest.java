/*
 * Drives the member's preference screen, contact editor and password screen through real clicks
 * under Robolectric against a Backend started fresh for each test. Each test checks a form's
 * validation messages, the Toast after saving, what the opening screen shows afterwards and, for
 * passwords, that they never appear in a request URL. A test shows a fragment on the dashboard and
 * opens an editor with open, which records the started intent in the started field. It then fills
 * the editor with type, choose and tick, and closes it with returnOk, which hands the editor's
 * result back through that same intent, so returnOk needs a prior open. Background requests run on
 * real threads, so every check of fetched or saved data goes through TestSupport.waitUntil rather
 * than a single looper idle.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.fragments.MyContactDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyPreferenceDetailsFragment;
import com.pp.kumavatmatrimony.fragments.SettingsFragment;
import com.pp.kumavatmatrimony.utilities.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * My preferences and their five edit sections, my contact details (with the password or after an
 * SMS code), and the password change, each driven through its screens against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesContactPasswordTest {
    /**
     * Started for every test and stopped in tearDown, which first drains the app's pending
     * background work.
     */
    private Backend backend;
    private DashboardActivity dashboard;
    /**
     * Intent of the editor that open last started for a result; returnOk reuses it so the result
     * reaches the dashboard as the answer to that exact request.
     */
    private Intent started;

    /**
     * The order matters: the backend is started and Config pointed at it before any member is
     * registered, and the login record is stored in DBHelper before the dashboard is built, so the
     * dashboard starts with a stored member.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.register("9876511111", "Kiran", "Male", "secret1");
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "9876511111", "secret1");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    /**
     * Idling the main looper after startFragment lets the fragment transaction run, so getView()
     * is non-null by the time a test reads the fragment's texts.
     */
    private <T extends Fragment> T show(T fragment) {
        dashboard.startFragment(fragment, true, "");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Needs the fragment's view to exist, so the fragment must have gone through show first.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Taps the view and builds the activity that it starts for a result. */
    private <T extends Activity> T open(int viewId, Class<T> type) {
        // The tap must start an activity for a result; otherwise getNextStartedActivityForResult
        // returns null and reading its intent throws.
        dashboard.findViewById(viewId).performClick();
        started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs the editor through create, start and resume with the same intent the
        // dashboard sent, so the editor reads the same extras as it would on a device.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits until the editor closes, checks RESULT_OK and hands the result to the screen that opened it. */
    private void returnOk(Activity editor) {
        // Saving waits for the backend, so the editor finishes only after the answer arrives;
        // polling isFinishing replaces a fixed delay.
        TestSupport.waitUntil(editor::isFinishing);
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // receiveResult delivers the code and data to the dashboard as the answer to started,
        // which lets the shown fragment reload; the later checks wait for the reloaded texts.
        shadowOf(dashboard).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns null when no error is set, so callers can assert that a field passed its check.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps save and waits for the answer's Toast. */
    private static String saveAndToast(Activity activity) {
        // Reset first so that a Toast left from an earlier save is not taken as this save's
        // answer.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSave).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown row of the open dialog's list whose label is this text. */
    private static TextView row(String label) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        // A ListView creates row views only when it is laid out, and nothing lays it out here by
        // itself. The list is therefore measured at exactly 1000 px wide and at most 100000 px
        // high, then laid out, so that every row exists as a child before the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row shows its label either in a plain subtitle or in a checkbox subtitle; only the
            // visible one is compared, so a hidden view holding the same text is never returned.
            for (int id : new int[]{R.id.tvOptionSubtitle, R.id.cbOptionSubtitle}) {
                TextView view = (TextView) list.getChildAt(i).findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().equals(label)) {
                    return view;
                }
            }
        }
        // Reached when no laid-out row shows the label, which includes labels filtered out by a
        // search.
        throw new AssertionError("no row " + label);
    }

    /** Taps the field, then the option with this label in the single-choice dialog. */
    private static void choose(Activity activity, int fieldId, String label) {
        activity.findViewById(fieldId).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        // The matching text view's parent is taken as the row, which assumes the label sits
        // directly in the row layout; getPositionForView maps that row to the adapter position
        // that performItemClick needs.
        View row = (View) row(label).getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Taps the field, waits for its options, searches each label and toggles it, then taps done. */
    private static void tick(Activity activity, int fieldId, String... labels) {
        activity.findViewById(fieldId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lvOptions);
        // The options are fetched in the background, so the list can start empty; waiting for at
        // least one item keeps row from searching a list that has not loaded.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        for (String label : labels) {
            ((EditText) dialog.findViewById(R.id.etOptionSearch)).setText(label);
            // Typing the label into the search box first narrows the list, so the wanted row is
            // among the laid-out children even when the full list is long.
            row(label).performClick();
        }
        ((EditText) dialog.findViewById(R.id.etOptionSearch)).setText("");
        // Done closes the dialog and writes the ticked labels into the field, joined by a comma
        // and space, as the assertions after tick read.
        dialog.findViewById(R.id.ivDone).performClick();
    }

    @Test
    public void basicPreferenceIsSavedAndShownBack() {
        MyPreferenceDetailsFragment prefs = show(new MyPreferenceDetailsFragment());
        // A new member's preferences load in the background with defaults of an age range from 18
        // to 49 and Any for height.
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefAge).equals("18 - 49 Yrs"));
        assertEquals("Any", text(prefs, R.id.tvMemberPrefHeight));

        EditPreferenceActivity edit = open(R.id.tvBasicPreference, EditPreferenceActivity.class);
        // Opened from the basic preference, the editor shows only that section while the location
        // section stays gone.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llBasicPreference).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.llLocationPreference).getVisibility());
        assertEquals("18", text(edit, R.id.tvAgeFrom));
        assertEquals("49", text(edit, R.id.tvAgeTo));

        choose(edit, R.id.tvAgeFrom, "25");
        // Choosing a new lower age bound empties the upper one, so the save that follows is
        // refused with an error on the upper field.
        assertEquals("", text(edit, R.id.tvAgeTo));
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred age to", error(edit, R.id.tvAgeTo));
        choose(edit, R.id.tvAgeTo, "30");
        choose(edit, R.id.tvHeightFrom, "5 ft");
        choose(edit, R.id.tvHeightTo, "6 ft");
        // A multi-choice field starts with Any ticked, so the first Any tap unticks it before the
        // real choices are ticked; the shown summary then lists only the real choices.
        tick(edit, R.id.tvMaritalStatus, "Any", "Never married", "Divorced");
        choose(edit, R.id.tvPhysicalStatus, "Normal");
        tick(edit, R.id.tvEatingHabits, "Any", "Vegetarian", "Eggetarian");
        tick(edit, R.id.tvDrinkingHabits, "Any", "Non drinker");
        tick(edit, R.id.tvSmokingHabits, "Any", "Non smoker");
        edit.findViewById(R.id.btnSave).performClick();
        returnOk(edit);
        // The editor shows this Toast before it finishes, so it can be read right after returnOk.
        assertEquals("Preference details successfully updated", ShadowToast.getTextOfLatestToast());

        // After the result the fragment fetches again, so the new range 25 - 30 appears only after
        // a wait.
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefAge).equals("25 - 30 Yrs"));
        assertEquals("5 ft - 6 ft", text(prefs, R.id.tvMemberPrefHeight));
        assertEquals("Never married, Divorced", text(prefs, R.id.tvMemberPrefMaritalStatus));
        assertEquals("Normal", text(prefs, R.id.tvMemberPrefPhysicalStatus));
        assertEquals("Vegetarian, Eggetarian", text(prefs, R.id.tvMemberPrefEatingHabits));
        assertEquals("Non drinker", text(prefs, R.id.tvMemberPrefDrinkingHabits));
        assertEquals("Non smoker", text(prefs, R.id.tvMemberPrefSmokingHabits));
    }

    @Test
    public void religiousPreferenceWithCasteDialogIsSavedAndShownBack() {
        MyPreferenceDetailsFragment prefs = show(new MyPreferenceDetailsFragment());
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefCaste).equals("Any"));

        EditPreferenceActivity edit = open(R.id.tvReligiousPreference, EditPreferenceActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llReligiousPreference).getVisibility());
        assertEquals("Any", text(edit, R.id.tvCaste));
        assertEquals("Any", text(edit, R.id.tvStar));
        // Ticking Any alone unticks the default and leaves the field empty, which the save check
        // then refuses.
        tick(edit, R.id.tvCaste, "Any");
        assertEquals("", text(edit, R.id.tvCaste));
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred castes", error(edit, R.id.tvCaste));

        tick(edit, R.id.tvCaste, "Caste One", "Caste Three");
        assertEquals("Caste One, Caste Three", text(edit, R.id.tvCaste));
        tick(edit, R.id.tvMotherTongue, "Any", "Hindi", "Marathi");
        tick(edit, R.id.tvStar, "Any", "Rohini");
        tick(edit, R.id.tvManglik, "Any", "No");
        edit.findViewById(R.id.btnSave).performClick();
        returnOk(edit);

        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefCaste).equals("Caste One, Caste Three"));
        assertEquals("Hindi, Marathi", text(prefs, R.id.tvMemberPrefMotherTongue));
        assertEquals("Rohini", text(prefs, R.id.tvMemberPrefStar));
        assertEquals("No", text(prefs, R.id.tvMemberPrefManglik));
    }

    @Test
    public void professionalPreferenceIsSavedAndShownBack() {
        MyPreferenceDetailsFragment prefs = show(new MyPreferenceDetailsFragment());
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefAnnualIncome).equals("Any"));

        EditPreferenceActivity edit = open(R.id.tvProfessionalPreference, EditPreferenceActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llProfessionalPreference).getVisibility());
        assertEquals("Any", text(edit, R.id.etAnnualIncomeFrom));
        assertEquals("Any", text(edit, R.id.etAnnualIncomeTo));
        // As with castes, unticking Any leaves education empty and the save is refused with an
        // error on that field.
        tick(edit, R.id.tvEducation, "Any");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred education", error(edit, R.id.tvEducation));

        tick(edit, R.id.tvEducation, "B.Tech", "MBA");
        tick(edit, R.id.tvOccupation, "Any", "Architect");
        // An empty upper income is accepted and shown back as "3 To Above".
        type(edit, R.id.etAnnualIncomeFrom, "3");
        type(edit, R.id.etAnnualIncomeTo, "");
        edit.findViewById(R.id.btnSave).performClick();
        returnOk(edit);

        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefAnnualIncome).equals("3 To Above"));
        assertEquals("B.Tech, MBA", text(prefs, R.id.tvMemberPrefEducation));
        assertEquals("Architect", text(prefs, R.id.tvMemberPrefOccupation));
    }

    @Test
    public void locationPreferenceWithCountryStateCityDialogsIsSavedAndShownBack() {
        MyPreferenceDetailsFragment prefs = show(new MyPreferenceDetailsFragment());
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefCountry).equals("Any"));

        EditPreferenceActivity edit = open(R.id.tvLocationPreference, EditPreferenceActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llLocationPreference).getVisibility());
        assertEquals("Any", text(edit, R.id.tvCountry));
        // Ticking countries empties the state field, so a save without states is refused.
        tick(edit, R.id.tvCountry, "Any", "India", "Nepal");
        assertEquals("India, Nepal", text(edit, R.id.tvCountry));
        assertEquals("", text(edit, R.id.tvState));
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Select preferred states", error(edit, R.id.tvState));

        // States and cities from both chosen countries can be ticked in one dialog.
        tick(edit, R.id.tvState, "Any", "Maharashtra", "Bagmati");
        tick(edit, R.id.tvCity, "Any", "Pune", "Kathmandu");
        tick(edit, R.id.tvCitizenship, "Any", "India");
        edit.findViewById(R.id.btnSave).performClick();
        returnOk(edit);

        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefCountry).equals("India, Nepal"));
        assertEquals("Maharashtra, Bagmati", text(prefs, R.id.tvMemberPrefState));
        assertEquals("Pune, Kathmandu", text(prefs, R.id.tvMemberPrefCity));
        assertEquals("India", text(prefs, R.id.tvMemberPrefCitizenship));

        // Opened again, the editor shows the saved names, and the fetched lists come with them ticked.
        edit = open(R.id.tvLocationPreference, EditPreferenceActivity.class);
        assertEquals("Maharashtra, Bagmati", text(edit, R.id.tvState));
        // Opening the city dialog and tapping done without toggling anything keeps both cities in
        // the field.
        tick(edit, R.id.tvCity);
        assertEquals("Pune, Kathmandu", text(edit, R.id.tvCity));
    }

    @Test
    public void lookingForIsSavedAndShownBack() {
        MyPreferenceDetailsFragment prefs = show(new MyPreferenceDetailsFragment());
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefAge).equals("18 - 49 Yrs"));

        EditPreferenceActivity edit = open(R.id.tvLookingFor, EditPreferenceActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llLookingFor).getVisibility());
        // A new member has no looking-for text.
        assertEquals("", text(edit, R.id.etLookingFor));
        // The ampersand checks that free text holding a query separator comes back intact.
        type(edit, R.id.etLookingFor, "Someone kind who likes travel & books");
        edit.findViewById(R.id.btnSave).performClick();
        returnOk(edit);
        TestSupport.waitUntil(() -> text(prefs, R.id.tvMemberPrefLookingFor).equals("Someone kind who likes travel & books"));
    }

    @Test
    public void contactDetailsAreChangedWithThePassword() throws Exception {
        // A second member is registered so that its number can be tried as one that is already
        // taken.
        TestSupport.register("9876522222", "Meera", "Female", "secret2");
        MyContactDetailsFragment contact = show(new MyContactDetailsFragment());
        assertEquals("9876511111", text(contact, R.id.tvMemberMobile));
        assertEquals("9876511111@mail.example", text(contact, R.id.tvMemberEmail));

        EditContactDetailsActivity edit = open(R.id.tvContactDetails, EditContactDetailsActivity.class);
        // The recorded queries are cleared here to drop the requests TestSupport itself made,
        // whose URLs carry the password, so the URL checks at the end see only what this editor
        // sent.
        backend.queries.clear();
        assertEquals("9876511111", text(edit, R.id.etMemberMobile));
        assertEquals("9876511111@mail.example", text(edit, R.id.etMemberEmail));
        // The verification code section stays hidden until a code is requested.
        assertEquals(View.GONE, edit.findViewById(R.id.llVerificationCode).getVisibility());

        // The checks, in the screen's order; none of them sends anything.
        type(edit, R.id.etMemberMobile, "");
        edit.findViewById(R.id.btnSave).performClick();
        // The checks run in order: empty mobile, too short a mobile, a malformed email, then a
        // password under five characters ("abc" has three); each save stops at the first failure.
        assertEquals("Enter mobile number", error(edit, R.id.etMemberMobile));
        type(edit, R.id.etMemberMobile, "12");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter valid mobile number", error(edit, R.id.etMemberMobile));
        type(edit, R.id.etMemberMobile, "9876533333");
        type(edit, R.id.etMemberEmail, "kiran.mail.example");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Incorrect email", error(edit, R.id.etMemberEmail));
        type(edit, R.id.etMemberEmail, "kiran@new.example");
        type(edit, R.id.etMemberPassword, "abc");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter min 5 characters", error(edit, R.id.etMemberPassword));
        // The stored login still holds the old number, so none of the refused checks changed local
        // data.
        assertEquals("9876511111", new DBHelper(edit).getMemberMobile());

        // A wrong password, or a number another member has, is refused and the screen stays.
        type(edit, R.id.etMemberPassword, "wrong1");
        // A wrong password gets the same failure Toast as a taken number.
        assertEquals("Failed to update contact details, Please check entered data", saveAndToast(edit));
        // This number belongs to the second member.
        type(edit, R.id.etMemberMobile, "9876522222");
        type(edit, R.id.etMemberPassword, "secret1");
        assertEquals("Failed to update contact details, Please check entered data", saveAndToast(edit));
        // After both refusals the editor is still open, so the member can retry on the same
        // screen.
        assertFalse(edit.isFinishing());

        type(edit, R.id.etMemberMobile, "9876533333");
        assertEquals("Contact details successfully updated", saveAndToast(edit));
        returnOk(edit);
        assertEquals("9876533333", text(contact, R.id.tvMemberMobile));
        assertEquals("kiran@new.example", text(contact, R.id.tvMemberEmail));
        // The new email is also written into DBHelper's stored login, not only shown on the
        // dashboard.
        assertEquals("kiran@new.example", new DBHelper(edit).getMemberEmail());
        // Both passwords typed on this screen must have travelled only in request bodies.
        TestSupport.assertNotInUrls(backend, "secret1");
        TestSupport.assertNotInUrls(backend, "wrong1");
        // A login with the new number and the unchanged password still returns the same member
        // name.
        assertEquals("Kiran", TestSupport.loginData("9876533333", "secret1").getString("member_name"));
    }

    @Test
    public void newMobileIsSavedAfterTheSmsCode() throws Exception {
        TestSupport.register("9876522222", "Meera", "Female", "secret2");
        MyContactDetailsFragment contact = show(new MyContactDetailsFragment());
        EditContactDetailsActivity edit = open(R.id.tvContactDetails, EditContactDetailsActivity.class);

        // A number that another member has gets no code.
        type(edit, R.id.etMemberMobile, "9876522222");
        ShadowToast.reset();
        // Asking for a code for a taken number ends in a Toast and leaves the code section hidden.
        edit.findViewById(R.id.tvResendOTP).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Contact number is already used by another account, Please choose different contact number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.llVerificationCode).getVisibility());

        // A free number in another country gets the code, which the SMS fills in; a wrong code is refused.
        edit.findViewById(R.id.country_code_holder_rly).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.search_edt)).setText("Nepal");
        ((ListView) picker.findViewById(R.id.country_dialog_lv)).performItemClick(null, 0, 0);
        assertEquals("+977", text(edit, R.id.selected_country_tv));
        type(edit, R.id.etMemberMobile, "9841234567");
        edit.findViewById(R.id.tvResendOTP).performClick();
        EditText codeField = (EditText) edit.findViewById(R.id.etVerificationCode);
        // The code arrives asynchronously and fills the field by itself; waiting for six
        // characters means it is complete.
        TestSupport.waitUntil(() -> codeField.getText().length() == 6);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llVerificationCode).getVisibility());
        // While a code is pending, the save button is hidden, so verifying is the only way on.
        assertEquals(View.GONE, edit.findViewById(R.id.btnSave).getVisibility());
        String code = codeField.getText().toString();
        // Only the last digit is changed, and always to a different digit, so the code keeps its
        // length but is wrong: a code ending in 0 then ends in 1, and any other ending becomes 0.
        codeField.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        ShadowToast.reset();
        edit.findViewById(R.id.btnVerify).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid code entered...", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Restoring the received code passes verification, which saves the change and closes the
        // editor with a result.
        codeField.setText(code);
        edit.findViewById(R.id.btnVerify).performClick();
        returnOk(edit);
        assertEquals("Contact details successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals("9841234567", text(contact, R.id.tvMemberMobile));
        // The stored country code holds no plus sign.
        assertEquals("977", new DBHelper(edit).getMemberCountryCode());
        // The backend now accepts a login under the new country code and number with the unchanged
        // password.
        assertEquals("true", TestSupport.call("member_login_with_mobile_no&member_country_code=977&member_mobile=9841234567&member_password=secret1").getString("result"));
    }

    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        show(new SettingsFragment());
        dashboard.findViewById(R.id.tvPassword).performClick();
        // The password screen is started without a result request, so open and returnOk are not
        // used and its end is checked with isFinishing directly.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EditPasswordActivity.class.getName(), intent.getComponent().getClassName());
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class, intent).setup().get();
        // The mobile is shown with the stored country code in brackets before it.
        assertEquals("(+91) 9876511111", text(edit, R.id.etMemberMobile));

        edit.findViewById(R.id.btnSave).performClick();
        // The checks run in order: empty password, password under five characters ("new1" has
        // four), the same two for the confirmation, then a mismatch; each save stops at the first
        // failure.
        assertEquals("Enter password", error(edit, R.id.etMemberPassword));
        type(edit, R.id.etMemberPassword, "new1");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter min 5 characters", error(edit, R.id.etMemberPassword));
        type(edit, R.id.etMemberPassword, "newpass1");
        edit.findViewById(R.id.btnSave).performClick();
        // Once the password passes, its error is cleared and the confirmation is checked next.
        assertNull(error(edit, R.id.etMemberPassword));
        assertEquals("Enter password", error(edit, R.id.etConfirmPassword));
        type(edit, R.id.etConfirmPassword, "new1");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter min 5 characters", error(edit, R.id.etConfirmPassword));
        type(edit, R.id.etConfirmPassword, "newpass2");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Passwords are not matching", error(edit, R.id.etConfirmPassword));
        // After all the refused saves the old password still logs in, so none of them changed the
        // password.
        assertEquals("Kiran", TestSupport.loginData("9876511111", "secret1").getString("member_name"));

        type(edit, R.id.etConfirmPassword, "newpass1");
        assertEquals("Your password successfully updated", saveAndToast(edit));
        // Checked before the logins below, which send passwords in their own URLs and would
        // otherwise be recorded first.
        TestSupport.assertNotInUrls(backend, "newpass1");
        assertTrue(edit.isFinishing());
        assertEquals("Kiran", TestSupport.loginData("9876511111", "newpass1").getString("member_name"));
        // After the change the old password is refused.
        assertEquals("false", TestSupport.call("member_login_with_mobile_no&member_country_code=91&member_mobile=9876511111&member_password=secret1").getString("result"));
    }
}
