/*
 * Robolectric tests that open the My profile details fragment inside DashboardActivity and then
 * drive EditProfileActivity, one section at a time. Each test checks that a section loads the
 * stored values, refuses bad input with an error on the field, saves, and that the fragment shows
 * the new values once the result is handed back. setUp registers and logs in a fresh member
 * against a started backend. openMyProfile must run before edit, because edit reads the dashboard
 * and fragment it sets. Each edit must be followed by save, which returns the editor's result
 * under the intent that edit stored. pick and choose select dialog options by their subtitle text.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.kumavatmatrimony.data_modules.DialogOptionItem;
import com.pp.kumavatmatrimony.fragments.MyProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyProfilePhotosFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import org.json.JSONObject;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;

import javax.imageio.ImageIO;

import server.Backend;

/** My profile and its seven edit sections (EditProfileActivity), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    /**
     * Kept so tearDown can hand it to stopBackend, and so one test can stop it early to make the
     * profile load fail.
     */
    private Backend backend;
    /**
     * Returned by register; used for direct backend calls and in the expected photo URL.
     */
    private String memberId;
    /**
     * Null until openMyProfile runs; the dashboard is also the activity that starts the editor for
     * a result, so edit and save read it.
     */
    private DashboardActivity dashboard;
    /**
     * Null until openMyProfile runs, so shown, rowShown and edit fail if they are called first.
     */
    private MyProfileDetailsFragment profile;
    /**
     * Intent of the editor last opened by edit; save passes it to receiveResult so the dashboard
     * can match the result to its request. Each edit overwrites it.
     */
    private Intent editIntent;

    /**
     * Order matters: register and logIn both use the backend, so it is started first, and logIn
     * uses the same phone and password that register used.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        memberId = TestSupport.register("9876511111", "Meera Rao", "Female", "secret1");
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "9876511111", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    /** Opens My profile in the dashboard, as the drawer does, and waits for its details. */
    private void openMyProfile() {
        // setup() takes the dashboard through create, start and resume before the fragment is
        // added.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        profile = new MyProfileDetailsFragment();
        dashboard.startFragment(profile, true, "My Profile");
        // The load counts as finished once the view exists and the latest dialog is closed, which
        // assumes the fragment showed a dialog while loading.
        TestSupport.waitUntil(() -> profile.getView() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads the current text of a TextView inside the profile fragment's view.
     */
    private String shown(int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    /**
     * Tests only the view's own visibility flag, unlike visible(), which also takes hidden
     * ancestors into account.
     */
    private boolean rowShown(int id) {
        return profile.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The seven section containers in the editor; edit asserts that exactly one of them is
     * visible.
     */
    private static final int[] SECTIONS = {R.id.llFewWordsAbout, R.id.llBasicDetails, R.id.llReligiousInformation,
            R.id.llProfessionalInformation, R.id.llLocation, R.id.llFamilyDetails, R.id.llAboutFamily};

    /** Taps a section's edit heading, starts the editor with the intent sent and checks it shows only that section. */
    private EditProfileActivity edit(int headingId, String type, int sectionId) {
        // The click must start the editor with startActivityForResult, which the dashboard's
        // shadow records.
        profile.getView().findViewById(headingId).performClick();
        // Takes the recorded start off the shadow's queue; if nothing was started it is null and
        // the next line fails the test.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type, started.intent.getStringExtra("type"));
        editIntent = started.intent;
        // The editor is built from the very intent the dashboard sent, so it receives the same
        // "type" extra.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, started.intent).setup().get();
        // For "few_words_about", only llFewWordsAbout must be shown and the other six sections
        // must be hidden.
        for (int section : SECTIONS) {
            assertEquals(section == sectionId, visible(editor, section));
        }
        return editor;
    }

    /** The registered date of birth (TestSupport.register: 631152000000 ms) in this machine's time zone. */
    private static final LocalDate REGISTERED_DOB = Instant.ofEpochMilli(631152000000L).atZone(ZoneId.systemDefault()).toLocalDate();

    /** "<age> Years / d-m-yyyy" as the screens show a date of birth. */
    private static String ageAndDate(LocalDate dob) {
        // Period counts whole years only, so a birthday still to come this year gives one year
        // less. Day and month are not zero-padded, for example day 5 of month 3 gives "5-3-"
        // followed by the year.
        return Period.between(dob, LocalDate.now()).getYears() + " Years / " + dob.getDayOfMonth() + "-" + dob.getMonthValue() + "-" + dob.getYear();
    }

    /** Saves, expects the editor to close with RESULT_OK, hands the result back and waits for the reload. */
    private void save(EditProfileActivity editor) {
        // The save goes to the backend, so the helper waits for the editor to finish instead of
        // idling the looper once.
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.waitUntil(editor::isFinishing);
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result code and data to the dashboard as if the editor had returned
        // normally, which makes the fragment reload.
        shadowOf(dashboard).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Waits for the reload dialog to close, so that later shown() calls read the refreshed
        // values.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Saves and expects the check to refuse: the editor stays open with this error on the view. */
    private void refused(EditProfileActivity editor, int viewId, String error) {
        editor.findViewById(R.id.btnSave).performClick();
        // Idles the main looper only once and does not wait, so the check must set its error
        // without any network round trip.
        shadowOf(Looper.getMainLooper()).idle();
        // A refused save leaves the editor open.
        assertFalse(editor.isFinishing());
        // Prefixing "" turns a missing error into the text "null", so the assertion fails with a
        // readable value instead of throwing.
        assertEquals(error, "" + ((TextView) editor.findViewById(viewId)).getError());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(Activity a, int id) {
        // isShown() is false when the view or any ancestor is not visible, so a field inside a
        // hidden section counts as hidden.
        return a.findViewById(id).isShown();
    }

    /** Taps a field and picks an option from the dialog that opens. */
    private static void pick(Activity a, int viewId, String option) {
        // The click has to open the option dialog that choose then reads as the latest dialog.
        a.findViewById(viewId).performClick();
        choose(option);
    }

    /** Picks an option in the open option dialog, waiting for a lookup to fill it. */
    private static void choose(String option) {
        // Always the most recently created dialog; after a pick it is the option list that the
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.lvOptions);
        // The list may be filled later by a lookup, for example states after a country, so this
        // waits until the option shows up.
        TestSupport.waitUntil(() -> position(list, option) >= 0);
        int p = position(list, option);
        // Clicking through the adapter's own view at position p fires the list's item-click
        // listener, with id equal to the position.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        // Runs the follow-up work on the main looper, such as closing the dialog and showing or
        // hiding dependent rows, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search by exact subtitle text that returns the first match, or -1 when the list does
     * not (yet) hold the option. Every item is cast to DialogOptionItem.
     */
    private static int position(ListView list, String option) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((DialogOptionItem) list.getAdapter().getItem(i)).getOption_subtitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the text directly, with no key events, so any change happens only through the view's
     * own text handling.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void uploadPhoto() throws Exception {
        // A 40 x 30 image; the test later compares the displayed bitmap with these exact
        // dimensions.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // Posts the upload straight to Config.post_url without going through the UI, so the photo
        // exists before the profile opens; the reply's "result" must be "true".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "add_member_profile");
        params.put("member_id", memberId);
        params.put("base64", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        params.put("image_name", "first.jpg");
        assertEquals("true", new JSONObject(new JSONParser().doPostRequest(Config.post_url, params)).getString("result"));
    }

    @Test
    public void myProfileShowsDetailsFirstPhotoAgeAndOpensMyPhotos() throws Exception {
        uploadPhoto();
        openMyProfile();
        assertEquals("Meera Rao", shown(R.id.tvMemberName));
        assertEquals("Female", shown(R.id.tvMemberGender));
        assertEquals("About", shown(R.id.tvMemberAbout));
        assertEquals("4 ft 10 in", shown(R.id.tvMemberHeight));
        assertEquals("Caste One", shown(R.id.tvMemberCaste));
        assertEquals("Mumbai", shown(R.id.tvMemberCity));
        assertEquals("India", shown(R.id.tvMemberCitizenship));
        assertEquals(ageAndDate(REGISTERED_DOB), shown(R.id.tvMemberAge));
        // The registered member has no weight, no children and no residential status, so these
        // rows must be hidden.
        assertFalse(rowShown(R.id.llWeight));
        assertFalse(rowShown(R.id.llChildren));
        assertFalse(rowShown(R.id.llResidentialStatus));
        ImageView photo = profile.getView().findViewById(R.id.ivMemberProfile);
        // The expected tag is media_url, then "member" plus the id, then the image name with a
        // "1_" prefix.
        assertEquals(Config.media_url + "member" + memberId + "/1_first.jpg", photo.getTag());
        // the placeholder first, then the uploaded 40 x 30 picture
        TestSupport.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 30);

        // Tapping the photo replaces the fragment in the dashboard's container.
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyProfilePhotosFragment);
        assertEquals("My Photos", dashboard.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutAndAboutFamilyAreSavedAndShownBack() {
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvFewWordsAbout, "few_words_about", R.id.llFewWordsAbout);
        assertEquals("About", text(editor, R.id.etAboutYou));
        // A single space is refused as empty rather than as too short, so blank-only text counts
        // as missing.
        type(editor, R.id.etAboutYou, " ");
        refused(editor, R.id.etAboutYou, "Enter about member");
        // 20 characters: not blank, but under the 50-character minimum.
        type(editor, R.id.etAboutYou, "Too short to be kept");
        refused(editor, R.id.etAboutYou, "Enter min 50 characters about member");
        // This text has 65 characters, so it passes the 50-character minimum.
        String about = "A calm and cheerful person who likes music, books and long walks.";
        type(editor, R.id.etAboutYou, about);
        save(editor);
        assertEquals(about, shown(R.id.tvMemberAbout));

        // The about-family editor starts empty, and a 27-character text saves without any length
        // rule; the earlier about text must survive this save.
        editor = edit(R.id.tvAboutFamily, "about_family", R.id.llAboutFamily);
        assertEquals("", text(editor, R.id.etAboutFamily));
        type(editor, R.id.etAboutFamily, "A small family of teachers.");
        save(editor);
        assertEquals("A small family of teachers.", shown(R.id.tvMemberAboutFamily));
        assertEquals(about, shown(R.id.tvMemberAbout));
    }

    @Test
    public void basicDetailsAreSavedAndShownBack() throws Exception {
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvBasicDetails, "basic_details", R.id.llBasicDetails);
        assertEquals("Myself", text(editor, R.id.tvProfileFor));
        assertEquals("Meera Rao", text(editor, R.id.etName));
        assertEquals(ageAndDate(REGISTERED_DOB), text(editor, R.id.tvDateofBirth));
        assertEquals("4 ft 10 in", text(editor, R.id.tvHeight));
        assertEquals("Never Married", text(editor, R.id.tvMaritalStatus));
        assertFalse(visible(editor, R.id.llChildren));

        // An empty name is refused before any other field is checked.
        type(editor, R.id.etName, "");
        refused(editor, R.id.etName, "Enter name");
        type(editor, R.id.etName, "Meera R Rao");
        pick(editor, R.id.tvProfileFor, "Daughter");
        editor.findViewById(R.id.tvDateofBirth).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's latest allowed date lies 18 years back, in the year now minus 18.
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(datePicker.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, latest.get(Calendar.YEAR));
        // The month argument is zero-based, so 2 means March, which is why the expected LocalDate
        // uses 3.
        datePicker.updateDate(1992, 2, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ageAndDate(LocalDate.of(1992, 3, 15)), text(editor, R.id.tvDateofBirth));
        pick(editor, R.id.tvHeight, "5 ft 4 in");
        pick(editor, R.id.tvWeight, "55 Kg");
        // Choosing Divorced reveals the children row, which is hidden for Never Married.
        pick(editor, R.id.tvMaritalStatus, "Divorced");
        assertTrue(visible(editor, R.id.llChildren));
        // A child count reveals the living-with question; rbNo is expected to show as "No" on the
        // profile.
        pick(editor, R.id.tvNumberofChildren, "1 Child");
        assertTrue(visible(editor, R.id.llChildrenLivingWith));
        editor.findViewById(R.id.rbNo).performClick();
        pick(editor, R.id.tvBodyType, "Slim");
        pick(editor, R.id.tvComplexion, "Fair");
        pick(editor, R.id.tvPhysicalStatus, "Normal");
        pick(editor, R.id.tvMotherTongue, "Marathi");
        pick(editor, R.id.tvEatingHabits, "Vegetarian");
        pick(editor, R.id.tvDrinkingHabits, "No");
        pick(editor, R.id.tvSmokingHabits, "Occasionally");
        save(editor);

        assertEquals("Meera R Rao", shown(R.id.tvMemberName));
        assertEquals("Daughter", shown(R.id.tvMemberProfileCreatedBy));
        assertEquals(ageAndDate(LocalDate.of(1992, 3, 15)), shown(R.id.tvMemberAge));
        assertEquals("5 ft 4 in", shown(R.id.tvMemberHeight));
        assertTrue(rowShown(R.id.llWeight));
        assertEquals("55 Kg", shown(R.id.tvMemberWeight));
        assertEquals("Divorced", shown(R.id.tvMemberMaritalStatus));
        assertTrue(rowShown(R.id.llChildren) && rowShown(R.id.llChildrenLivingWith));
        assertEquals("1 Child", shown(R.id.tvMemberChildren));
        assertEquals("No", shown(R.id.tvMemberChildrenLivingWith));
        assertEquals("Slim", shown(R.id.tvMemberBodyType));
        assertEquals("Fair", shown(R.id.tvMemberComplexion));
        assertEquals("Normal", shown(R.id.tvMemberPhysicalStatus));
        assertEquals("Marathi", shown(R.id.tvMemberMotherTongue));
        assertEquals("Vegetarian", shown(R.id.tvMemberEatingHabits));
        assertEquals("No", shown(R.id.tvMemberDrinkingHabits));
        assertEquals("Occasionally", shown(R.id.tvMemberSmokingHabits));
        // Besides the screen, the locally stored profile row must hold the new name; the cursor is
        // closed after the check.
        Cursor stored = new DBHelper(dashboard).getProfile();
        assertTrue(stored.moveToFirst());
        assertEquals("Meera R Rao", stored.getString(stored.getColumnIndex("member_name")));
        stored.close();
    }

    @Test
    public void religiousInformationIsSavedWithTheSubcasteListAndShownBack() {
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvReligiousInformation, "religious_information", R.id.llReligiousInformation);
        assertEquals("Hindu", text(editor, R.id.tvReligion));
        assertEquals("Caste One", text(editor, R.id.tvCaste));
        assertEquals("No", text(editor, R.id.tvDosham));
        // The subcaste dropdown appears only after the subcaste lookup for Caste One returns, and
        // the free-text field stays hidden while a list exists.
        TestSupport.waitUntil(() -> visible(editor, R.id.tvSubCaste));
        assertFalse(visible(editor, R.id.etSubCaste));
        assertFalse(visible(editor, R.id.tvDoshamDetails));

        pick(editor, R.id.tvSubCaste, "Subcaste One B");
        type(editor, R.id.etGothram, "Kashyap");
        pick(editor, R.id.tvStar, "Rohini");
        pick(editor, R.id.tvRaasi, "Simha (Leo)");
        pick(editor, R.id.tvZodiac, "Leo");
        // Answering Yes reveals the dosham details field, which opens a multi-choice dialog.
        pick(editor, R.id.tvDosham, "Yes");
        assertTrue(visible(editor, R.id.tvDoshamDetails));
        editor.findViewById(R.id.tvDoshamDetails).performClick();
        Dialog checkable = ShadowDialog.getLatestDialog();
        ListView list = checkable.findViewById(R.id.lvOptions);
        // Checks positions 0 and 3 through views from the adapter; tapping done writes the chosen
        // labels joined with ", ".
        for (int p : new int[]{0, 3}) {
            list.getAdapter().getView(p, null, list).findViewById(R.id.cbOptionSubtitle).performClick();
        }
        checkable.findViewById(R.id.ivDone).performClick();
        assertEquals("Manglik, Rahu Dosh", text(editor, R.id.tvDoshamDetails));
        save(editor);

        assertEquals("Hindu", shown(R.id.tvMemberReligion));
        assertEquals("Caste One", shown(R.id.tvMemberCaste));
        assertEquals("Subcaste One B", shown(R.id.tvMemberSubcaste));
        assertEquals("Kashyap", shown(R.id.tvMemberGothram));
        assertEquals("Rohini", shown(R.id.tvMemberStar));
        assertEquals("Simha (Leo)", shown(R.id.tvMemberRaasi));
        assertTrue(rowShown(R.id.llZodiac));
        assertEquals("Leo", shown(R.id.tvMemberZodiac));
        assertEquals("Manglik, Rahu Dosh", shown(R.id.tvMemberDosham));
    }

    @Test
    public void subcasteIsTypedAndRequiredWhenTheCasteHasNoList() throws Exception {
        // Sets caste 3 directly through the backend before the profile loads, so the editor opens
        // on a caste without a subcaste list.
        assertEquals("true", TestSupport.call("update_member_religious_information&member_caste=3&member_id=" + memberId).getString("result"));
        openMyProfile();
        assertEquals("Caste Three", shown(R.id.tvMemberCaste));
        EditProfileActivity editor = edit(R.id.tvReligiousInformation, "religious_information", R.id.llReligiousInformation);
        // Without a list the typed subcaste field is shown instead of the dropdown, and saving it
        // empty is refused.
        TestSupport.waitUntil(() -> visible(editor, R.id.etSubCaste));
        assertFalse(visible(editor, R.id.tvSubCaste));
        refused(editor, R.id.etSubCaste, "Enter subcaste");
        type(editor, R.id.etSubCaste, "Own Subcaste");
        save(editor);
        assertEquals("Own Subcaste", shown(R.id.tvMemberSubcaste));
        // The dosham value is not touched by this save and stays "No".
        assertEquals("No", shown(R.id.tvMemberDosham));
    }

    @Test
    public void professionalInformationIsCheckedSavedAndShownBack() throws Exception {
        // Clears the occupation through the backend so that the editor starts without one and the
        // first save is refused.
        assertEquals("true", TestSupport.call("update_member_professional_information&member_occupation=&member_id=" + memberId).getString("result"));
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvProfessionalInformation, "professional_information", R.id.llProfessionalInformation);
        assertEquals("B.E.", text(editor, R.id.tvEducation));
        assertEquals("Private", text(editor, R.id.tvEmployedIn));
        assertEquals("500000", text(editor, R.id.etAnnualIncome));
        refused(editor, R.id.tvOccupation, "Select occupation");

        // Student hides the occupation details and replaces the annual income with "0".
        pick(editor, R.id.tvOccupation, "Student");
        assertFalse(visible(editor, R.id.llOccupationDetails));
        assertEquals("0", text(editor, R.id.etAnnualIncome));
        pick(editor, R.id.tvOccupation, "Manager");
        assertTrue(visible(editor, R.id.llOccupationDetails));
        // Employed-in is refused here although the editor opened with "Private", so the occupation
        // changes above leave it unset.
        refused(editor, R.id.tvEmployedIn, "Select member employed in");
        pick(editor, R.id.tvEmployedIn, "Government");
        // An emptied income is refused even though employed-in is now set.
        type(editor, R.id.etAnnualIncome, "");
        refused(editor, R.id.etAnnualIncome, "Enter annual income");
        type(editor, R.id.etAnnualIncome, "900000");
        pick(editor, R.id.tvEducation, "MBA");
        type(editor, R.id.etCollegeInstitution, "City College");
        type(editor, R.id.etEducationalDetails, "Finance");
        type(editor, R.id.etOccupationDetails, "Branch manager");
        save(editor);

        assertEquals("MBA", shown(R.id.tvMemberEducationCategory));
        assertTrue(rowShown(R.id.llCollegeInstitution));
        assertEquals("City College", shown(R.id.tvMemberCollegeInstitution));
        assertEquals("Finance", shown(R.id.tvMemberEducationDetails));
        assertEquals("Manager", shown(R.id.tvMemberOccupation));
        assertEquals("Branch manager", shown(R.id.tvMemberOccupationDetails));
        assertEquals("Government", shown(R.id.tvMemberEmployedIn));
        assertEquals("900000", shown(R.id.tvMemberAnnualIncome));
        assertTrue(rowShown(R.id.llOccupationDetails) && rowShown(R.id.llEmployedIn) && rowShown(R.id.llAnnualIncome));

        // Reopening shows the saved occupation. Not Working then hides the occupation details,
        // employed-in and income rows on the profile.
        editor = edit(R.id.tvProfessionalInformation, "professional_information", R.id.llProfessionalInformation);
        assertEquals("Manager", text(editor, R.id.tvOccupation));
        pick(editor, R.id.tvOccupation, "Not Working");
        save(editor);
        assertEquals("Not Working", shown(R.id.tvMemberOccupation));
        assertFalse(rowShown(R.id.llOccupationDetails) || rowShown(R.id.llEmployedIn) || rowShown(R.id.llAnnualIncome));
    }

    @Test
    public void locationIsPickedFromTheLookupsSavedAndShownBack() {
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvLocation, "location", R.id.llLocation);
        assertEquals("India", text(editor, R.id.tvCountry));
        assertEquals("Maharashtra", text(editor, R.id.tvState));
        assertEquals("Mumbai", text(editor, R.id.tvCity));
        assertEquals("India", text(editor, R.id.tvCitizenship));

        // Changing the country clears the state and opens the state list and then the city list in
        // turn, so choose is used without a tap.
        pick(editor, R.id.tvCountry, "United States");
        assertEquals("", text(editor, R.id.tvState));
        choose("California");
        choose("San Jose");
        // The residential status row appears after the change to a new country and is required
        // before a save goes through.
        assertTrue(visible(editor, R.id.llResidentialStatus));
        refused(editor, R.id.tvResidentialStatus, "Select residential status");
        pick(editor, R.id.tvCitizenship, "India");
        pick(editor, R.id.tvResidentialStatus, "Work Permit");
        save(editor);

        assertEquals("United States", shown(R.id.tvMemberCountry));
        assertEquals("California", shown(R.id.tvMemberState));
        assertEquals("San Jose", shown(R.id.tvMemberCity));
        assertEquals("India", shown(R.id.tvMemberCitizenship));
        assertTrue(rowShown(R.id.llResidentialStatus));
        assertEquals("Work Permit", shown(R.id.tvMemberResidentialStatus));

        // A second edit must load the values just saved, including the residential status.
        editor = edit(R.id.tvLocation, "location", R.id.llLocation);
        assertEquals("United States", text(editor, R.id.tvCountry));
        assertEquals("California", text(editor, R.id.tvState));
        assertEquals("San Jose", text(editor, R.id.tvCity));
        assertEquals("India", text(editor, R.id.tvCitizenship));
        assertTrue(visible(editor, R.id.llResidentialStatus));
        assertEquals("Work Permit", text(editor, R.id.tvResidentialStatus));
    }

    @Test
    public void locationHeadingOpensTheEditorWhenTheProfileDidNotLoad() {
        // With the backend stopped the profile load fails, yet the location heading must still
        // open the editor.
        backend.stop();
        openMyProfile();
        assertEquals("No response from server, Please check your internet connection", ShadowToast.getTextOfLatestToast());
        edit(R.id.tvLocation, "location", R.id.llLocation);
    }

    @Test
    public void familyDetailsAreCheckedSavedAndShownBack() throws Exception {
        // Clears the ancestral origin through the backend, so the editor opens without one and
        // refuses to save.
        assertEquals("true", TestSupport.call("update_member_family_details&member_ancestral_origin=&member_id=" + memberId).getString("result"));
        openMyProfile();
        EditProfileActivity editor = edit(R.id.tvFamilyDetails, "family_details", R.id.llFamilyDetails);
        assertEquals("Moderate", text(editor, R.id.tvFamilyValues));
        assertEquals("Nuclear", text(editor, R.id.tvFamilyType));
        assertEquals("Middle Class", text(editor, R.id.tvFamilyStatus));
        assertFalse(visible(editor, R.id.llBrothersMarried));
        refused(editor, R.id.tvAncestralOrigin, "Select ancestral origin");
        // Choosing Others reveals a free-text field, which must then be filled before saving.
        pick(editor, R.id.tvAncestralOrigin, "Others");
        assertTrue(visible(editor, R.id.llAncestralOrigin));
        refused(editor, R.id.etAncestralOrigin, "Enter ancestral origin");
        type(editor, R.id.etAncestralOrigin, "Coastal villages");

        pick(editor, R.id.tvFamilyValues, "Traditional");
        pick(editor, R.id.tvFamilyType, "Joint family");
        pick(editor, R.id.tvFamilyStatus, "Upper-middle class");
        pick(editor, R.id.tvFathersOccupation, "Retired");
        pick(editor, R.id.tvMothersOccupation, "Professional");
        // Two brothers reveals the brothers-married choice, while None for sisters keeps
        // sisters-married hidden.
        pick(editor, R.id.tvNoofBrothers, "2");
        assertTrue(visible(editor, R.id.llBrothersMarried));
        pick(editor, R.id.tvBrothersMarried, "1");
        pick(editor, R.id.tvNoofSisters, "None");
        assertFalse(visible(editor, R.id.llSistersMarried));
        save(editor);

        assertEquals("Traditional", shown(R.id.tvMemberFamilyValues));
        assertEquals("Joint family", shown(R.id.tvMemberFamilyType));
        assertEquals("Upper-middle class", shown(R.id.tvMemberFamilyStatus));
        assertEquals("Retired", shown(R.id.tvMemberFathersOccupation));
        assertEquals("Professional", shown(R.id.tvMemberMothersOccupation));
        assertTrue(rowShown(R.id.llMemberBrothers));
        assertEquals("2", shown(R.id.tvMemberBrothers));
        assertEquals("1", shown(R.id.tvMemberBrothersMarried));
        // With no sisters chosen, the sisters row is hidden on the profile.
        assertFalse(rowShown(R.id.llMemberSisters));
        assertEquals("Coastal villages", shown(R.id.tvMemberAncestralOrigin));
    }
}
