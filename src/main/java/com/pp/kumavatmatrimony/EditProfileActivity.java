/*
 * Lets the user edit one section of a member profile, picked by the intent's "type" extra, fills
 * it from intent extras and sends the edited values to a server as a single GET request. onCreate
 * shows only the matching section, fills its fields and points every picker field at onClick.
 * onClick loads the right option list into one shared list dialog and stores the field in
 * clickedView; onItemClick then writes the chosen text into that field and shows or hides the rows
 * that depend on it. Country, state, city, caste and subcaste lists are fetched on demand by
 * AsyncTasks that append to the shared lists and refresh whatever adapter optionAdapter holds at
 * that moment. On save the section is checked, URL-encoded into an update URL and sent by
 * UpdateProfile_Async, which ends the activity with RESULT_OK when the server reports success.
 */
package com.pp.kumavatmatrimony;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.kumavatmatrimony.adapters.DialogCheckableOptionAdapter;
import com.pp.kumavatmatrimony.adapters.DialogOptionAdapter;
import com.pp.kumavatmatrimony.data_modules.DialogCheckableOptionItem;
import com.pp.kumavatmatrimony.data_modules.DialogOptionItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so one onClick handles every tappable field plus the
 * save and done buttons, and one onItemClick handles every choice made in the shared single-choice
 * list dialog; both dispatch by comparing the incoming view against the fields below by reference.
 */
public class EditProfileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Section containers, one per page type, of which onCreate makes exactly one visible, plus the
     * conditional rows inside them (children, state, city, citizenship, residential status,
     * married siblings, ancestral origin details) that are toggled as dependent choices change.
     */
    LinearLayout fewWordsAboutLayout, basicDetailsLayout, religiousLayout, professionalLayout,
            locationLayout, familyDetailsLayout, aboutFamilyLayout, childrenLayout,
            childrenLivingWithLayout, occupationDetailsLayout, cityLayout, stateLayout,
            citizenshipLayout, ancestralOriginLayout, brothersMarriedLayout, sistersMarriedLayout,
            residentialStatusLayout;
    /**
     * Free-text inputs whose current text is read directly when the section is saved; the
     * sub-caste input is one of two alternatives, shown only when the server returns no sub-caste
     * list for the caste.
     */
    EditText aboutYou, name, subCasteEdit, gothramEdit, collegeInstitution, occupationDetails, educationalDetails,
            annualIncome, ancestralOriginDetails, aboutFamily;
    /**
     * Fields used as pickers: tapping one opens a dialog and the chosen option's subtitle is
     * written into it, and on save the visible text (not an id) is what gets sent, except for
     * height, weight, caste and the location fields, which send ids kept in the string fields
     * below.
     */
    TextView profileFor, dateOfBirth, height, weight, maritalStatus, numberOfChildren, bodyType,
            complexion, physicalStatus, eatingHabits, drinkingHabits, motherTongue, smokingHabits,
            religion, caste, star, raasi, zodiac, dosham, doshamDetails,
            education, occupation, employedIn, country, city, state, citizenship,
            familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation, brothersCount,
            brothersMarried, sistersCount, sistersMarried, ancestralOrigin, subCaste,
            residentialStatus;
    /**
     * noRadio and yesRadio record whether children live with the member; onCreate always checks
     * one of them and save reads only noRadio, treating anything other than a checked "No" as
     * "Yes".
     */
    RadioButton noRadio, yesRadio, noRadio1, yesRadio1;

    Button saveButton;

    /**
     * One reusable list dialog for single choices and one for multiple choices, each created once
     * in onCreate and only shown and dismissed afterwards, so the search box keeps its listener
     * and the list keeps its item listener for the activity's life.
     */
    ListView optionsList, checkableOptionsList;
    Dialog optionsDialog, checkableDialog;
    ImageView doneButton;
    EditText searchEdit, checkableSearchEdit;
    /**
     * optionAdapter is replaced every time a picker opens and always wraps the list currently
     * offered; the search watcher filters from it, onItemClick falls back to it when search is
     * cleared, and the fetch tasks call notifyDataSetChanged on it. filteredOptionAdapter holds
     * search matches only.
     */
    DialogOptionAdapter optionAdapter, filteredOptionAdapter;
    DialogCheckableOptionAdapter checkableAdapter, filteredCheckableAdapter;

    /**
     * One parser instance is shared by every background task; each task calls doGetRequest with
     * the full URL and treats a null or blank reply as no response.
     */
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    /**
     * Option lists are filled once by initLists. Each DialogOptionItem is built from an id, a
     * header text and a subtitle; rows whose subtitle is empty act as headings, because
     * onItemClick ignores them and search never matches them.
     */
    ArrayList<DialogOptionItem> profileForOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> maritalStatusOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> childrenOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> bodyTypeOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> complexionOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> physicalStatusOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> eatingHabitsOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> drinkingHabitsOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> smokingHabitsOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> starOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> raasiOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> zodiacOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> religionOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> motherTongueOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> doshamOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> casteOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> subCasteOptions = new ArrayList<DialogOptionItem>();
    /**
     * The checked flag lives on these shared item objects, so it persists across openings of the
     * multi-choice dialog and is what the done button reads to build the text.
     */
    ArrayList<DialogCheckableOptionItem> doshamDetailsOptions = new ArrayList<DialogCheckableOptionItem>();
    /**
     * Filled from the server on first use; the same list backs both the country and the
     * citizenship pickers, so one fetch serves both and their ids can be compared directly.
     */
    ArrayList<DialogOptionItem> countryOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> stateOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> cityOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> residentialStatusOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> heightOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> weightOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> educationOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> occupationOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> employedInOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> indianStateOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> familyValuesOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> familyTypeOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> familyClassOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> parentOccupationOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> siblingCountOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogOptionItem> marriedSiblingCountOptions = new ArrayList<DialogOptionItem>();
    /**
     * Backing list for filteredOptionAdapter; it is cleared and refilled on every keystroke while
     * the search box is non-empty.
     */
    ArrayList<DialogOptionItem> filteredOptions = new ArrayList<DialogOptionItem>();
    ArrayList<DialogCheckableOptionItem> filteredCheckableOptions = new ArrayList<DialogCheckableOptionItem>();

    /**
     * pageType chooses the section and the update action. The id strings carry values sent to the
     * server in place of visible text: heightId and weightId start at "0", casteId at "1" until
     * the religious page takes the intent's value, and the location ids start empty until filled
     * from the intent or a pick.
     */
    String pageType = "", gender, casteId = "1", countryId = "", stateId = "",
            cityId = "", citizenshipId = "", heightId = "0", weightId = "0", dob;

    /**
     * The field that the open single-choice dialog writes into; each picker sets it before showing
     * the dialog, and the cascade branches in onItemClick repoint it to the next field (state,
     * city, sub-caste) before reopening.
     */
    View clickedView;

    /**
     * Handles of the most recent task of each kind; only updateTask is read again, by the progress
     * dialog's cancel listener.
     */
    GetAllCountries_Async countriesTask;
    GetAllStates_Async statesTask;
    GetAllCities_Async citiesTask;
    GetAllCastes_Async castesTask;
    GetAllSubCastes_Async subCastesTask;
    UpdateProfile_Async updateTask;
    ConnectionDetector connectionDetector;

    /**
     * Holds the date of birth being edited: set from the dob millis on the basic details page,
     * used to seed the date picker, updated when a date is picked and turned back into millis on
     * save.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Builds every fixed option list; it runs once from onCreate, so calling it again would append
     * duplicate rows because nothing here clears the lists first.
     */
    public void initLists()
    {
        //Profile For options list
        profileForOptions.add(new DialogOptionItem("", "", "Myself"));
        profileForOptions.add(new DialogOptionItem("", "", "Son"));
        profileForOptions.add(new DialogOptionItem("", "", "Daughter"));
        profileForOptions.add(new DialogOptionItem("", "", "Brother"));
        profileForOptions.add(new DialogOptionItem("", "", "Sister"));
        profileForOptions.add(new DialogOptionItem("", "", "Relative"));
        profileForOptions.add(new DialogOptionItem("", "", "Friend"));

        //Marital status options list
        maritalStatusOptions.add(new DialogOptionItem("", "", "Never married"));
        maritalStatusOptions.add(new DialogOptionItem("", "", "Widowed"));
        maritalStatusOptions.add(new DialogOptionItem("", "", "Divorced"));
        maritalStatusOptions.add(new DialogOptionItem("", "", "Awaiting divorce"));

        //No. of children options list
        childrenOptions.add(new DialogOptionItem("", "Select", ""));
        childrenOptions.add(new DialogOptionItem("", "", "No Children"));
        childrenOptions.add(new DialogOptionItem("", "", "1 Child"));
        childrenOptions.add(new DialogOptionItem("", "", "2 Children"));
        childrenOptions.add(new DialogOptionItem("", "", "3 Children"));
        childrenOptions.add(new DialogOptionItem("", "", "4 Children & above"));

        //Body type options list
        bodyTypeOptions.add(new DialogOptionItem("", "Select", " "));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Average"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Athletic"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Slim"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Heavy"));

        //Complexion options list
        complexionOptions.add(new DialogOptionItem("", "Select", " "));
        complexionOptions.add(new DialogOptionItem("", "", "Very fair"));
        complexionOptions.add(new DialogOptionItem("", "", "Fair"));
        complexionOptions.add(new DialogOptionItem("", "", "Wheatish"));
        complexionOptions.add(new DialogOptionItem("", "", "Wheatish brown"));
        complexionOptions.add(new DialogOptionItem("", "", "Dark"));

        //Physical status options list
        physicalStatusOptions.add(new DialogOptionItem("", "", "Normal"));
        physicalStatusOptions.add(new DialogOptionItem("", "", "Physically Challenged"));

        //Religion options list
        religionOptions.add(new DialogOptionItem("", "", "Hindu"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Shia"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Sunni"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Others"));
        religionOptions.add(new DialogOptionItem("", "", "Christian"));
        religionOptions.add(new DialogOptionItem("", "", "Sikh"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Digambar"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Shwetambar"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Others"));
        religionOptions.add(new DialogOptionItem("", "", "Parsi"));
        religionOptions.add(new DialogOptionItem("", "", "Buddhist"));
        religionOptions.add(new DialogOptionItem("", "", "Jewish"));
        religionOptions.add(new DialogOptionItem("", "", "Inter-Religion"));

        //Mother tongue options list
        motherTongueOptions.add(new DialogOptionItem("", "FREQUENTLY SELECTED OPTIONS", ""));
        motherTongueOptions.add(new DialogOptionItem("", "", "Bengali"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Gujrati"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Hindi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Kannada"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Malayalam"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Marathi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Marwari"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Oriya"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Punjabi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Sindhi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Tamil"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Telugu"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Urdu"));

        //Dosham options list
        doshamOptions.add(new DialogOptionItem("", "Select", " "));
        doshamOptions.add(new DialogOptionItem("", "", "Yes"));
        doshamOptions.add(new DialogOptionItem("", "", "No"));
        doshamOptions.add(new DialogOptionItem("", "", "Don't know"));

        //Dosham Details options list
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Manglik", false));
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Sarp Dosh", false));
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Kala Sarpa Dosh", false));
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Rahu Dosh", false));
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Kethu Dosh", false));
        doshamDetailsOptions.add(new DialogCheckableOptionItem("", "", "Kalathra Dosh", false));

        //Height options list
        heightOptions.add(new DialogOptionItem("0", "", "4 ft"));
        heightOptions.add(new DialogOptionItem("1", "", "4 ft 1 in"));
        heightOptions.add(new DialogOptionItem("2", "", "4 ft 2 in"));
        heightOptions.add(new DialogOptionItem("3", "", "4 ft 3 in"));
        heightOptions.add(new DialogOptionItem("4", "", "4 ft 4 in"));
        heightOptions.add(new DialogOptionItem("5", "", "4 ft 5 in"));
        heightOptions.add(new DialogOptionItem("6", "", "4 ft 6 in"));
        heightOptions.add(new DialogOptionItem("7", "", "4 ft 7 in"));
        heightOptions.add(new DialogOptionItem("8", "", "4 ft 8 in"));
        heightOptions.add(new DialogOptionItem("9", "", "4 ft 9 in"));
        heightOptions.add(new DialogOptionItem("10", "", "4 ft 10 in"));
        heightOptions.add(new DialogOptionItem("11", "", "4 ft 11 in"));
        heightOptions.add(new DialogOptionItem("12", "", "5 ft"));
        heightOptions.add(new DialogOptionItem("13", "", "5 ft 1 in"));
        heightOptions.add(new DialogOptionItem("14", "", "5 ft 2 in"));
        heightOptions.add(new DialogOptionItem("15", "", "5 ft 3 in"));
        heightOptions.add(new DialogOptionItem("16", "", "5 ft 4 in"));
        heightOptions.add(new DialogOptionItem("17", "", "5 ft 5 in"));
        heightOptions.add(new DialogOptionItem("18", "", "5 ft 6 in"));
        heightOptions.add(new DialogOptionItem("19", "", "5 ft 7 in"));
        heightOptions.add(new DialogOptionItem("20", "", "5 ft 8 in"));
        heightOptions.add(new DialogOptionItem("21", "", "5 ft 9 in"));
        heightOptions.add(new DialogOptionItem("22", "", "5 ft 10 in"));
        heightOptions.add(new DialogOptionItem("23", "", "5 ft 11 in"));
        heightOptions.add(new DialogOptionItem("24", "", "6 ft"));
        heightOptions.add(new DialogOptionItem("25", "", "6 ft 1 in"));
        heightOptions.add(new DialogOptionItem("26", "", "6 ft 2 in"));
        heightOptions.add(new DialogOptionItem("27", "", "6 ft 3 in"));
        heightOptions.add(new DialogOptionItem("28", "", "6 ft 4 in"));
        heightOptions.add(new DialogOptionItem("29", "", "6 ft 5 in"));
        heightOptions.add(new DialogOptionItem("30", "", "6 ft 6 in"));
        heightOptions.add(new DialogOptionItem("31", "", "6 ft 7 in"));
        heightOptions.add(new DialogOptionItem("32", "", "6 ft 8 in"));
        heightOptions.add(new DialogOptionItem("33", "", "6 ft 9 in"));
        heightOptions.add(new DialogOptionItem("34", "", "6 ft 10 in"));
        heightOptions.add(new DialogOptionItem("35", "", "6 ft 11 in"));
        heightOptions.add(new DialogOptionItem("36", "", "7 ft"));

        //Weight options list
        weightOptions.add(new DialogOptionItem("0", "Select", " "));
        // Adds 100 rows, ids 41 to 140, each shown as the same number followed by " Kg"; the id
        // equals the kilogram value, which is why onCreate can build the weight text from weightId
        // alone.
        for(int i = 41; i < 141; i++)
        {
            weightOptions.add(new DialogOptionItem(i + "", "", i + " Kg"));
        }

        //Education options list
        educationOptions.add(new DialogOptionItem("", "BACHELORS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Aeronautical Engineering"));
        educationOptions.add(new DialogOptionItem("", "", "B.Arch"));
        educationOptions.add(new DialogOptionItem("", "", "BCA"));
        educationOptions.add(new DialogOptionItem("", "", "BE"));
        educationOptions.add(new DialogOptionItem("", "", "B.Plan"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc IT/ Computer Science"));
        educationOptions.add(new DialogOptionItem("", "", "B.Tech"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Engineering / Computers"));
        educationOptions.add(new DialogOptionItem("", "", "B.S.(Engineering)"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "M.Arch"));
        educationOptions.add(new DialogOptionItem("", "", "MCA"));
        educationOptions.add(new DialogOptionItem("", "", "ME"));
        educationOptions.add(new DialogOptionItem("", "", "M.Sc. IT / Computer Science"));
        educationOptions.add(new DialogOptionItem("", "", "M.S.(Engg.)"));
        educationOptions.add(new DialogOptionItem("", "", "M.Tech"));
        educationOptions.add(new DialogOptionItem("", "", "BCA"));
        educationOptions.add(new DialogOptionItem("", "", "PGDCA"));
        educationOptions.add(new DialogOptionItem("", "", "Other Masters Degree in Engineering / Computers"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Aviation Degree"));
        educationOptions.add(new DialogOptionItem("", "", "B.A."));
        educationOptions.add(new DialogOptionItem("", "", "B.Com"));
        educationOptions.add(new DialogOptionItem("", "", "B.Ed"));
        educationOptions.add(new DialogOptionItem("", "", "BFA"));
        educationOptions.add(new DialogOptionItem("", "", "BFT"));
        educationOptions.add(new DialogOptionItem("", "", "BLIS"));
        educationOptions.add(new DialogOptionItem("", "", "B.M.M"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc"));
        educationOptions.add(new DialogOptionItem("", "", "B.S.W"));
        educationOptions.add(new DialogOptionItem("", "", "B.Phil"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "M.A."));
        educationOptions.add(new DialogOptionItem("", "", "M.Com"));
        educationOptions.add(new DialogOptionItem("", "", "M.Ed"));
        educationOptions.add(new DialogOptionItem("", "", "MFA"));
        educationOptions.add(new DialogOptionItem("", "", "MFT"));
        educationOptions.add(new DialogOptionItem("", "", "MLIS"));
        educationOptions.add(new DialogOptionItem("", "", "M.Sc"));
        educationOptions.add(new DialogOptionItem("", "", "M.S.W"));
        educationOptions.add(new DialogOptionItem("", "", "M.Phil"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "BBA"));
        educationOptions.add(new DialogOptionItem("", "", "BFM (Financial Management)"));
        educationOptions.add(new DialogOptionItem("", "", "BHM (Hotel Management)"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Management"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "MBA"));
        educationOptions.add(new DialogOptionItem("", "", "MFM (Financial Management"));
        educationOptions.add(new DialogOptionItem("", "", "MHRM (Human Resource Management)"));
        educationOptions.add(new DialogOptionItem("", "", "PGDM"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Management"));


        educationOptions.add(new DialogOptionItem("", "BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "B.A.M.S"));
        educationOptions.add(new DialogOptionItem("", "", "BDS"));
        educationOptions.add(new DialogOptionItem("", "", "BHMS"));
        educationOptions.add(new DialogOptionItem("", "", "BPharm"));
        educationOptions.add(new DialogOptionItem("", "", "BPT"));
        educationOptions.add(new DialogOptionItem("", "", "BUMS"));
        educationOptions.add(new DialogOptionItem("", "", "BVSc"));
        educationOptions.add(new DialogOptionItem("", "", "MBBS"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc. Nursing"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "MDS"));
        educationOptions.add(new DialogOptionItem("", "", "MD / MS (Medical)"));
        educationOptions.add(new DialogOptionItem("", "", "M.Pharm"));
        educationOptions.add(new DialogOptionItem("", "", "MPT"));
        educationOptions.add(new DialogOptionItem("", "", "MVSc"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - LEGAL / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "BGL"));
        educationOptions.add(new DialogOptionItem("", "", "B.L"));
        educationOptions.add(new DialogOptionItem("", "", "LL.B"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Legal"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - LEGAL / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "LL.M"));
        educationOptions.add(new DialogOptionItem("", "", "M.L"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Legal"));

        educationOptions.add(new DialogOptionItem("", "FINANCE - ICWAI / CA/ CS / CFA / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "CA"));
        educationOptions.add(new DialogOptionItem("", "", "CFA (Chartered Finance Analyst)"));
        educationOptions.add(new DialogOptionItem("", "", "CS"));
        educationOptions.add(new DialogOptionItem("", "", "ICWA"));
        educationOptions.add(new DialogOptionItem("", "", "Other Degree in Finance"));

        educationOptions.add(new DialogOptionItem("", "SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "IAS"));
        educationOptions.add(new DialogOptionItem("", "", "IES"));
        educationOptions.add(new DialogOptionItem("", "", "IFS"));
        educationOptions.add(new DialogOptionItem("", "", "IRS"));
        educationOptions.add(new DialogOptionItem("", "", "IPS"));
        educationOptions.add(new DialogOptionItem("", "", "Other Degree in Service"));

        educationOptions.add(new DialogOptionItem("", "PHD", ""));
        educationOptions.add(new DialogOptionItem("", "", "Ph.D"));

        educationOptions.add(new DialogOptionItem("", "DIPLOMA / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Diploma"));
        educationOptions.add(new DialogOptionItem("", "", "Polytechnic"));
        educationOptions.add(new DialogOptionItem("", "", "Trade School"));
        educationOptions.add(new DialogOptionItem("", "", "Other in Diploma"));

        educationOptions.add(new DialogOptionItem("", "HIGHER SECONDARY / SECONDARY", ""));
        educationOptions.add(new DialogOptionItem("", "", "Higher Secondary School / High School"));

        //Occupation options list
        occupationOptions.add(new DialogOptionItem("", "ADMIN", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Manager"));
        occupationOptions.add(new DialogOptionItem("", "", "Supervisor"));
        occupationOptions.add(new DialogOptionItem("", "", "Officer"));
        occupationOptions.add(new DialogOptionItem("", "", "Administrative Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Executive"));
        occupationOptions.add(new DialogOptionItem("", "", "Executive"));
        occupationOptions.add(new DialogOptionItem("", "", "Clerk"));
        occupationOptions.add(new DialogOptionItem("", "", "Human Resources Professional"));

        occupationOptions.add(new DialogOptionItem("", "AGRICULTURE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Agriculture & Farming Professional"));

        occupationOptions.add(new DialogOptionItem("", "AIRLINE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Pilot"));
        occupationOptions.add(new DialogOptionItem("", "", "Air Hostess"));
        occupationOptions.add(new DialogOptionItem("", "", "Airline Professional"));

        occupationOptions.add(new DialogOptionItem("", "ARCHITECT & DESIGN", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Architect"));
        occupationOptions.add(new DialogOptionItem("", "", "Interior Designer"));

        occupationOptions.add(new DialogOptionItem("", "BANKING & FINANCE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Chartered Accountant"));
        occupationOptions.add(new DialogOptionItem("", "", "Company Secretary"));
        occupationOptions.add(new DialogOptionItem("", "", "Accounts/Finance Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Banking Service Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Auditor"));
        occupationOptions.add(new DialogOptionItem("", "", "Financial Accountant"));
        occupationOptions.add(new DialogOptionItem("", "", "Financial Analyst / Planning"));

        occupationOptions.add(new DialogOptionItem("", "BEAUTY & FASHION", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Fashion Designer"));
        occupationOptions.add(new DialogOptionItem("", "", "Beautician"));

        occupationOptions.add(new DialogOptionItem("", "CIVIL SERVICES", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Civil Services (IAS/IPS/IRS/IES/IFS)"));

        occupationOptions.add(new DialogOptionItem("", "DEFENCE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Army"));
        occupationOptions.add(new DialogOptionItem("", "", "Navy"));
        occupationOptions.add(new DialogOptionItem("", "", "Airforce"));

        occupationOptions.add(new DialogOptionItem("", "EDUCATION", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Professor / Lecturer"));
        occupationOptions.add(new DialogOptionItem("", "", "Teaching / Academician"));
        occupationOptions.add(new DialogOptionItem("", "", "Education Professional"));

        occupationOptions.add(new DialogOptionItem("", "HOSPITALITY", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Hotel / Hospitality Professional"));

        occupationOptions.add(new DialogOptionItem("", "IT & ENGINEERING", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Software Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Hardware Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Engineer - Non IT"));
        occupationOptions.add(new DialogOptionItem("", "", "Designer"));

        occupationOptions.add(new DialogOptionItem("", "LEGAL", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Lawyer & Legal Professional"));

        occupationOptions.add(new DialogOptionItem("", "LAW ENFORCEMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Law Enforcement Officer"));

        occupationOptions.add(new DialogOptionItem("", "MEDICAL", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Doctor"));
        occupationOptions.add(new DialogOptionItem("", "", "Health Care Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Paramedical Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Nurse"));

        occupationOptions.add(new DialogOptionItem("", "MEDIA & ENTERTAINMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Journalist"));
        occupationOptions.add(new DialogOptionItem("", "", "Media Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Entertainment Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Advertising / PR Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Designer"));

        occupationOptions.add(new DialogOptionItem("", "MERCHANT NAVY", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Mariner / Merchant Navy"));

        occupationOptions.add(new DialogOptionItem("", "SCIENTIST", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Scientist / Researcher"));

        occupationOptions.add(new DialogOptionItem("", "TOP MANAGEMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "CXO / President, Director, Chairman"));
        occupationOptions.add(new DialogOptionItem("", "", "Business Analyst"));

        occupationOptions.add(new DialogOptionItem("", "OTHERS", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Consultant"));
        occupationOptions.add(new DialogOptionItem("", "", "Customer Care Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Social Worker"));
        occupationOptions.add(new DialogOptionItem("", "", "Sportsman"));
        occupationOptions.add(new DialogOptionItem("", "", "Technician"));
        occupationOptions.add(new DialogOptionItem("", "", "Arts & Craftsman"));
        occupationOptions.add(new DialogOptionItem("", "", "Student"));
        occupationOptions.add(new DialogOptionItem("", "", "Librarian"));
        occupationOptions.add(new DialogOptionItem("", "", "Business Owner / Entrepreneur"));
        occupationOptions.add(new DialogOptionItem("", "", "Not Working"));

        //Employed in Options list
        employedInOptions.add(new DialogOptionItem("", "", "Government"));
        employedInOptions.add(new DialogOptionItem("", "", "Defense"));
        employedInOptions.add(new DialogOptionItem("", "", "Private"));
        employedInOptions.add(new DialogOptionItem("", "", "Business"));
        employedInOptions.add(new DialogOptionItem("", "", "Self Employed"));

        //Indian state options for ancestral origin options list
        indianStateOptions.add(new DialogOptionItem("", "Select", ""));
        indianStateOptions.add(new DialogOptionItem("", "", "Bihar"));
        indianStateOptions.add(new DialogOptionItem("", "", "Chhatisgarh"));
        indianStateOptions.add(new DialogOptionItem("", "", "Delhi/NCR"));
        indianStateOptions.add(new DialogOptionItem("", "", "Haryana"));
        indianStateOptions.add(new DialogOptionItem("", "", "Himachal Pradesh"));
        indianStateOptions.add(new DialogOptionItem("", "", "Jammu &amp; Kashmir"));
        indianStateOptions.add(new DialogOptionItem("", "", "Jharkhand"));
        indianStateOptions.add(new DialogOptionItem("", "", "Madhya Pradesh"));
        indianStateOptions.add(new DialogOptionItem("", "", "Punjab"));
        indianStateOptions.add(new DialogOptionItem("", "", "Rajasthan"));
        indianStateOptions.add(new DialogOptionItem("", "", "Uttar Pradesh"));
        indianStateOptions.add(new DialogOptionItem("", "", "Uttarakhand"));
        indianStateOptions.add(new DialogOptionItem("", "", "Others"));

        //Eating habits options list
        eatingHabitsOptions.add(new DialogOptionItem("", "Select", " "));
        eatingHabitsOptions.add(new DialogOptionItem("", "", "Vegetarian"));
        eatingHabitsOptions.add(new DialogOptionItem("", "", "Non-vegetarian"));
        eatingHabitsOptions.add(new DialogOptionItem("", "", "Eggetarian"));

        //Drinking habits options list
        drinkingHabitsOptions.add(new DialogOptionItem("", "Select", " "));
        drinkingHabitsOptions.add(new DialogOptionItem("", "", "No"));
        drinkingHabitsOptions.add(new DialogOptionItem("", "", "Occasionally"));
        drinkingHabitsOptions.add(new DialogOptionItem("", "", "Yes"));

        //Smoking habits options list
        smokingHabitsOptions.add(new DialogOptionItem("", "Select", " "));
        smokingHabitsOptions.add(new DialogOptionItem("", "", "No"));
        smokingHabitsOptions.add(new DialogOptionItem("", "", "Occasionally"));
        smokingHabitsOptions.add(new DialogOptionItem("", "", "Yes"));


        //Star options list
        starOptions.add(new DialogOptionItem("", "Select", " "));
        starOptions.add(new DialogOptionItem("", "", "Anuradha"));
        starOptions.add(new DialogOptionItem("", "", "Ardra"));
        starOptions.add(new DialogOptionItem("", "", "Ashlesha"));
        starOptions.add(new DialogOptionItem("", "", "Ashwini"));
        starOptions.add(new DialogOptionItem("", "", "Bharani"));
        starOptions.add(new DialogOptionItem("", "", "Chitra"));
        starOptions.add(new DialogOptionItem("", "", "Dhanista"));
        starOptions.add(new DialogOptionItem("", "", "Hastha"));
        starOptions.add(new DialogOptionItem("", "", "Jyesta"));
        starOptions.add(new DialogOptionItem("", "", "Krithika"));
        starOptions.add(new DialogOptionItem("", "", "Makha"));
        starOptions.add(new DialogOptionItem("", "", "Moolam"));
        starOptions.add(new DialogOptionItem("", "", "Mrigasira"));
        starOptions.add(new DialogOptionItem("", "", "Poovabadrapada"));
        starOptions.add(new DialogOptionItem("", "", "Poorvapalguni"));
        starOptions.add(new DialogOptionItem("", "", "Poorvashada"));
        starOptions.add(new DialogOptionItem("", "", "Punarvasu"));
        starOptions.add(new DialogOptionItem("", "", "Pushya"));
        starOptions.add(new DialogOptionItem("", "", "Revathi"));
        starOptions.add(new DialogOptionItem("", "", "Rohini"));
        starOptions.add(new DialogOptionItem("", "", "Shatataraka"));
        starOptions.add(new DialogOptionItem("", "", "Shravan"));
        starOptions.add(new DialogOptionItem("", "", "Swati"));
        starOptions.add(new DialogOptionItem("", "", "Uttarbadrapada"));
        starOptions.add(new DialogOptionItem("", "", "Uttarpalguni"));
        starOptions.add(new DialogOptionItem("", "", "Uttarashada"));
        starOptions.add(new DialogOptionItem("", "", "Vishaka"));


        //Raasi options list
        raasiOptions.add(new DialogOptionItem("", "Select", " "));
        raasiOptions.add(new DialogOptionItem("", "", "Mesh (Aries)"));
        raasiOptions.add(new DialogOptionItem("", "", "Vrishabh (Taurus)"));
        raasiOptions.add(new DialogOptionItem("", "", "Mithun (Gemini)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kark (Cancer)"));
        raasiOptions.add(new DialogOptionItem("", "", "Simha (Leo)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kanya (Vergo)"));
        raasiOptions.add(new DialogOptionItem("", "", "Tula (Libra)"));
        raasiOptions.add(new DialogOptionItem("", "", "Vrishchik (Scorpio"));
        raasiOptions.add(new DialogOptionItem("", "", "Dhanu (Sagittarius)"));
        raasiOptions.add(new DialogOptionItem("", "", "Makar (Capricorn)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kumbha (Aquarius)"));
        raasiOptions.add(new DialogOptionItem("", "", "Meen (Pisces)"));

        //Zodiac options list
        zodiacOptions.add(new DialogOptionItem("", "Select", " "));
        zodiacOptions.add(new DialogOptionItem("", "", "Aries"));
        zodiacOptions.add(new DialogOptionItem("", "", "Taurus"));
        zodiacOptions.add(new DialogOptionItem("", "", "Gemini"));
        zodiacOptions.add(new DialogOptionItem("", "", "Cancer"));
        zodiacOptions.add(new DialogOptionItem("", "", "Leo"));
        zodiacOptions.add(new DialogOptionItem("", "", "Virgo"));
        zodiacOptions.add(new DialogOptionItem("", "", "Libra"));
        zodiacOptions.add(new DialogOptionItem("", "", "Scorpio"));
        zodiacOptions.add(new DialogOptionItem("", "", "Sagittarius"));
        zodiacOptions.add(new DialogOptionItem("", "", "Capricorn"));
        zodiacOptions.add(new DialogOptionItem("", "", "Aquarius"));
        zodiacOptions.add(new DialogOptionItem("", "", "Pisces"));


        //Residential status options list
        residentialStatusOptions.add(new DialogOptionItem("", "Select", ""));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Permanent Resident"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Work Permit"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Student Visa"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Temporary Visa"));


        //Family values options list
        familyValuesOptions.add(new DialogOptionItem("", "Select", ""));
        familyValuesOptions.add(new DialogOptionItem("", "", "Orthodox"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Traditional"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Moderate"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Liberal"));

        //Family type options list
        familyTypeOptions.add(new DialogOptionItem("", "Select", ""));
        familyTypeOptions.add(new DialogOptionItem("", "", "Joint family"));
        familyTypeOptions.add(new DialogOptionItem("", "", "Nuclear family"));
        familyTypeOptions.add(new DialogOptionItem("", "", "Others"));

        //Family class options list
        familyClassOptions.add(new DialogOptionItem("", "Select", ""));
        familyClassOptions.add(new DialogOptionItem("", "", "Middle class"));
        familyClassOptions.add(new DialogOptionItem("", "", "Upper-middle class"));
        familyClassOptions.add(new DialogOptionItem("", "", "High class"));
        familyClassOptions.add(new DialogOptionItem("", "", "Rich"));

        //Father's occupation/Mother's occupation options list
        parentOccupationOptions.add(new DialogOptionItem("", "Select", " "));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Employed"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Business man"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Professional"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Retired"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Not Employed"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Passed Away"));

        //No. of brothers/sisters options list
        siblingCountOptions.add(new DialogOptionItem("", "Select", " "));
        siblingCountOptions.add(new DialogOptionItem("", "", "None"));
        siblingCountOptions.add(new DialogOptionItem("", "", "1"));
        siblingCountOptions.add(new DialogOptionItem("", "", "2"));
        siblingCountOptions.add(new DialogOptionItem("", "", "3"));
        siblingCountOptions.add(new DialogOptionItem("", "", "4"));
        siblingCountOptions.add(new DialogOptionItem("", "", "5"));
        siblingCountOptions.add(new DialogOptionItem("", "", "5+"));

        //No. of married brothers/sisters options list
        marriedSiblingCountOptions.add(new DialogOptionItem("", "Select", " "));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "None"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "1"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "2"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "3"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "4"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "5"));
        marriedSiblingCountOptions.add(new DialogOptionItem("", "", "5+"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops the window from being captured in screenshots or shown on non-secure
        // displays while profile data is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_profile);

        //Initialize all layouts and other views in the xml layout as java objects
        fewWordsAboutLayout = (LinearLayout) findViewById(R.id.llFewWordsAbout);
        basicDetailsLayout = (LinearLayout) findViewById(R.id.llBasicDetails);
        religiousLayout = (LinearLayout) findViewById(R.id.llReligiousInformation);
        professionalLayout = (LinearLayout) findViewById(R.id.llProfessionalInformation);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        familyDetailsLayout = (LinearLayout) findViewById(R.id.llFamilyDetails);
        aboutFamilyLayout = (LinearLayout) findViewById(R.id.llAboutFamily);
        aboutYou = (EditText) findViewById(R.id.etAboutYou);
        profileFor = (TextView) findViewById(R.id.tvProfileFor);
        name = (EditText) findViewById(R.id.etName);
        dateOfBirth = (TextView) findViewById(R.id.tvDateofBirth);
        height = (TextView) findViewById(R.id.tvHeight);
        weight = (TextView) findViewById(R.id.tvWeight);
        maritalStatus = (TextView) findViewById(R.id.tvMaritalStatus);

        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        numberOfChildren = (TextView) findViewById(R.id.tvNumberofChildren);

        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);
        noRadio = (RadioButton) findViewById(R.id.rbNo);
        yesRadio = (RadioButton) findViewById(R.id.rbYes);
        bodyType = (TextView) findViewById(R.id.tvBodyType);
        complexion = (TextView) findViewById(R.id.tvComplexion);
        physicalStatus = (TextView) findViewById(R.id.tvPhysicalStatus);
        motherTongue = (TextView) findViewById(R.id.tvMotherTongue);
        eatingHabits = (TextView) findViewById(R.id.tvEatingHabits);
        drinkingHabits = (TextView) findViewById(R.id.tvDrinkingHabits);
        smokingHabits = (TextView) findViewById(R.id.tvSmokingHabits);
        religion = (TextView) findViewById(R.id.tvReligion);
        caste = (TextView) findViewById(R.id.tvCaste);
        subCasteEdit = (EditText) findViewById(R.id.etSubCaste);
        subCaste = (TextView) findViewById(R.id.tvSubCaste);
        gothramEdit = (EditText) findViewById(R.id.etGothram);
        noRadio1 = (RadioButton) findViewById(R.id.rbNo1);
        yesRadio1 = (RadioButton) findViewById(R.id.rbYes1);
        star = (TextView) findViewById(R.id.tvStar);
        raasi = (TextView) findViewById(R.id.tvRaasi);
        zodiac = (TextView) findViewById(R.id.tvZodiac);
        dosham = (TextView) findViewById(R.id.tvDosham);
        doshamDetails = (TextView) findViewById(R.id.tvDoshamDetails);
        education = (TextView) findViewById(R.id.tvEducation);
        collegeInstitution = (EditText) findViewById(R.id.etCollegeInstitution);
        educationalDetails = (EditText) findViewById(R.id.etEducationalDetails);
        occupation = (TextView) findViewById(R.id.tvOccupation);
        occupationDetails = (EditText) findViewById(R.id.etOccupationDetails);
        employedIn = (TextView) findViewById(R.id.tvEmployedIn);
        annualIncome = (EditText) findViewById(R.id.etAnnualIncome);
        occupationDetailsLayout = (LinearLayout) findViewById(R.id.llOccupationDetails);
        country = (TextView) findViewById(R.id.tvCountry);
        stateLayout = (LinearLayout) findViewById(R.id.llState);
        state = (TextView) findViewById(R.id.tvState);
        cityLayout = (LinearLayout) findViewById(R.id.llCity);
        city = (TextView) findViewById(R.id.tvCity);
        citizenshipLayout = (LinearLayout) findViewById(R.id.llCitizenship);
        citizenship = (TextView) findViewById(R.id.tvCitizenship);
        residentialStatusLayout = (LinearLayout) findViewById(R.id.llResidentialStatus);
        residentialStatus = (TextView) findViewById(R.id.tvResidentialStatus);
        familyValues = (TextView) findViewById(R.id.tvFamilyValues);
        familyType = (TextView) findViewById(R.id.tvFamilyType);
        familyStatus = (TextView) findViewById(R.id.tvFamilyStatus);
        fathersOccupation = (TextView) findViewById(R.id.tvFathersOccupation);
        mothersOccupation = (TextView) findViewById(R.id.tvMothersOccupation);
        brothersCount = (TextView) findViewById(R.id.tvNoofBrothers);
        brothersMarried = (TextView) findViewById(R.id.tvBrothersMarried);
        brothersMarriedLayout = (LinearLayout) findViewById(R.id.llBrothersMarried);
        sistersCount = (TextView) findViewById(R.id.tvNoofSisters);
        sistersMarried = (TextView) findViewById(R.id.tvSistersMarried);
        sistersMarriedLayout = (LinearLayout) findViewById(R.id.llSistersMarried);
        ancestralOrigin = (TextView) findViewById(R.id.tvAncestralOrigin);
        ancestralOriginDetails = (EditText) findViewById(R.id.etAncestralOrigin);
        ancestralOriginLayout = (LinearLayout) findViewById(R.id.llAncestralOrigin);
        aboutFamily = (EditText) findViewById(R.id.etAboutFamily);
        saveButton = (Button) findViewById(R.id.btnSave);


        // The single-choice dialog is built once; only its adapter changes between pickers, so the
        // search box and list found here stay valid for every field.
        optionsDialog = new Dialog(this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_spinner_options);
        searchEdit = (EditText) optionsDialog.findViewById(R.id.etOptionSearch);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lvOptions);
        // Starts on the profile-for list only so the list has an adapter before the first picker
        // replaces it.
        optionAdapter = new DialogOptionAdapter(this, profileForOptions);
        filteredOptionAdapter = new DialogOptionAdapter(this, filteredOptions);

        // The multi-choice dialog has its own search box and a done image that builds the
        // comma-separated text; it is tied to the dosham details list.
        checkableDialog = new Dialog(this);
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearchEdit = (EditText) checkableDialog.findViewById(R.id.etOptionSearch);
        checkableOptionsList = (ListView) checkableDialog.findViewById(R.id.lvOptions);
        doneButton = (ImageView) checkableDialog.findViewById(R.id.ivDone);
        checkableAdapter = new DialogCheckableOptionAdapter(this, doshamDetailsOptions);
        filteredCheckableAdapter = new DialogCheckableOptionAdapter(this, filteredCheckableOptions);

        // Both lists need an adapter in place before the watchers run, since clearing the search
        // box falls back to these adapters.
        optionsList.setAdapter(optionAdapter);
        checkableOptionsList.setAdapter(checkableAdapter);

        //text watcher for search edit
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Matching is a case-insensitive substring test on the subtitle: typing "ma" in
                // the marital status list keeps "Never married" and drops "Widowed", "Divorced"
                // and "Awaiting divorce".
                String searchText = charSequence.toString();
                if (searchText.length() > 0) {
                    // The filtered adapter is emptied first so matches from the previous keystroke
                    // do not pile up.
                    filteredOptionAdapter.clear();
                    for (int j = 0; j < optionAdapter.getCount(); j++) {
                        DialogOptionItem item = optionAdapter.getItem(j);
                        if (item.getOption_subtitle() != null && item.getOption_subtitle().toLowerCase().contains(searchText.toLowerCase())) {
                            filteredOptionAdapter.add(item);
                        }
                    }
                    // Swapping the list's adapter, rather than changing optionAdapter, matters
                    // because onItemClick reads the position from whichever adapter the list
                    // shows, so a tap in the filtered view selects the filtered item.
                    optionsList.setAdapter(filteredOptionAdapter);
                } else {
                    // An empty search box restores the full list; this also runs when onItemClick
                    // clears the box after a choice.
                    optionsList.setAdapter(optionAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //text watcher for checkable search edit
        checkableSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Same filtering for the multi-choice dialog; filtered rows are the same item
                // objects as the full list, so a checked flag set on a filtered row is also seen
                // by the done button.
                String searchText = charSequence.toString();
                if (searchText.length() > 0) {
                    filteredCheckableAdapter.clear();
                    for (int j = 0; j < checkableAdapter.getCount(); j++) {
                        DialogCheckableOptionItem item = checkableAdapter.getItem(j);
                        if (item.getOption_subtitle() != null && item.getOption_subtitle().toLowerCase().contains(searchText.toLowerCase())) {
                            filteredCheckableAdapter.add(item);
                        }
                    }
                    checkableOptionsList.setAdapter(filteredCheckableAdapter);
                } else {
                    checkableOptionsList.setAdapter(checkableAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Function to initialize drop down option lists
        initLists();

        //Get page type from the intent as string extra
        Intent intent = getIntent();
        // The "type" extra must be one of the section keys compared below; any other value leaves
        // every section hidden while the listeners are still registered.
        pageType = intent.getStringExtra("type");
        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);

        //Do as per page type
        if (pageType.equals("few_words_about")) {
            // Each branch sets the title, reveals one section and copies intent extras into its
            // fields; prefixing with "" turns a missing extra into the text "null" instead of
            // passing null.
            setTitle("About Member");
            fewWordsAboutLayout.setVisibility(View.VISIBLE);
            // Prefills the description; save later requires at least 50 non-blank characters in
            // it.
            aboutYou.setText("" + intent.getStringExtra("member_about"));
        } else if (pageType.equals("basic_details")) {
            setTitle("Basic Details");
            basicDetailsLayout.setVisibility(View.VISIBLE);
            profileFor.setText("" + intent.getStringExtra("member_profile_for"));
            name.setText("" + intent.getStringExtra("member_name"));
            // gender is read only here and is later used by the date picker to set the minimum
            // age, so it is set only on the basic details page.
            gender = intent.getStringExtra("member_gender");
            dob = intent.getStringExtra("member_dob");
            // Height and weight are kept as option ids for saving, while the visible height text
            // comes from a separate extra.
            heightId = intent.getStringExtra("member_height");
            weightId = intent.getStringExtra("member_weight");
            height.setText("" + intent.getStringExtra("member_height_details"));
            // Weight text is derived from the id, e.g. "72" becomes "72 Kg", which works because
            // weight ids equal their kilogram values.
            weight.setText(weightId + " Kg");
            String maritalStatusText = intent.getStringExtra("member_marital_status");
            String noOfChildren = intent.getStringExtra("member_children");
            String childrenLivingWith = intent.getStringExtra("member_children_livingwith");
            maritalStatus.setText("" + maritalStatusText);
            numberOfChildren.setText("" + noOfChildren);
            // Exactly one radio is checked here, so save's "No"/"Yes" reading always reflects a
            // real choice.
            if (childrenLivingWith.equals("Yes")) {
                yesRadio.setChecked(true);
            } else {
                noRadio.setChecked(true);
            }
            // The dob extra is epoch milliseconds as text; loading it into calendar is what lets
            // the date picker open on the stored date and save resend it unchanged.
            calendar.setTimeInMillis(Long.parseLong(dob));
            // Config.calculateAge is given the birth date, and its first element is shown as the
            // age in years.
            String[] ageAndDate = Config.calculateAge(new Date(calendar.getTimeInMillis()));
            // Calendar months start at 0, hence the +1: a stored 5 March 1995 appears as "<age>
            // Years / 5-3-1995".
            dateOfBirth.setText(ageAndDate[0] + " Years / " + calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR));
            motherTongue.setText("" + intent.getStringExtra("member_mother_tongue"));
            physicalStatus.setText("" + intent.getStringExtra("member_physical_status"));
            bodyType.setText("" + intent.getStringExtra("member_body_type"));
            complexion.setText("" + intent.getStringExtra("member_complexion"));
            eatingHabits.setText("" + intent.getStringExtra("member_eating_habits"));
            drinkingHabits.setText("" + intent.getStringExtra("member_drinking_habits"));
            smokingHabits.setText("" + intent.getStringExtra("member_smoking_habits"));

            // The children row is hidden for "Select" or "Never Married" (any case); inside it,
            // the living-with row is hidden for "Select" or "No Children", so the two rows only
            // appear when they apply.
            if (maritalStatusText.equals("Select") || maritalStatusText.equalsIgnoreCase("Never Married")) {
                childrenLayout.setVisibility(View.GONE);
            } else {
                childrenLayout.setVisibility(View.VISIBLE);
                if (noOfChildren.equals("Select") || noOfChildren.equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (pageType.equals("religious_information")) {
            setTitle("Religious Information");
            religiousLayout.setVisibility(View.VISIBLE);
            // Fills the religious fields; the sub-caste text goes into both the free-text input
            // and the picker field, since the subcaste fetch decides which of the two ends up
            // visible.
            religion.setText("" + intent.getStringExtra("member_religion"));
            // casteId comes from the intent and is used both for the subcaste fetch below and as
            // the caste value on save.
            casteId = intent.getStringExtra("member_caste_id");
            caste.setText("" + intent.getStringExtra("member_caste"));
            subCasteEdit.setText("" + intent.getStringExtra("member_subcaste"));
            subCaste.setText("" + intent.getStringExtra("member_subcaste"));
            gothramEdit.setText("" + intent.getStringExtra("member_gothram"));
            star.setText("" + intent.getStringExtra("member_star"));
            raasi.setText("" + intent.getStringExtra("member_raasi"));
            zodiac.setText("" + intent.getStringExtra("member_zodiac"));
            dosham.setText("" + intent.getStringExtra("member_dosham"));
            // Dosham details are shown only for exactly "Yes"; any other value clears them so save
            // sends an empty details string.
            if (intent.getStringExtra("member_dosham").equals("Yes")) {
                doshamDetails.setVisibility(View.VISIBLE);
                String selectedDoshamDetails = intent.getStringExtra("member_dosham_details");
                doshamDetails.setText("" + selectedDoshamDetails);
                // Saved details use ", " between names, so each part is trimmed before comparing:
                // "Manglik, Rahu Dosh" checks the Manglik and Rahu Dosh items.
                String[] selectedDoshams = selectedDoshamDetails.split(",");
                for (int i = 0; i < doshamDetailsOptions.size(); i++) {
                    DialogCheckableOptionItem doshamDetailsItem = doshamDetailsOptions.get(i);
                    for (int j = 0; j < selectedDoshams.length; j++) {
                        if (selectedDoshams[j].trim().equals(doshamDetailsItem.getOption_subtitle().trim())) {
                            doshamDetailsItem.setOption_checked(true);
                        }
                    }
                }
            } else {
                doshamDetails.setText("");
            }

            // Fetching sub-castes now decides whether the picker or the free-text input is shown;
            // with no connection neither is changed here.
            if (connectionDetector.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_all_subcastes&caste_id=" + casteId;
                subCastesTask = new GetAllSubCastes_Async();
                subCastesTask.execute(url);
            }
        } else if (pageType.equals("professional_information")) {
            setTitle("Professional Information");
            professionalLayout.setVisibility(View.VISIBLE);
            // Fills the professional fields; the occupation check below then decides whether the
            // details and income rows apply.
            education.setText("" + intent.getStringExtra("member_education"));
            collegeInstitution.setText("" + intent.getStringExtra("member_college_institution"));
            educationalDetails.setText("" + intent.getStringExtra("member_education_details"));
            occupation.setText("" + intent.getStringExtra("member_occupation"));
            occupationDetails.setText("" + intent.getStringExtra("member_occupation_details"));
            employedIn.setText("" + intent.getStringExtra("member_employed_in"));
            annualIncome.setText("" + intent.getStringExtra("member_annual_income"));
            // For "not working" or "student" the details row is hidden and income forced to "0",
            // so save skips the employed-in and income checks and sends income as "0".
            if (intent.getStringExtra("member_occupation").toLowerCase().equals("not working") || intent.getStringExtra("member_occupation").toLowerCase().equals("student")) {
                occupationDetailsLayout.setVisibility(View.GONE);
                occupationDetails.setText("");
                annualIncome.setText("0");
            } else {
                occupationDetailsLayout.setVisibility(View.VISIBLE);
            }
        } else if (pageType.equals("location")) {
            setTitle("Location");
            locationLayout.setVisibility(View.VISIBLE);
            // Each id is prefixed with "" so a missing extra becomes "null" text rather than null,
            // which keeps the equality checks and URL encoding from receiving null.
            countryId = "" + intent.getStringExtra("member_country_id");
            stateId = "" + intent.getStringExtra("member_state_id");
            cityId = "" + intent.getStringExtra("member_city_id");
            citizenshipId = "" + intent.getStringExtra("member_citizenship_id");
            country.setText("" + intent.getStringExtra("member_country"));
            state.setText("" + intent.getStringExtra("member_state"));
            city.setText("" + intent.getStringExtra("member_city"));
            citizenship.setText("" + intent.getStringExtra("member_citizenship"));
            // Residential status is offered only when country and citizenship ids differ; with
            // equal ids it stays hidden and save does not require it.
            if (!(countryId + "").equalsIgnoreCase(citizenshipId + "")) {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            }
            residentialStatus.setText("" + intent.getStringExtra("member_residential_status"));

        } else if (pageType.equals("family_details")) {
            setTitle("Family Details");
            familyDetailsLayout.setVisibility(View.VISIBLE);
            // Fills the family fields; the count checks below decide whether the married-sibling
            // rows are shown.
            familyValues.setText("" + intent.getStringExtra("member_family_values"));
            familyType.setText("" + intent.getStringExtra("member_family_type"));
            familyStatus.setText("" + intent.getStringExtra("member_family_status"));
            fathersOccupation.setText("" + intent.getStringExtra("member_fathers_occupation"));
            mothersOccupation.setText("" + intent.getStringExtra("member_mothers_occupation"));
            String noofBrothers = intent.getStringExtra("member_brothers");
            brothersCount.setText("" + noofBrothers);
            brothersMarried.setText("" + intent.getStringExtra("member_brothers_married"));
            // The married row is shown only when the count is non-blank and is neither "0" nor
            // "none" in any case: "2" shows it, "None" hides it.
            if (!(noofBrothers.trim().length() > 0 && !noofBrothers.equalsIgnoreCase("0") && !noofBrothers.equalsIgnoreCase("none"))) {
                brothersMarriedLayout.setVisibility(View.GONE);
            } else {
                brothersMarriedLayout.setVisibility(View.VISIBLE);
            }
            String noofSisters = intent.getStringExtra("member_sisters");
            sistersCount.setText("" + noofSisters);
            sistersMarried.setText("" + intent.getStringExtra("member_sisters_married"));
            if (!(noofSisters.trim().length() > 0 && !noofSisters.equalsIgnoreCase("0") && !noofSisters.equalsIgnoreCase("none"))) {
                sistersMarriedLayout.setVisibility(View.GONE);
            } else {
                sistersMarriedLayout.setVisibility(View.VISIBLE);
            }
            ancestralOrigin.setText("" + intent.getStringExtra("member_ancestral_origin"));
            ancestralOriginDetails.setText("" + intent.getStringExtra("member_ancestral_origin_details"));
            // The details input is revealed only for "others" in any case; otherwise it stays
            // hidden and save does not require it.
            if (intent.getStringExtra("member_ancestral_origin").equalsIgnoreCase("others")) {
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            }
        } else if (pageType.equals("about_family")) {
            setTitle("About Family");
            // Only the family description is shown; save sends it as typed, with no length check.
            aboutFamilyLayout.setVisibility(View.VISIBLE);
            aboutFamily.setText("" + intent.getStringExtra("member_about_family"));
        }

        //Adding item click listener
        optionsList.setOnItemClickListener(this);

        //Adding click listeners to views
        profileFor.setOnClickListener(this);
        // Registering every field whatever the page is harmless because hidden sections cannot be
        // tapped; the done image belongs to the multi-choice dialog and the save button to all
        // pages.
        dateOfBirth.setOnClickListener(this);
        height.setOnClickListener(this);
        weight.setOnClickListener(this);
        maritalStatus.setOnClickListener(this);
        numberOfChildren.setOnClickListener(this);
        bodyType.setOnClickListener(this);
        complexion.setOnClickListener(this);
        physicalStatus.setOnClickListener(this);
        motherTongue.setOnClickListener(this);
        eatingHabits.setOnClickListener(this);
        drinkingHabits.setOnClickListener(this);
        smokingHabits.setOnClickListener(this);
        subCaste.setOnClickListener(this);
        star.setOnClickListener(this);
        raasi.setOnClickListener(this);
        zodiac.setOnClickListener(this);
        dosham.setOnClickListener(this);
        doshamDetails.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        education.setOnClickListener(this);
        occupation.setOnClickListener(this);
        employedIn.setOnClickListener(this);
        country.setOnClickListener(this);
        state.setOnClickListener(this);
        city.setOnClickListener(this);
        citizenship.setOnClickListener(this);
        residentialStatus.setOnClickListener(this);
        familyValues.setOnClickListener(this);
        familyType.setOnClickListener(this);
        familyStatus.setOnClickListener(this);
        fathersOccupation.setOnClickListener(this);
        mothersOccupation.setOnClickListener(this);
        brothersCount.setOnClickListener(this);
        brothersMarried.setOnClickListener(this);
        sistersCount.setOnClickListener(this);
        sistersMarried.setOnClickListener(this);
        ancestralOrigin.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Loads a banner ad into the layout's AdView with a default request.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the item from the adapter the list is showing, which may be the filtered one, so
        // positions stay correct while a search is active.
        DialogOptionItem selectedItem = ((DialogOptionAdapter) optionsList.getAdapter()).getItem(position);
        // Rows with an empty subtitle are headings and are ignored without closing the dialog; a
        // single-space subtitle is not empty and is accepted.
        if (selectedItem.getOption_subtitle().length() <= 0) {
            return;
        }

        //Show the selected option in the respective clicked text view
        ((TextView) clickedView).setText("" + selectedItem.getOption_subtitle());
        // The dialog is closed before the search box is cleared, and the cascade branches below
        // reopen it with the next list.
        optionsDialog.dismiss();


        //reset search edit text
        searchEdit.setText("");

        // Hides the soft keyboard opened by the search box once a choice is made.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hiding the keyboard
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);


        // The branches below run only for the field that opened the dialog and update the rows or
        // ids that depend on the new value.
        if (clickedView == maritalStatus) {
            //if marital status is "Never Married" then hide number of children layout else show number of children layout
            if (selectedItem.getOption_subtitle().equalsIgnoreCase("Never married")) {
                childrenLayout.setVisibility(View.GONE);
                childrenLivingWithLayout.setVisibility(View.GONE);
            } else {
                childrenLayout.setVisibility(View.VISIBLE);
                // When leaving "Never married", the living-with row follows the children field's
                // current text, so it stays hidden only while that text is exactly "No Children".
                if (numberOfChildren.getText().toString().equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (clickedView == numberOfChildren) {
            // Choosing "No Children" hides the living-with row; any other count, including the
            // blank "Select" row, shows it.
            if (selectedItem.getOption_subtitle().equals("No Children")) {
                childrenLivingWithLayout.setVisibility(View.GONE);
                numberOfChildren.setText("No Children");
            } else {
                childrenLivingWithLayout.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == height) {
            // Height and weight pickers store the chosen option's id, which is what save sends,
            // while the field shows the readable label.
            heightId = "" + selectedItem.getOption_id();
        } else if (clickedView == weight) {
            weightId = "" + selectedItem.getOption_id();
        } else if (clickedView == dosham) {
            // Any dosham answer other than "Yes" hides and clears the details so no stale details
            // are saved.
            if (!selectedItem.getOption_subtitle().equals("Yes")) {
                doshamDetails.setVisibility(View.GONE);
                doshamDetails.setText("");
            } else {
                doshamDetails.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == occupation) {
            // Mirrors the onCreate rule, and also clears employed-in so no old value is sent along
            // with the "0" income.
            if (selectedItem.getOption_subtitle().toLowerCase().equals("not working") || selectedItem.getOption_subtitle().toLowerCase().equals("student")) {
                occupationDetailsLayout.setVisibility(View.GONE);
                occupationDetails.setText("");
                annualIncome.setText("0");
                employedIn.setText("");
            } else {
                occupationDetailsLayout.setVisibility(View.VISIBLE);
            }

        } else if (clickedView == country) {
            // Picking a country invalidates the chosen state and city, so their ids and texts are
            // cleared and the dialog is reopened on the state list with clickedView moved to the
            // state field.
            countryId = selectedItem.getOption_id();
            stateId = "";
            cityId = "";
            // stateOptions is emptied first, so the emptiness check below always triggers a fresh
            // fetch for the new country.
            stateOptions.clear();
            optionAdapter = new DialogOptionAdapter(this, stateOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = state;
            optionsDialog.show();
            state.setText("");
            city.setText("");
            //state layout will be shown after state details are retrieved through async
            //call based on country id
            if (stateOptions.size() <= 0) {
                // Results arrive after the dialog is already open; the states task appends to
                // stateOptions and refreshes optionAdapter, which still wraps that list unless
                // another picker is opened before the reply.
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_states&country_id=" + countryId;
                    statesTask = new GetAllStates_Async();
                    statesTask.execute(url);
                }
            }
            // For India the citizenship and residential status texts are cleared; the id
            // comparison that follows sets the residential row's visibility last, so it overrides
            // the hide in this branch.
            if (!selectedItem.getOption_subtitle().trim().toLowerCase().equals("india")) {
                citizenshipLayout.setVisibility(View.VISIBLE);
            } else {
                citizenshipLayout.setVisibility(View.VISIBLE);
                residentialStatusLayout.setVisibility(View.GONE);
                citizenship.setText("");
                residentialStatus.setText("");
            }
            // Residential status applies only when the new country id differs from the stored
            // citizenship id.
            if (countryId.equals(citizenshipId)) {
                residentialStatusLayout.setVisibility(View.GONE);
            } else {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == state) {
            // Same cascade one level down: a new state clears the city and reopens the dialog on a
            // freshly fetched city list.
            stateId = selectedItem.getOption_id();
            cityId = "";
            cityOptions.clear();
            optionAdapter = new DialogOptionAdapter(this, cityOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = city;
            optionsDialog.show();
            city.setText("");
            //city layout will be shown after city details are retrieved through async
            //call based on state id
            if (cityOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_cities&state_id=" + stateId;
                    citiesTask = new GetAllCities_Async();
                    citiesTask.execute(url);
                }
            }

        } else if (clickedView == city) {
            // Only the id is recorded; the text was already written to the field above.
            cityId = selectedItem.getOption_id();
        } else if (clickedView == citizenship) {
            // A new citizenship reruns the same country-versus-citizenship comparison used for the
            // country pick.
            citizenshipId = selectedItem.getOption_id();
            if (countryId.equals(citizenshipId)) {
                residentialStatusLayout.setVisibility(View.GONE);
            } else {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            }

        } else if (clickedView == brothersCount) {
            // The blank "Select" row trims to empty and counts as no brothers, like "None", so the
            // married row is hidden and cleared.
            if (selectedItem.getOption_subtitle().trim().length() <= 0 || selectedItem.getOption_subtitle().equalsIgnoreCase("none")) {
                brothersMarriedLayout.setVisibility(View.GONE);
                brothersMarried.setText("");
            } else {
                brothersMarriedLayout.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == sistersCount) {
            if (selectedItem.getOption_subtitle().trim().length() <= 0 || selectedItem.getOption_subtitle().equalsIgnoreCase("none")) {
                sistersMarriedLayout.setVisibility(View.GONE);
                sistersMarried.setText("");
            } else {
                sistersMarriedLayout.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == ancestralOrigin) {
            // Only the exact subtitle "Others" keeps the free-text details; other states clear
            // them.
            if (!selectedItem.getOption_subtitle().equals("Others")) {
                ancestralOriginLayout.setVisibility(View.GONE);
                ancestralOriginDetails.setText("");
            } else {
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            }
        } else if (clickedView == caste) {
            // Choosing a caste stores its id, empties the sub-caste list and reopens the dialog on
            // it, so the sub-caste must be chosen again for the new caste.
            casteId = selectedItem.getOption_id();
            subCasteOptions.clear();
            optionAdapter = new DialogOptionAdapter(this, subCasteOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = subCaste;
            optionsDialog.show();
            subCaste.setText("");
            if (subCasteOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_subcastes&caste_id=" + casteId;
                    subCastesTask = new GetAllSubCastes_Async();
                    subCastesTask.execute(url);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each picker branch installs a new adapter over its option list, records the field as
        // clickedView and shows the shared dialog; the list contents themselves are never copied.
        if (view == dosham) {
            optionAdapter = new DialogOptionAdapter(this, doshamOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == profileFor) {
            optionAdapter = new DialogOptionAdapter(this, profileForOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == dateOfBirth) {

            // The listener writes the picked date back into the shared calendar, which save later
            // reads as the new dob.
            DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                    // Year, month and day are set separately on the same calendar, so the time of
                    // day from the stored dob is kept.
                    calendar.set(Calendar.YEAR, i);
                    calendar.set(Calendar.MONTH, i1);
                    calendar.set(Calendar.DAY_OF_MONTH, i2);

                    String[] ageAndDate = Config.calculateAge(new Date(calendar.getTimeInMillis()));
                    // The month from the picker is 0-based: choosing 5 March 1995 yields month 2
                    // and the text "<age> Years / 5-3-1995".
                    dateOfBirth.setText(ageAndDate[0] + " Years / " + i2 + "-" + (i1 + 1) + "-" + i);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


            // The latest date allowed is today minus 18 years for "Female" and minus 21 years
            // otherwise, e.g. on a day in 2024 the cut-off is the same day in 2006 or 2003.
            Calendar ageCal = Calendar.getInstance();
            if (gender.equals("Female")) {
                ageCal.set(Calendar.YEAR, ageCal.get(Calendar.YEAR) - 18);

            } else {
                ageCal.set(Calendar.YEAR, ageCal.get(Calendar.YEAR) - 21);
            }
            // Applied before showing so later dates cannot be chosen at all.
            dpd.getDatePicker().setMaxDate(ageCal.getTimeInMillis());
            dpd.show();
        } else if (view == height) {
            optionAdapter = new DialogOptionAdapter(this, heightOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == weight) {
            optionAdapter = new DialogOptionAdapter(this, weightOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == maritalStatus) {
            optionAdapter = new DialogOptionAdapter(this, maritalStatusOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == numberOfChildren) {
            optionAdapter = new DialogOptionAdapter(this, childrenOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == bodyType) {
            optionAdapter = new DialogOptionAdapter(this, bodyTypeOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == complexion) {
            optionAdapter = new DialogOptionAdapter(this, complexionOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == physicalStatus) {
            optionAdapter = new DialogOptionAdapter(this, physicalStatusOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == motherTongue) {
            optionAdapter = new DialogOptionAdapter(this, motherTongueOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == eatingHabits) {
            optionAdapter = new DialogOptionAdapter(this, eatingHabitsOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == drinkingHabits) {
            optionAdapter = new DialogOptionAdapter(this, drinkingHabitsOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == smokingHabits) {
            optionAdapter = new DialogOptionAdapter(this, smokingHabitsOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == star) {
            optionAdapter = new DialogOptionAdapter(this, starOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == raasi) {
            optionAdapter = new DialogOptionAdapter(this, raasiOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == zodiac) {
            optionAdapter = new DialogOptionAdapter(this, zodiacOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == doshamDetails) {
            // Reopening uses the same shared item list, so earlier check marks are still shown.
            checkableAdapter = new DialogCheckableOptionAdapter(this, doshamDetailsOptions);
            checkableOptionsList.setAdapter(checkableAdapter);
            checkableDialog.show();
        } else if (view == doneButton) {
            // Joins the checked subtitles with ", " and then drops the trailing two characters:
            // Manglik and Rahu Dosh checked gives "Manglik, Rahu Dosh, " and then "Manglik, Rahu
            // Dosh"; with nothing checked the result is empty.
            int selectedOptionsCount = 0;
            String selectedOptions = "";
            // Walks checkableAdapter, which always wraps the full list, so checks made while a
            // search filter was showing are still counted.
            for (int i = 0; i < checkableAdapter.getCount(); i++) {
                DialogCheckableOptionItem checkedOption = checkableAdapter.getItem(i);
                if (checkedOption.isOption_checked()) {
                    selectedOptions = selectedOptions + checkedOption.getOption_subtitle() + ", ";
                    selectedOptionsCount++;
                }
            }
            if (selectedOptionsCount > 0) {
                selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 2);
            }

            doshamDetails.setText("" + selectedOptions);
            checkableDialog.dismiss();
        } else if (view == education) {
            optionAdapter = new DialogOptionAdapter(this, educationOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == occupation) {
            optionAdapter = new DialogOptionAdapter(this, occupationOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == employedIn) {
            optionAdapter = new DialogOptionAdapter(this, employedInOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == country) {
            optionAdapter = new DialogOptionAdapter(this, countryOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
            // The country list is fetched only on first open; the dialog shows right away and
            // fills when the reply arrives, and without a connection it stays empty with a toast.
            if (countryOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countriesTask = new GetAllCountries_Async();
                    countriesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == state) {
            optionAdapter = new DialogOptionAdapter(this, stateOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
            // States depend on countryId, so the fetch uses whatever country is stored; a list
            // already loaded for a country is reused until a new country pick clears it.
            if (stateOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_states&country_id=" + countryId;
                    statesTask = new GetAllStates_Async();
                    statesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == city) {
            optionAdapter = new DialogOptionAdapter(this, cityOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
            // Cities depend on stateId; the list is cleared only when a new state is picked.
            if (cityOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_cities&state_id=" + stateId;
                    citiesTask = new GetAllCities_Async();
                    citiesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == citizenship) {
            // Citizenship offers the same country list and, like the country picker, fetches it if
            // still empty.
            optionAdapter = new DialogOptionAdapter(this, countryOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
            if (countryOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countriesTask = new GetAllCountries_Async();
                    countriesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == residentialStatus) {
            optionAdapter = new DialogOptionAdapter(this, residentialStatusOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == familyValues) {
            optionAdapter = new DialogOptionAdapter(this, familyValuesOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == familyType) {
            optionAdapter = new DialogOptionAdapter(this, familyTypeOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == familyStatus) {
            // The family status field uses the family class list.
            optionAdapter = new DialogOptionAdapter(this, familyClassOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == fathersOccupation) {
            optionAdapter = new DialogOptionAdapter(this, parentOccupationOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == mothersOccupation) {
            optionAdapter = new DialogOptionAdapter(this, parentOccupationOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == brothersCount) {
            optionAdapter = new DialogOptionAdapter(this, siblingCountOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == brothersMarried) {
            optionAdapter = new DialogOptionAdapter(this, marriedSiblingCountOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == sistersCount) {
            optionAdapter = new DialogOptionAdapter(this, siblingCountOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == sistersMarried) {
            optionAdapter = new DialogOptionAdapter(this, marriedSiblingCountOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == ancestralOrigin) {
            // Ancestral origin offers the Indian state list, whose "Others" entry reveals the
            // details input.
            optionAdapter = new DialogOptionAdapter(this, indianStateOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
        } else if (view == caste) {
            optionAdapter = new DialogOptionAdapter(this, casteOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();
            // Castes are requested with a fixed religion parameter; the sub-caste list is emptied
            // at the same time so it is refetched for whichever caste is picked.
            if (casteOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_castes&caste_religion=Hindu";
                    castesTask = new GetAllCastes_Async();
                    castesTask.execute(url);
                    subCasteOptions.clear();
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == subCaste) {
            optionAdapter = new DialogOptionAdapter(this, subCasteOptions);
            optionsList.setAdapter(optionAdapter);
            clickedView = view;
            optionsDialog.show();

            // Sub-castes are fetched for the stored casteId only when the list is empty.
            if (subCasteOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_subcastes&caste_id=" + casteId;
                    subCastesTask = new GetAllSubCastes_Async();
                    subCastesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == saveButton) {
            // Save checks the fields of the current section, stopping at the first failure with an
            // error on that field, then checks the connection and starts the update task with an
            // action-specific URL.
            String urlString = "";

            //A different url is to be accessed for each type of request based on page type
            if (pageType.equals("few_words_about")) {
                // A description that trims to empty gets its own message; anything shorter than 50
                // characters after trimming is then refused, e.g. 49 characters.
                String description = aboutYou.getText().toString();
                if (description.trim().length() <= 0) {
                    aboutYou.requestFocus();
                    aboutYou.setError("Enter about member");
                    return;
                } else {
                    aboutYou.setError(null);
                }

                if (description.trim().length() < 50) {
                    aboutYou.setError("Enter min 50 characters about member");
                    aboutYou.requestFocus();
                    return;
                } else {
                    aboutYou.setError(null);
                }

                // The connection is checked after validation so field errors show even when
                // offline.
                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }


                try {
                    // Free text is URL-encoded as UTF-8 so spaces and symbols survive the query
                    // string; the member id from DBHelper is appended as is.
                    urlString = Config.get_url + "action=update_member_about&" + "member_about=" + URLEncoder.encode(description, "utf-8") + "&member_id=" + dbHelper.getId();
                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            } else if (pageType.equals("basic_details")) {
                String profileFor_str = profileFor.getText().toString();
                String name_str = name.getText().toString();
                // The new dob is the calendar's epoch milliseconds, so an unchanged date resends
                // the loaded value and a picked date sends the new one.
                dob = calendar.getTimeInMillis() + "";

                String maritalStatus_str = maritalStatus.getText().toString();
                String children_str = numberOfChildren.getText().toString();
                // Only a checked "No" sends "No"; in every other state "Yes" is sent.
                String childrenLivingWith_str = noRadio.isChecked() ? "No" : "Yes";
                String bodyType_str = bodyType.getText().toString();
                String complexion_str = complexion.getText().toString();
                String physicalStatus_str = physicalStatus.getText().toString();
                String motherTongue_str = motherTongue.getText().toString();
                String eatingHabits_str = eatingHabits.getText().toString();
                String drinkingHabits_str = drinkingHabits.getText().toString();
                String smokingHabits_str = smokingHabits.getText().toString();

                // The name is the only required field here; the picker fields are sent with
                // whatever text they show.
                if (name_str.trim().length() <= 0) {
                    name.requestFocus();
                    name.setError("Enter name");
                    return;
                }

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Height and weight go as option ids, everything else as displayed text,
                    // including a single space where a "Select" row was chosen.
                    urlString = Config.get_url + "action=update_member_basic_details&" + "member_profile_for=" + URLEncoder.encode(profileFor_str, "utf-8")
                            + "&member_name=" + URLEncoder.encode(name_str, "utf-8")
                            + "&member_dob=" + URLEncoder.encode(dob, "utf-8")
                            + "&member_height=" + URLEncoder.encode(heightId, "utf-8")
                            + "&member_weight=" + URLEncoder.encode(weightId, "utf-8")
                            + "&member_marital_status=" + URLEncoder.encode(maritalStatus_str, "utf-8")
                            + "&member_children=" + URLEncoder.encode(children_str, "utf-8")
                            + "&member_children_livingwith=" + URLEncoder.encode(childrenLivingWith_str, "utf-8")
                            + "&member_body_type=" + URLEncoder.encode(bodyType_str, "utf-8")
                            + "&member_complexion=" + URLEncoder.encode(complexion_str, "utf-8")
                            + "&member_physical_status=" + URLEncoder.encode(physicalStatus_str, "utf-8")
                            + "&member_mother_tongue=" + URLEncoder.encode(motherTongue_str, "utf-8")
                            + "&member_eating_habits=" + URLEncoder.encode(eatingHabits_str, "utf-8")
                            + "&member_drinking_habits=" + URLEncoder.encode(drinkingHabits_str, "utf-8")
                            + "&member_smoking_habits=" + URLEncoder.encode(smokingHabits_str, "utf-8")
                            + "&member_id=" + dbHelper.getId();

                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            } else if (pageType.equals("religious_information")) {
                String religion_str = religion.getText().toString();
                String subCaste_str;
                // The sub-caste is read from whichever control the subcaste fetch left visible:
                // the free-text input when no list came back, otherwise the picker.
                if (subCasteEdit.getVisibility() == View.VISIBLE) {
                    subCaste_str = subCasteEdit.getText().toString();
                } else {
                    subCaste_str = subCaste.getText().toString();
                }
                String gothram_str = gothramEdit.getText().toString();
                String star_str = star.getText().toString();
                String raasi_str = raasi.getText().toString();
                String zodiac_str = zodiac.getText().toString();
                String dosham_str = dosham.getText().toString();
                String doshamDetails_str = doshamDetails.getText().toString();

                // The sub-caste is required only in free-text mode; a picker left blank is
                // accepted.
                if (subCasteEdit.getVisibility() == View.VISIBLE) {
                    if (subCaste_str.trim().length() <= 0) {
                        subCasteEdit.setError("Enter subcaste");
                        subCasteEdit.requestFocus();
                        return;
                    }
                }
                subCasteEdit.setError(null);

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // The caste is sent as casteId rather than the shown caste name.
                    urlString = Config.get_url + "action=update_member_religious_information&" + "member_religion=" + URLEncoder.encode(religion_str, "utf-8")
                            + "&member_caste=" + URLEncoder.encode(casteId, "utf-8")
                            + "&member_subcaste=" + URLEncoder.encode(subCaste_str, "utf-8")
                            + "&member_gothram=" + URLEncoder.encode(gothram_str, "utf-8")
                            + "&member_star=" + URLEncoder.encode(star_str, "utf-8")
                            + "&member_raasi=" + URLEncoder.encode(raasi_str, "utf-8")
                            + "&member_zodiac=" + URLEncoder.encode(zodiac_str, "utf-8")
                            + "&member_dosham=" + URLEncoder.encode(dosham_str, "utf-8")
                            + "&member_dosham_details=" + URLEncoder.encode(doshamDetails_str, "utf-8")
                            + "&member_id=" + dbHelper.getId();

                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (pageType.equals("professional_information")) {
                String education_str = education.getText().toString();
                String collegeInstitution_str = collegeInstitution.getText().toString();
                String educationDetails_str = educationalDetails.getText().toString();
                String occupation_str = occupation.getText().toString();
                String occupationDetails_str = occupationDetails.getText().toString();
                String employedIn_str = employedIn.getText().toString();
                String annualIncome_str = annualIncome.getText().toString();

                // Occupation is always required; employed-in and income are required only while
                // the details row is visible, so "Student" or "Not Working" skips both checks.
                if (occupation_str.trim().length() <= 0) {
                    occupation.setError("Select occupation");
                    occupation.requestFocus();
                    return;
                }
                occupation.setError(null);

                if (employedIn_str.trim().length() <= 0) {
                    if (occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                        employedIn.setError("Select member employed in");
                        employedIn.requestFocus();
                        return;
                    }
                }
                employedIn.setError(null);

                if (annualIncome_str.trim().length() <= 0) {
                    if (occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                        annualIncome.requestFocus();
                        annualIncome.setError("Enter annual income");
                        return;
                    }
                }
                annualIncome.setError(null);

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    urlString = Config.get_url + "action=update_member_professional_information&" + "member_education=" + URLEncoder.encode(education_str, "utf-8")
                            + "&member_college_institution=" + URLEncoder.encode(collegeInstitution_str, "utf-8")
                            + "&member_education_details=" + URLEncoder.encode(educationDetails_str, "utf-8")
                            + "&member_occupation=" + URLEncoder.encode(occupation_str, "utf-8")
                            + "&member_occupation_details=" + URLEncoder.encode(occupationDetails_str, "utf-8")
                            + "&member_employed_in=" + URLEncoder.encode(employedIn_str, "utf-8")
                            + "&member_annual_income=" + URLEncoder.encode(annualIncome_str, "utf-8")
                            + "&member_id=" + dbHelper.getId();

                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (pageType.equals("location")) {

                // Residential status is required only while its row is visible, which happens when
                // country and citizenship ids differ.
                String residentialStatus_str = residentialStatus.getText().toString();
                if (residentialStatusLayout.getVisibility() == View.VISIBLE) {
                    if (residentialStatus_str.trim().length() <= 0) {
                        residentialStatus.requestFocus();
                        residentialStatus.setError("Select residential status");
                        return;
                    }
                }

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Location is sent entirely as ids except residential status; ids cleared by a
                    // country or state change are sent empty.
                    urlString = Config.get_url + "action=update_member_location&" + "member_country=" + URLEncoder.encode(countryId, "utf-8")
                            + "&member_state=" + URLEncoder.encode(stateId, "utf-8")
                            + "&member_city=" + URLEncoder.encode(cityId, "utf-8")
                            + "&member_citizenship=" + URLEncoder.encode(citizenshipId, "utf-8")
                            + "&member_residential_status=" + URLEncoder.encode(residentialStatus_str, "utf-8")
                            + "&member_id=" + dbHelper.getId();

                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (pageType.equals("family_details")) {
                String familyValues_str = familyValues.getText().toString();
                String familyType_str = familyType.getText().toString();
                String familyStatus_str = familyStatus.getText().toString();
                String fathersOccupation_str = fathersOccupation.getText().toString();
                String mothersOccupation_str = mothersOccupation.getText().toString();
                String brothersCount_str = brothersCount.getText().toString();
                String brothersMarried_str = brothersMarried.getText().toString();
                String sistersCount_str = sistersCount.getText().toString();
                String sistersMarried_str = sistersMarried.getText().toString();
                String ancestralOrigin_str = ancestralOrigin.getText().toString();
                String ancestralOriginDetails_str = ancestralOriginDetails.getText().toString();

                // Ancestral origin is required, and when the details row is visible because
                // "Others" was chosen, the details text is required too.
                if (ancestralOrigin_str.trim().length() <= 0) {
                    ancestralOrigin.requestFocus();
                    ancestralOrigin.setError("Select ancestral origin");
                    return;
                } else if (ancestralOriginLayout.getVisibility() == View.VISIBLE) {
                    if (ancestralOriginDetails_str.trim().length() <= 0) {
                        ancestralOriginDetails.requestFocus();
                        ancestralOriginDetails.setError("Enter ancestral origin");
                        return;
                    }
                }

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    urlString = Config.get_url + "action=update_member_family_details&" + "member_family_values=" + URLEncoder.encode(familyValues_str, "utf-8")
                            + "&member_family_type=" + URLEncoder.encode(familyType_str, "utf-8")
                            + "&member_family_status=" + URLEncoder.encode(familyStatus_str, "utf-8")
                            + "&member_fathers_occupation=" + URLEncoder.encode(fathersOccupation_str, "utf-8")
                            + "&member_mothers_occupation=" + URLEncoder.encode(mothersOccupation_str, "utf-8")
                            + "&member_brothers=" + URLEncoder.encode(brothersCount_str, "utf-8")
                            + "&member_brothers_married=" + URLEncoder.encode(brothersMarried_str, "utf-8")
                            + "&member_sisters=" + URLEncoder.encode(sistersCount_str, "utf-8")
                            + "&member_sisters_married=" + URLEncoder.encode(sistersMarried_str, "utf-8")
                            + "&member_ancestral_origin=" + URLEncoder.encode(ancestralOrigin_str, "utf-8")
                            + "&member_ancestral_origin_details=" + URLEncoder.encode(ancestralOriginDetails_str, "utf-8")
                            + "&member_id=" + dbHelper.getId();

                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (pageType.equals("about_family")) {
                String aboutFamily_str = aboutFamily.getText().toString();

                if (!connectionDetector.isConnectingToInternet()) {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The family description is sent without any length or empty check.
                    urlString = Config.get_url + "action=update_member_about_family&" + "member_about_family=" + URLEncoder.encode(aboutFamily_str, "utf-8") + "&member_id=" + dbHelper.getId();
                    updateTask = new UpdateProfile_Async();
                    updateTask.execute(urlString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the country list in the background and, on the UI thread, appends each country's id
     * and name to countryOptions.
     */
    class GetAllCountries_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the raw reply, or null, is passed to onPostExecute.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Null or blank replies are ignored silently; the caller already showed the dialog,
            // which stays empty.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, extract data array
                    if (obj.getString("result").equals("true")) {
                        // Expects an object with "result" as the text "true" and a "data" array of
                        // objects holding "country_id" and "country_name"; a missing key throws
                        // JSONException, leaving the countries added before it in the list.
                        JSONArray dataArray = obj.getJSONArray("data");

                        //Iterate through data array objects and retrieve data to store them into data model objects
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);

                            String id = dataObj.getString("country_id");
                            String name = dataObj.getString("country_name");

                            // Rows are appended without clearing, which relies on callers fetching
                            // only while countryOptions is empty.
                            countryOptions.add(new DialogOptionItem(id, "", name));

                        }

                        // Refreshes whatever adapter is current, which is the country list adapter
                        // if the country or citizenship picker is still the last one opened.
                        optionAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the states for the country id in the URL and reveals the state row only when the
     * server reports success.
     */
    class GetAllStates_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, extract data array
                    if (obj.getString("result").equals("true")) {
                        // The state row is revealed as soon as the server reports success, even
                        // when the data array is empty.
                        stateLayout.setVisibility(View.VISIBLE);
                        JSONArray dataArray = obj.getJSONArray("data");

                        //Iterate through data array objects and retrieve data to store them into data model objects
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);

                            String id = dataObj.getString("state_id");
                            String name = dataObj.getString("state_name");

                            stateOptions.add(new DialogOptionItem(id, "", name));

                        }

                        // Refreshes the current adapter, normally the one the country cascade or
                        // state picker installed over stateOptions.
                        optionAdapter.notifyDataSetChanged();
                    } else {
                        // A non-"true" result clears both dependent lists and their texts and
                        // closes the dialog, so no stale state or city remains.
                        stateOptions.clear();
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        state.setText("");
                        city.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the cities for the state id in the URL, filling cityOptions and showing or hiding
     * the city row.
     */
    class GetAllCities_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, extract data array
                    if (obj.getString("result").equals("true")) {
                        // The city row is shown on success but hidden again below when the data
                        // array is empty, e.g. a state with zero cities leaves no city field.
                        cityLayout.setVisibility(View.VISIBLE);
                        JSONArray dataArray = obj.getJSONArray("data");

                        //Iterate through data array objects and retrieve data to store them into data model objects
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);

                            String id = dataObj.getString("city_id");
                            String name = dataObj.getString("city_name");

                            cityOptions.add(new DialogOptionItem(id, "", name));

                        }
                        optionAdapter.notifyDataSetChanged();
                        // Runs after the loop, so an empty reply still refreshes the adapter
                        // before the row is hidden.
                        if (dataArray.length() <= 0) {
                            cityLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-"true" reply empties the city list, closes the dialog and clears
                        // the city text.
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        city.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches castes for the fixed religion in the URL and rebuilds casteOptions from the reply.
     */
    class GetAllCastes_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, extract data array
                    if (obj.getString("result").equals("true")) {
                        JSONArray dataArray = obj.getJSONArray("data");
                        // Unlike the other fetches this list is cleared before filling, so a
                        // repeated fetch replaces the castes instead of duplicating them.
                        casteOptions.clear();
                        //Iterate through data array objects and retrieve data to store them into data model objects
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);

                            String id = dataObj.getString("caste_id");
                            String name = dataObj.getString("caste_name");

                            casteOptions.add(new DialogOptionItem(id, "", name));

                        }
                        optionAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches sub-castes for a caste and switches the religious section between picker mode and
     * free-text mode depending on the reply.
     */
    class GetAllSubCastes_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, extract data array
                    if (obj.getString("result").equals("true")) {
                        JSONArray dataArray = obj.getJSONArray("data");

                        //Iterate through data array objects and retrieve data to store them into data model objects
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);

                            String id = dataObj.getString("subcaste_id");
                            String name = dataObj.getString("subcaste_name");

                            subCasteOptions.add(new DialogOptionItem(id, "", name));

                        }

                        // Refreshes whichever adapter is current; on the religious page's first
                        // load no sub-caste picker is open, so this only matters when the dialog
                        // shows the sub-caste list.
                        optionAdapter.notifyDataSetChanged();

                        // A successful reply, even with an empty array, selects picker mode: the
                        // free-text input is hidden and save reads the picker field.
                        subCasteEdit.setVisibility(View.GONE);
                        subCaste.setVisibility(View.VISIBLE);
                    } else {
                        // Any other result selects free-text mode, closes the dialog and clears
                        // the picked text, and save then requires the typed sub-caste.
                        subCasteOptions.clear();
                        optionsDialog.dismiss();
                        subCaste.setText("");
                        subCasteEdit.setVisibility(View.VISIBLE);
                        subCaste.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //AsyncTask class to send parameters to script and get response string

    class UpdateProfile_Async extends AsyncTask<String, Void, String> {

        /**
         * Blocking progress dialog created for each save in onPreExecute and dismissed in
         * onPostExecute.
         */
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the request starts, so the user sees "Saving details"
            // until the reply is handled.
            progressDialog = new Dialog(EditProfileActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView txtView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            txtView.setText("Saving details");

            // Touching outside does nothing; cancelling the dialog, such as with the back key,
            // cancels the running task.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    // Cancels through the updateTask field, which holds the most recently started
                    // save.
                    updateTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is dismissed before the reply is parsed, so it closes whatever
            // the outcome.
            progressDialog.dismiss();

            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject obj = new JSONObject(s);

                    //if result is true, close the screen with an OK result
                    if (obj.getString("result").equals("true")) {
                        // On success the activity shows a toast, returns RESULT_OK with an empty
                        // intent and finishes; a reply whose result is not "true" leaves the
                        // screen open with no message.
                        Toast.makeText(EditProfileActivity.this, "Profile successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or blank reply is reported as a connection problem and the screen stays
                // open so the user can try again.
                Toast.makeText(EditProfileActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
