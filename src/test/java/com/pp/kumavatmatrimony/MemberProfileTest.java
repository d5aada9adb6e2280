/*
 * Drives the member profile screens end to end under Robolectric against a backend started fresh
 * for each test. setUp registers three members and fills every profile section for Priya through
 * backend update actions. It gives Meera only education and occupation, uploads two photos for
 * Priya, logs in as Ravi and builds a DashboardActivity. Each test opens a profile, either by
 * clicking a Matches row or by rebuilding a row's arguments in openProfile, and acts through the
 * view, text, shown, icon and click helpers. It then checks both the screen and what the backend
 * recorded, waiting with TestSupport.waitUntil because fragments, dialogs, toasts and network
 * answers all arrive asynchronously.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.pp.kumavatmatrimony.data_modules.MemberProfileItem;
import com.pp.kumavatmatrimony.fragments.ChatFragment;
import com.pp.kumavatmatrimony.fragments.DashboardFragment;
import com.pp.kumavatmatrimony.fragments.MatchesFragment;
import com.pp.kumavatmatrimony.fragments.MemberProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MemberProfilePhotosFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;

import javax.imageio.ImageIO;

import server.Backend;

/**
 * A member's profile (details, shortlist, block, report), unlocking its contact details with
 * credit points, upgrade packages and a pending payment, and the member's photos; logged in as Ravi,
 * viewing Priya (every field filled) and Meera (empty fields, a student).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {
    // 15 June 1990, noon UTC: the same calendar day in every time zone.
    private static final long DOB = LocalDateTime.of(1990, 6, 15, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();

    /**
     * Started in setUp and stopped in tearDown; one test also stops it midway to cut the server
     * off, and the photos test locks on it to hold its answers.
     */
    private Backend backend;
    /**
     * Member ids returned by registration: me is the member who is logged in, and priya and meera
     * are the profiles being viewed.
     */
    private String me, priya, meera;
    /**
     * Owns the dashboard's lifecycle, so tearDown can pause, stop and destroy it before the
     * backend goes away.
     */
    private ActivityController<DashboardActivity> controller;
    /**
     * The activity whose fragment container holds the profile, chat and home fragments that
     * current() reads.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before registration and every update below, since they all
        // go through it.
        backend = TestSupport.startBackend();
        me = TestSupport.register("9876501001", "Ravi", "Male", "secret1");
        priya = TestSupport.register("9876501002", "Priya", "Female", "secret2");
        meera = TestSupport.register("9876501003", "Meera", "Female", "secret3");
        // The first test expects height 14 to show as 5 ft 2 in and the DOB to show as an age
        // counted up to today.
        update("update_member_basic_details", priya, "member_profile_for=Parent&member_name=Priya&member_dob=" + DOB
                + "&member_height=14&member_weight=55&member_marital_status=Divorced&member_children=1&member_children_livingwith=Yes"
                + "&member_body_type=Slim&member_complexion=Fair&member_physical_status=Normal&member_mother_tongue=Marathi"
                + "&member_eating_habits=Vegetarian&member_drinking_habits=No&member_smoking_habits=No");
        update("update_member_about", priya, "member_about=Likes+music");
        // Caste 2 is expected to show as Caste Two; the subcaste, gothram and dosham text are
        // stored as given.
        update("update_member_religious_information", priya, "member_religion=Hindu&member_caste=2&member_subcaste=Subcaste+Two+A"
                + "&member_gothram=Kashyap&member_star=Rohini&member_raasi=Vrishabha&member_zodiac=Taurus&member_dosham=Yes&member_dosham_details=Manglik");
        update("update_member_professional_information", priya, "member_education=M.Sc.&member_college_institution=City+College"
                + "&member_education_details=Physics&member_occupation=Teacher&member_occupation_details=School+teacher"
                + "&member_employed_in=Government&member_annual_income=600000");
        // The first test expects these ids to show as India, Maharashtra, Pune and United States.
        update("update_member_location", priya, "member_country=1&member_state=1&member_city=2&member_citizenship=3&member_residential_status=Permanent+Resident");
        // Two brothers and zero sisters let the first test check that a zero count hides its row
        // while a non-zero one shows.
        update("update_member_family_details", priya, "member_family_values=Traditional&member_family_type=Joint&member_family_status=Rich"
                + "&member_fathers_occupation=Doctor&member_mothers_occupation=Lawyer&member_brothers=2&member_brothers_married=1"
                + "&member_sisters=0&member_sisters_married=0&member_ancestral_origin=Others&member_ancestral_origin_details=Nashik");
        update("update_member_about_family", priya, "member_about_family=A+caring+family");
        // The first test expects heights 10 to 20 to show as 4 ft 10 in - 5 ft 8 in.
        update("update_member_basic_preference", priya, "member_pref_age_from=25&member_pref_age_to=35&member_pref_height_from=10"
                + "&member_pref_height_to=20&member_pref_marital_status=Never+Married&member_pref_physical_status=Normal"
                + "&member_pref_eating_habits=Vegetarian&member_pref_drinking_habits=No&member_pref_smoking_habits=No");
        // The caste list 1,2 is expected to show as Caste One, Caste Two.
        update("update_member_religious_preference", priya, "member_pref_caste=1,2&member_pref_mother_tongue=Marathi&member_pref_star=Any&member_pref_manglik=No");
        update("update_member_professional_preference", priya, "member_pref_education=Any&member_pref_occupation=Any"
                + "&member_pref_annual_income_from=500000&member_pref_annual_income_to=1000000");
        // The empty city preference is expected to show as Any, and the state list 1,2 as
        // Maharashtra, Gujarat.
        update("update_member_location_preference", priya, "member_pref_country=1&member_pref_state=1,2&member_pref_city=&member_pref_citizenship=1");
        update("update_member_looking_for", priya, "member_pref_looking_for=A+kind+person");
        // Meera gets only these two fields, so her other sections stay empty; with Student as
        // occupation, her occupation details, employer and income rows are expected hidden.
        update("update_member_professional_information", meera, "member_education=B.A.&member_occupation=Student");
        // The two photos differ in size, so the full-screen test can tell the second one by its 24
        // by 36 bitmap.
        uploadPhoto(priya, 40, 30);
        uploadPhoto(priya, 24, 36);
        // Logging in before the activity is built makes the dashboard start as Ravi and load his
        // matches.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "9876501001", "secret1");
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        // Drops toasts raised while the dashboard loaded, so later reads see only the ones a test
        // causes.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // The paid-purchase flag is static, so it is reset here to keep a paid purchase in one
        // test from carrying into the next.
        BillingClient.setTestPurchasesPaid(false);
        // The dashboard is destroyed before the backend stops, so its pending loads end against a
        // running server.
        controller.pause().stop().destroy();
        TestSupport.stopBackend(backend);
    }

    /**
     * Sends one backend action for a member and fails setUp unless result is the string true;
     * params must already be URL-encoded, which is why spaces are written as +.
     */
    private static void update(String action, String memberId, String params) throws Exception {
        assertEquals("true", TestSupport.call(action + "&member_id=" + memberId + "&" + params).getString("result"));
    }

    /**
     * Writes a blank RGB JPEG of the given size and posts it as MIME Base64 with the
     * add_member_profile action through JSONParser; the image name is the width, for example
     * 40.jpg.
     */
    private static void uploadPhoto(String memberId, int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "add_member_profile");
        params.put("member_id", memberId);
        params.put("base64", Base64.getMimeEncoder().encodeToString(jpeg.toByteArray()));
        params.put("image_name", width + ".jpg");
        assertEquals("true", new JSONObject(new JSONParser().doPostRequest(Config.post_url, params)).getString("result"));
    }

    /**
     * The member's photos in the backend's order; index 0 is expected as the profile picture and
     * index 1 as the second upload.
     */
    private static JSONArray photos(String memberId) throws Exception {
        return TestSupport.call("get_member_profile_photos&member_id=" + memberId).getJSONArray("data");
    }

    /**
     * The credit points as the backend's string, which tests compare with values such as 0, 4 and
     * 15.
     */
    private static String points(String memberId) throws Exception {
        return TestSupport.call("get_member_credit_points&member_id=" + memberId).getString("member_credit_points");
    }

    /** The names in one of the backend's member lists for that member. */
    private static String names(String action, String myId) throws Exception {
        // Joins member_name of each row with a comma and no space, so one row gives Ravi and an
        // empty list gives an empty string.
        JSONArray data = TestSupport.call(action + "&my_id=" + myId).getJSONArray("data");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            names.append(i > 0 ? "," : "").append(data.getJSONObject(i).getString("member_name"));
        }
        return names.toString();
    }

    /** The Matches tab's list on a dashboard, once it has loaded rows. */
    private static ListView matchesList(DashboardActivity activity) {
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        ListView[] list = new ListView[1];
        // Repeats until the home fragment, cast to DashboardFragment, holds a Matches tab with a
        // view whose list has at least one row; until then the lookup keeps failing and waiting
        // continues.
        TestSupport.waitUntil(() -> {
            Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (Fragment tab : ((DashboardFragment) home).getChildFragmentManager().getFragments()) {
                if (tab instanceof MatchesFragment && tab.getView() != null) {
                    list[0] = tab.getView().findViewById(R.id.lvMemberProfiles);
                }
            }
            // A list with no rows yet counts as not loaded, so callers never index into an empty
            // adapter.
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /**
     * Changes whenever a profile, chat or home fragment takes the container, so tests compare it
     * with saved references to see a screen leave.
     */
    private Fragment current() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The gender text is only filled once the profile answer has been applied, so a non-empty
     * gender marks the profile as loaded, not merely shown.
     */
    private void waitForProfile() {
        TestSupport.waitUntil(() -> current() instanceof MemberProfileDetailsFragment && current().getView() != null
                && text(R.id.tvMemberGender).length() > 0);
        // Forget what the dashboard started before (its permission request).
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
        }
    }

    /** Opens the profile as a list row does: the 13 arguments of the member's row in my matches. */
    private void openProfile(String memberId) throws Exception {
        // Reads my matches from the backend so the arguments carry the backend's own values; a
        // member missing from that list, such as one blocked, ends in the AssertionError below.
        JSONArray rows = TestSupport.call("get_member_profiles&my_id=" + me).getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("member_id").equals(memberId)) {
                Bundle bundle = new Bundle();
                // Ten fields are copied under the same keys the row uses.
                for (String key : new String[]{"member_id", "member_name", "member_dob", "member_height", "member_education",
                        "member_occupation", "member_religion", "member_caste", "member_subcaste", "member_profile_photo"}) {
                    bundle.putString(key, row.getString(key));
                }
                // The location comes from city_name, state_name and country_name but is stored
                // under the member_ keys the fragment reads.
                bundle.putString("member_city", row.getString("city_name"));
                bundle.putString("member_state", row.getString("state_name"));
                bundle.putString("member_country", row.getString("country_name"));
                Fragment fragment = new MemberProfileDetailsFragment();
                fragment.setArguments(bundle);
                // After the fragment is started, waitForProfile holds until its data is shown and
                // clears any activity starts queued before it.
                dashboard.startFragment(fragment, true, "");
                waitForProfile();
                return;
            }
        }
        throw new AssertionError("member " + memberId + " not in my matches");
    }

    /**
     * Looks up views in the current fragment's view, which throws a NullPointerException if that
     * fragment has no view yet, so callers wait first.
     */
    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE read as hidden.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The resource of a TextView's left icon. */
    private int icon(int id) {
        // Index 0 of getCompoundDrawables is the left drawable, and its shadow records the
        // resource it came from, so tests can compare it with R.drawable ids.
        return shadowOf(((TextView) view(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Toasts are reset first, so toast() returns the one this click causes rather than an older
     * one.
     */
    private void click(int id) {
        ShadowToast.reset();
        view(id).performClick();
    }

    private static String toast() {
        // Waits for any toast at all, which is why every caller resets toasts before the action it
        // checks.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "Unlock contact details" and returns the credit points dialog once the backend answered. */
    private Dialog unlockDialog() {
        // The earlier latest dialog is remembered so the wait can tell a new dialog from an old
        // one; requiring tvAlertMessage tells the credit points dialog apart from other dialogs.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.btnUnlockContact);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMessage) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    private static boolean dialogShows(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The title view uses appcompat's alertTitle id, since AlertDialog offers no getter for its
     * title text.
     */
    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Checks everything the unlock changes: the mobile and mail text, the chat status, the contact
     * block being hidden and the call and chat icons losing their blocked form.
     */
    private void assertUnlocked() {
        assertEquals("9876501002", text(R.id.tvMemberMobile));
        assertEquals("9876501002@mail.example", text(R.id.tvMemberMail));
        assertEquals("ACTIVE", text(R.id.tvMemberChatStatus));
        assertFalse(shown(R.id.llContactDetails));
        assertEquals(R.drawable.ic_call, icon(R.id.tvCallNow));
        assertEquals(R.drawable.ic_chat, icon(R.id.tvChatNow));
    }

    @Test
    public void profileOpensFromMatchesRowFillsEverySectionAndRecordsTheView() throws Exception {
        // Waits for the Matches tab to load before reading rows, since the list starts empty.
        ListView list = matchesList(dashboard);
        // Row 1 is Priya in the order the backend returns; the click passes that row's view,
        // position and id, as a tap would.
        assertEquals("Priya", ((MemberProfileItem) list.getAdapter().getItem(1)).getMember_name());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitForProfile();

        assertEquals("Priya", dashboard.getSupportActionBar().getTitle());
        assertEquals("Priya", text(R.id.tvMemberName));
        assertEquals("Likes music", text(R.id.tvMemberAbout));
        assertEquals("Female", text(R.id.tvMemberGender));
        // The age is computed with Period from the same date, so the expectation holds on any run
        // date, counting a birthday only once it has passed.
        int age = Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears();
        assertEquals(age + " Yrs", text(R.id.tvMemberAge));
        assertEquals("5 ft 2 in", text(R.id.tvMemberHeight));
        assertEquals("55 Kg", text(R.id.tvMemberWeight));
        assertEquals("Divorced", text(R.id.tvMemberMaritalStatus));
        assertEquals("1", text(R.id.tvMemberChildren));
        assertEquals("Yes", text(R.id.tvMemberChildrenLivingWith));
        assertEquals("Marathi", text(R.id.tvMemberMotherTongue));
        assertEquals("Slim", text(R.id.tvMemberBodyType));
        assertEquals("Fair", text(R.id.tvMemberComplexion));
        assertEquals("Parent", text(R.id.tvMemberProfileCreatedBy));
        assertEquals("Vegetarian", text(R.id.tvMemberEatingHabits));
        assertEquals("Caste Two", text(R.id.tvMemberCaste));
        assertEquals("Subcaste Two A", text(R.id.tvMemberSubcaste));
        assertEquals("Taurus", text(R.id.tvMemberZodiac));
        assertEquals("Manglik", text(R.id.tvMemberDosham));
        assertEquals("City College", text(R.id.tvMemberCollegeInstitution));
        assertEquals("School teacher", text(R.id.tvMemberOccupationDetails));
        assertEquals("600000", text(R.id.tvMemberAnnualIncome));
        assertEquals("India", text(R.id.tvMemberCountry));
        assertEquals("Maharashtra", text(R.id.tvMemberState));
        assertEquals("Pune", text(R.id.tvMemberCity));
        assertEquals("United States", text(R.id.tvMemberCitizenship));
        assertEquals("Permanent Resident", text(R.id.tvMemberResidentialStatus));
        assertEquals("Joint", text(R.id.tvMemberFamilyType));
        assertEquals("2", text(R.id.tvMemberBrothers));
        assertEquals("Nashik", text(R.id.tvMemberAncestralOrigin));
        assertEquals("A caring family", text(R.id.tvMemberAboutFamily));
        assertEquals("25 - 35 Yrs", text(R.id.tvMemberPrefAge));
        assertEquals("4 ft 10 in - 5 ft 8 in", text(R.id.tvMemberPrefHeight));
        assertEquals("Caste One, Caste Two", text(R.id.tvMemberPrefCaste));
        assertEquals("500000 To 1000000", text(R.id.tvMemberPrefAnnualIncome));
        assertEquals("Maharashtra, Gujarat", text(R.id.tvMemberPrefState));
        assertEquals("Any", text(R.id.tvMemberPrefCity));
        assertEquals("India", text(R.id.tvMemberPrefCitizenship));
        assertEquals("A kind person", text(R.id.tvMemberPrefLookingFor));
        // Every row whose value Priya filled in is shown.
        for (int id : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llBodyType, R.id.llComplexion,
                R.id.llZodiac, R.id.llCollegeInstitution, R.id.llOccupationDetails, R.id.llEmployedIn, R.id.llAnnualIncome,
                R.id.llResidentialStatus, R.id.llMemberBrothers}) {
            assertTrue(shown(id));
        }
        // With zero sisters the sisters row stays hidden, while two brothers keep their row shown.
        assertFalse(shown(R.id.llMemberSisters));
        // Locked contact details, not shortlisted; the first photo is the profile picture.
        assertEquals("Locked", text(R.id.tvMemberMobile));
        assertEquals("Locked", text(R.id.tvMemberDob));
        assertEquals("INACTIVE", text(R.id.tvMemberChatStatus));
        assertTrue(shown(R.id.llContactDetails));
        assertEquals(R.drawable.ic_call_blocked, icon(R.id.tvCallNow));
        assertEquals(R.drawable.ic_chat_blocked, icon(R.id.tvChatNow));
        assertEquals(R.drawable.ic_shortlist, icon(R.id.tvShortlist));
        // The profile image keeps the loaded URL as its tag, so this compares media_url plus the
        // first photo's file name.
        assertEquals(Config.media_url + photos(priya).getJSONObject(0).getString("profile_photo"), view(R.id.ivMemberProfile).getTag());
        // The view is recorded: Priya's "viewed my profile" and my "recently viewed" show it.
        assertEquals("Ravi", names("get_member_viewed_my_profiles", priya));
        // Opening the profile recorded the view in both directions: in Priya's list of who viewed
        // her and in my recently viewed list.
        assertEquals("Priya", names("get_recently_viewed_member_profiles", me));

        // Empty values hide their rows; a student has no occupation details, employer or income.
        openProfile(meera);
        // Meera never set marital status or citizenship, yet they show Never Married and India,
        // and her unset preferences show Any.
        assertEquals("Never Married", text(R.id.tvMemberMaritalStatus));
        assertEquals("India", text(R.id.tvMemberCitizenship));
        assertEquals("Any", text(R.id.tvMemberPrefHeight));
        assertEquals("Any", text(R.id.tvMemberPrefCaste));
        for (int id : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llBodyType, R.id.llComplexion,
                R.id.llZodiac, R.id.llCollegeInstitution, R.id.llOccupationDetails, R.id.llEmployedIn, R.id.llAnnualIncome,
                R.id.llResidentialStatus, R.id.llMemberBrothers, R.id.llMemberSisters}) {
            assertFalse(shown(id));
        }
    }

    @Test
    public void shortlistReportAndBlockChangeTheIconsOrLeaveTheProfile() throws Exception {
        // Each section of this test opens Priya again, since report and block both leave the
        // profile.
        openProfile(priya);
        click(R.id.llShortlist);
        // The toast confirms that the backend accepted the shortlist before the icon is checked.
        assertEquals("You shortlisted member", toast());
        assertEquals(R.drawable.ic_shortlisted, icon(R.id.tvShortlist));
        // The shortlist is also checked on the backend, not only on screen.
        assertEquals("Priya", names("get_shortlisted_member_profiles", me));

        // Already shortlisted: the profile opens with the shortlisted icon, and a tap unlists.
        openProfile(priya);
        // Reopening shows the icon comes from the backend's shortlist state, not from a tap in
        // this fragment.
        assertEquals(R.drawable.ic_shortlisted, icon(R.id.tvShortlist));
        click(R.id.llShortlist);
        assertEquals("You unlisted member", toast());
        assertEquals(R.drawable.ic_shortlist, icon(R.id.tvShortlist));
        // Unlisting leaves the backend's list empty, which names() returns as an empty string.
        assertEquals("", names("get_shortlisted_member_profiles", me));

        // Report: "No" keeps everything; "Yes" reports, restarts the dashboard and leaves the profile.
        ShadowActivity shadow = shadowOf(dashboard);
        // The report row opens a confirmation; No must neither report nor restart anything.
        click(R.id.llReport);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil(() -> !confirm.isShowing());
        // A null next intent proves No started no activity.
        assertNull(shadow.getNextStartedActivity());
        // The tvReport view opens the same confirmation, this time checked by its title.
        click(R.id.tvReport);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fragment is saved before Yes, so the wait below can see the profile leave.
        Fragment reported = current();
        assertEquals("Report/Flag Member?", title(report));
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("You reported member", toast());
        Intent restart = shadow.getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the back stack to a new dashboard task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        // The profile leaves the container after the report, so later views come from a new
        // fragment.
        TestSupport.waitUntil(() -> current() != reported);

        // Block: confirmed, then Priya is gone from my matches on the restarted dashboard.
        openProfile(priya);
        // Opening Priya again needs her still in my matches, which holds after a report but not
        // after a block.
        click(R.id.llBlock);
        AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Block Member?", title(block));
        Fragment blocked = current();
        block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("You blocked member", toast());
        TestSupport.waitUntil(() -> current() != blocked);
        // Robolectric does not run activities a test starts, so the restarted dashboard is built
        // from the intent the block started.
        ActivityController<DashboardActivity> restarted = Robolectric.buildActivity(DashboardActivity.class, shadow.getNextStartedActivity()).setup();
        ListView matches = matchesList(restarted.get());
        // After the block, Meera is the only match left.
        assertEquals(1, matches.getAdapter().getCount());
        assertEquals("Meera", ((MemberProfileItem) matches.getAdapter().getItem(0)).getMember_name());
        restarted.pause().stop().destroy();
    }

    @Test
    public void unlockingWithAPointShowsTheContactsAndOpensCallMailAndChat() throws Exception {
        // Records a successful transaction for package 1 directly with the backend; the dialog
        // below reports it as 5 contacts left.
        TestSupport.call("add_paytm_transaction&CUST_ID=" + me + "&ORDER_ID=ORDER-1&package_id=1&TXN_AMOUNT=99&transaction_status=TXN_SUCCESS");
        openProfile(priya);
        // Locked: call, mail and chat do nothing.
        ShadowActivity shadow = shadowOf(dashboard);
        // Taps every call, mail and chat control while the profile is locked.
        for (int id : new int[]{R.id.llCallNow, R.id.tvMemberMobile, R.id.tvMemberMail, R.id.llChatNow, R.id.tvMemberChatStatus}) {
            click(id);
        }
        // Idles the main looper so any start posted by those taps would have run before checking
        // that none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        // The chat fragment did not open either; the locked profile stays in the container.
        assertTrue(current() instanceof MemberProfileDetailsFragment);

        Dialog dialog = unlockDialog();
        // With points left, the dialog offers both consuming a point and upgrading.
        assertEquals("You have left 5 contacts to be unlocked", dialogText(dialog));
        assertTrue(dialogShows(dialog, R.id.btnConsumePoints));
        assertTrue(dialogShows(dialog, R.id.btnUpgradeAccount));
        // Consuming closes the dialog at once, then the contact details arrive asynchronously.
        dialog.findViewById(R.id.btnConsumePoints).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitUntil(() -> !text(R.id.tvMemberMobile).equals("Locked"));
        assertUnlocked();
        // The DOB is shown as day/month/year without zero padding once unlocked.
        assertEquals("15/6/1990", text(R.id.tvMemberDob));
        // One unlock costs one point: 5 becomes 4.
        assertEquals("4", points(me));
        assertEquals("Priya", names("get_unlocked_member_profiles", me));
        // The unlock is recorded in both directions, in my unlocked list and in Priya's list of
        // who unlocked her.
        assertEquals("Ravi", names("get_member_unlocked_me_profiles", priya));

        click(R.id.llCallNow);
        // The call opens the dialer with the mobile as a tel: URI rather than calling directly.
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876501002", dial.getDataString());
        click(R.id.tvMemberMail);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so the SENDTO intent is read from its
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("9876501002@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(R.id.llChatNow);
        TestSupport.waitUntil(() -> current() instanceof ChatFragment);
        // The chat fragment is given Priya's id and name as arguments.
        assertEquals(priya, current().getArguments().getString("member_id"));
        assertEquals("Priya", current().getArguments().getString("member_name"));
        // Popping the chat returns to the profile before it is opened again.
        dashboard.getSupportFragmentManager().popBackStack();

        // Once unlocked, the profile opens unlocked, and the second unlock costs nothing.
        openProfile(priya);
        // The reopened profile shows the contacts straight away, without the unlock dialog.
        assertUnlocked();
        assertEquals("15/6/1990", text(R.id.tvMemberDob));
    }

    @Test
    public void withoutPointsOnlyUpgradeIsOfferedAndAPaidPackageUnlocksTheProfile() throws Exception {
        openProfile(priya);
        Dialog dialog = unlockDialog();
        // With zero points, the consume button is hidden and only upgrading remains.
        assertEquals("You have left 0 contacts to be unlocked", dialogText(dialog));
        assertFalse(dialogShows(dialog, R.id.btnConsumePoints));
        assertTrue(dialogShows(dialog, R.id.btnUpgradeAccount));
        dialog.findViewById(R.id.btnUpgradeAccount).performClick();
        assertFalse(dialog.isShowing());
        // Upgrading starts PackagesActivity for a result, and the profile later reads that result.
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(PackagesActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric does not launch the requested activity, so it is built here from the same
        // intent.
        ActivityController<PackagesActivity> packagesController = Robolectric.buildActivity(PackagesActivity.class, request.intent).setup();
        PackagesActivity packages = packagesController.get();
        ListView list = packages.findViewById(R.id.lvPackages);
        // The packages load asynchronously; three rows mean the list is complete.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 1 is expected to be Standard with 15 contacts.
        View standard = list.getAdapter().getView(1, null, list);
        assertEquals("Standard", ((TextView) standard.findViewById(R.id.tvPackageTitle)).getText().toString());
        assertEquals("15 Contacts", ((TextView) standard.findViewById(R.id.tvPackageContacts)).getText().toString());

        // The billing stand-in answers unpaid: its error shows, nothing is credited or kept.
        ShadowToast.reset();
        // With paid purchases off, the billing client answers unpaid and only its error toast
        // follows.
        list.performItemClick(standard, 1, 1);
        assertEquals("The purchase was cancelled; no payment was made.", toast());
        // The cancelled purchase leaves the packages screen open, credits no points and stores no
        // pending transaction.
        assertFalse(packages.isFinishing());
        assertEquals("0", points(me));
        assertFalse(new DBHelper(packages).isTransactionPending());

        // Paid: recorded with the backend, the points arrive, the pending row goes, RESULT_OK returns.
        BillingClient.setTestPurchasesPaid(true);
        ShadowToast.reset();
        list.performItemClick(standard, 1, 1);
        // The screen finishes only after the payment is recorded and the points have arrived.
        TestSupport.waitUntil(packages::isFinishing);
        assertEquals("Payment successful, you have 15 contacts to be unlocked", ShadowToast.getTextOfLatestToast());
        // The 15 points match the Standard package shown in row 1.
        assertEquals("15", points(me));
        assertFalse(new DBHelper(packages).isTransactionPending());
        // The result carries member_call_status true, which the profile reads to unlock itself.
        assertEquals(Activity.RESULT_OK, shadowOf(packages).getResultCode());
        Intent result = shadowOf(packages).getResultIntent();
        assertEquals("true", result.getStringExtra("member_call_status"));
        packagesController.pause().stop().destroy();

        // The profile reads member_call_status: contacts shown, call and chat active.
        shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The result alone unlocks the profile, with no point consumed through the dialog.
        assertUnlocked();
        // Chat now opens, which it refused while the profile was locked.
        click(R.id.llChatNow);
        TestSupport.waitUntil(() -> current() instanceof ChatFragment);
        dashboard.getSupportFragmentManager().popBackStack();
    }

    @Test
    public void aPendingPaymentIsConfirmedByTheUnlockButton() throws Exception {
        // Built on the dashboard's context so it uses the same database the profile fragment
        // reads.
        DBHelper dbHelper = new DBHelper(dashboard);
        openProfile(priya);
        // A payment the backend refuses (no such package) stays pending.
        dbHelper.insertTransaction("GPA.0000-0000-0000-00001", "9", "1", "Unknown");
        // With a pending row, the unlock button first tries to confirm it; the backend refuses
        // package 9, so a toast appears and no dialog.
        click(R.id.btnUnlockContact);
        assertEquals("Failed to fetch your transaction status, if your transaction is successful your account will "
                + "automatically receive credit points.", toast());
        // The refused transaction stays pending and credits nothing.
        assertTrue(dbHelper.isTransactionPending());
        assertEquals("0", points(me));
        // Removing it leaves only the next row pending, so the confirmation below is judged on
        // that row alone.
        dbHelper.deleteTransaction("GPA.0000-0000-0000-00001");

        dbHelper.insertTransaction("GPA.1111-2222-3333-44444", "2", "249", "Standard");
        // This time the pending transaction is confirmed before the dialog opens, so the dialog
        // already counts its 15 contacts.
        Dialog dialog = unlockDialog();
        assertEquals("You have left 15 contacts to be unlocked", dialogText(dialog));
        assertTrue(dialogShows(dialog, R.id.btnConsumePoints));
        // Confirming removes the pending row and credits the backend.
        assertFalse(dbHelper.isTransactionPending());
        assertEquals("15", points(me));
    }

    @Test
    public void withoutAServerAnswerTheProfileSaysSoAndLeaves() throws Exception {
        openProfile(priya);
        // The backend stops after the profile has loaded, so only later requests fail.
        backend.stop();
        click(R.id.llShortlist);
        // Shortlist and unlock use texts that differ in the case of Please, so each is matched
        // exactly.
        assertEquals("No response from server, please check your internet connection", toast());
        click(R.id.btnUnlockContact);
        assertEquals("No response from server, Please check your internet connection", toast());
        // A new fragment with the same arguments shows what happens when the profile cannot load
        // at all.
        Fragment fragment = new MemberProfileDetailsFragment();
        fragment.setArguments(current().getArguments());
        ShadowToast.reset();
        dashboard.startFragment(fragment, true, "");
        assertEquals("No response from server, Please check your internet connection", toast());
        // Besides the toast, the fragment leaves the container when its load fails.
        TestSupport.waitUntil(() -> current() != fragment);
    }

    @Test
    public void memberPhotosShowInAGridAndOneFullScreen() throws Exception {
        openProfile(priya);
        // Tapping the profile picture starts MemberProfilePhotosFragment as an activity with the
        // member's id and name.
        click(R.id.ivMemberProfile);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MemberProfilePhotosFragment.class.getName(), intent.getComponent().getClassName());
        assertEquals(priya, intent.getStringExtra("member_id"));
        assertEquals("Priya", intent.getStringExtra("member_name"));

        // Built from the started intent, since Robolectric does not launch it.
        ActivityController<MemberProfilePhotosFragment> photosController = Robolectric.buildActivity(MemberProfilePhotosFragment.class, intent).setup();
        MemberProfilePhotosFragment photosScreen = photosController.get();
        // The screen's title is the member's name.
        assertEquals("Priya", photosScreen.getTitle().toString());
        GridView grid = photosScreen.findViewById(R.id.gvProfilePhotos);
        // Two cells for Priya's two uploads, once the load has finished.
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 2);
        String second = photos(priya).getJSONObject(1).getString("profile_photo");
        View cell = grid.getAdapter().getView(1, null, grid);
        // Each cell's image keeps its URL as its tag: media_url plus that photo's file name.
        assertEquals(Config.media_url + second, cell.findViewById(R.id.ivMemberProfile).getTag());
        grid.performItemClick(cell, 1, 1);
        Intent full = shadowOf(photosScreen).getNextStartedActivity();
        assertEquals(ProfilePhotoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen intent gets the bare file name, without media_url.
        assertEquals(second, full.getStringExtra("profile_photo"));
        photosController.pause().stop().destroy();

        ActivityController<ProfilePhotoFullScreenActivity> fullController = Robolectric.buildActivity(ProfilePhotoFullScreenActivity.class, full).setup();
        ImageView photo = fullController.get().findViewById(R.id.ivMemberProfile);
        // The bitmap arrives asynchronously; a width of 24 identifies the second upload, and the
        // height of 36 confirms it.
        TestSupport.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 24);
        assertEquals(36, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        fullController.pause().stop().destroy();

        // A member without photos: the screen says so and closes.
        Intent none = new Intent(dashboard, MemberProfilePhotosFragment.class).putExtra("member_id", meera).putExtra("member_name", "Meera");
        ShadowToast.reset();
        // Meera has no photos, so the screen shows a toast and finishes on its own.
        MemberProfilePhotosFragment empty = Robolectric.buildActivity(MemberProfilePhotosFragment.class, none).setup().get();
        assertEquals("No profile photos to show", toast());
        assertTrue(empty.isFinishing());

        // Left while the photos load (the backend held until then): the load ends with the screen and says nothing.
        ShadowToast.reset();
        // Declared outside the lock so the task can be read from it after the lock is released.
        ActivityController<MemberProfilePhotosFragment> left;
        // While this thread holds the backend's lock, the screen is built and destroyed, so its
        // photo load is still waiting when the screen ends.
        synchronized (backend) {
            left = Robolectric.buildActivity(MemberProfilePhotosFragment.class, none).setup();
            left.pause().stop().destroy();
        }
        // The load is kept in the private field photosTask, read by reflection so the test can
        // wait until it has finished.
        java.lang.reflect.Field task = MemberProfilePhotosFragment.class.getDeclaredField("photosTask");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) task.get(left.get());
        // The wait only ends after the lock is released and the backend answers the held request.
        TestSupport.waitUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        // A load that ends after its screen is gone shows no toast, not even the no-photos one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
