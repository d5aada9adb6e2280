/*
 * Runs a three-page member sign-up form and, once every page passes its checks, sends the
 * collected profile to the server in one registration request. A single step counter picks which
 * page layout is visible: the continue button validates page by page and advances the counter, and
 * back steps it down. Most choice fields open one shared search dialog whose adapter and target
 * view are swapped per field; onItemClick writes the picked option into that target and may chain
 * into a dependent pick (country to state to city, caste to sub-caste). Caste, sub-caste, country,
 * state and city lists are fetched on demand by AsyncTask subclasses. These tasks fill the shared
 * option lists and notify whichever adapter is current, and the chosen server ids are kept in
 * fields and sent in place of the display names.
 */
package com.pp.kumavatmatrimony;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.kumavatmatrimony.adapters.DialogCheckableOptionAdapter;
import com.pp.kumavatmatrimony.adapters.DialogOptionAdapter;
import com.pp.kumavatmatrimony.countrycodepicker.CountryCodePicker;
import com.pp.kumavatmatrimony.data_modules.DialogCheckableOptionItem;
import com.pp.kumavatmatrimony.data_modules.DialogOptionItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{


    /**
     * Held in a field so that the progress dialog's cancel listener in RegisterMember_Async can
     * cancel the registration that is running.
     */
    AsyncTask<String, Void, String> registerTask;
    /**
     * Every network task shares this one parser instance: GET for the lookup lists and POST for
     * the registration.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Fixed choice lists for the option dialog, filled once in onCreate. Each is handed to a fresh
     * DialogOptionAdapter whenever its field is tapped, and the same list objects are reused
     * across openings.
     */
    ArrayList profileForOptions = new ArrayList<>();

    ArrayList religionOptions = new ArrayList<>();
    ArrayList motherTongueOptions = new ArrayList<>();
    /**
     * Filled from the server, not in onCreate. An empty list is the signal to fetch again when its
     * field is opened. Sub-castes, states and cities are cleared whenever their parent choice
     * changes, so they are refetched for the new parent.
     */
    ArrayList casteOptions = new ArrayList<>();
    ArrayList subCasteOptions = new ArrayList<>();
    ArrayList doshaOptions = new ArrayList<>();

    /**
     * The country list backs both the country and the citizenship pickers, so one fetch fills
     * both.
     */
    ArrayList countryOptions = new ArrayList<>();
    ArrayList stateOptions = new ArrayList<>();
    ArrayList cityOptions = new ArrayList<>();

    /**
     * Each entry's id is the number of inches above 4 ft, from 0 for 4 ft up to 36 for 7 ft. For
     * example id 15 is 12 + 3, shown as 5 ft 3 in. That id, not the label, is what is sent as
     * member_height.
     */
    ArrayList heightOptions = new ArrayList<>();

    ArrayList educationOptions = new ArrayList<>();
    ArrayList occupationOptions = new ArrayList<>();
    ArrayList employedInOptions = new ArrayList<>();

    ArrayList ancestralOriginOptions = new ArrayList<>();


    /**
     * These lists back the adapters that the two search boxes switch to while a query is typed.
     * They are cleared and refilled on every keystroke.
     */
    ArrayList filteredOptions = new ArrayList<>();
    ArrayList filteredCheckableOptions = new ArrayList<>();
    /**
     * Current form page: 0 for basic info, 1 for background, 2 for the remaining details. Only
     * onClick and onBackPressed change it, and each change must be followed by updateProgress to
     * show the matching layout.
     */
    int step = 0;
    LinearLayout basicInfoLayout;
    LinearLayout backgroundInfoLayout;
    LinearLayout otherInfoLayout;

    LinearLayout childrenLayout;
    LinearLayout subCasteLayout;
    LinearLayout stateLayout;
    LinearLayout cityLayout;
    LinearLayout citizenshipLayout;
    LinearLayout residentialStatusLayout;
    LinearLayout educationDetailsLayout;
    LinearLayout occupationDetailsLayout;
    LinearLayout ancestralOriginLayout;

    LinearLayout childrenLivingWithLayout;
    /**
     * Holds the picked birth date and also seeds the date picker, so reopening it shows the last
     * choice. Because it starts from Calendar.getInstance(), its time of day is the moment the
     * activity was created. Its millisecond value is what is sent as member_dob.
     */
    Calendar birthDate = Calendar.getInstance();
    /**
     * casteId starts at "1" so that the sub-caste prefetch in onCreate has a caste to query before
     * any caste is picked. The ids below are set in onItemClick and sent in place of the visible
     * names.
     */
    String casteId="1";
    String countryId ="";
    String stateId="";
    String cityId="";
    String citizenshipId="";
    /**
     * Id of the chosen height option, kept in step with heightView by onItemClick. The same index
     * scheme as heightOptions applies.
     */
    String heightId="0";
    int timeoutMillis = 1000;

    Spinner maritalStatusSpinner;
    Spinner childrenSpinner;
    Spinner doshamSpinner;
    Spinner residentialStatusSpinner;
    Spinner physicalStatusSpinner;
    Spinner familyStatusSpinner;
    Spinner familyValuesSpinner;

    RadioButton maleRadio;
    RadioButton femaleRadio;
    RadioButton livingWithYesRadio;
    RadioButton livingWithNoRadio;
    RadioButton intercasteYesRadio;
    RadioButton intercasteNoRadio;
    RadioButton jointFamilyRadio;
    RadioButton nuclearFamilyRadio;

    TextView profileForView;
    TextView dateOfBirthView;
    TextView religionView;
    TextView motherTongueView;
    TextView casteView;
    TextView countryView;
    TextView stateView;
    TextView cityView;
    TextView citizenshipView;
    TextView heightView;
    TextView educationView;
    TextView occupationView;
    TextView employedInView;
    TextView ancestralOriginView;
    TextView subCasteView;
    TextView doshamView;
    TextView termsView;

    EditText nameField;
    EditText mobileField;
    EditText emailField;
    EditText passwordField;

    CheckBox termsCheckBox;

    EditText subCasteField;
    EditText educationDetailsField;
    EditText annualIncomeField;

    EditText ancestralOriginField;
    EditText aboutField;

    Button continueButton;
    /**
     * One reusable single-choice dialog serves every picker field. Its list adapter and targetView
     * are swapped each time a field opens it.
     */
    Dialog optionsDialog;
    /**
     * A separate dialog holds the multi-select dosham options. doneImage closes it after
     * collecting the checked entries.
     */
    Dialog checkableOptionsDialog;
    EditText optionSearch;
    EditText checkableOptionSearch;
    ListView optionsList;
    ListView checkableOptionsList;
    ImageView doneImage;
    CountryCodePicker countryCodePicker;
    /**
     * mainOptionAdapter is the full list for whichever field last opened the dialog. The fetch
     * tasks notify it when rows arrive, and the search box falls back to it when the query is
     * cleared.
     */
    DialogOptionAdapter mainOptionAdapter;
    DialogOptionAdapter filteredOptionAdapter;
    DialogCheckableOptionAdapter checkableOptionAdapter;
    DialogCheckableOptionAdapter filteredCheckableAdapter;
    /**
     * The view that the next choice in the options dialog is written into. It must be set before
     * optionsDialog is shown. onItemClick reassigns it when a choice leads straight into a
     * dependent picker.
     */
    View targetView;

    ConnectionDetector connectionDetector;
    /**
     * Each task is kept in a field so that its progress dialog's cancel listener can cancel it.
     * Starting a newer task of the same kind replaces the reference.
     */
    AsyncTask<String, Void, String> castesTask;
    AsyncTask<String, Void, String> subCastesTask;
    AsyncTask<String, Void, String> countriesTask;
    AsyncTask<String, Void, String> statesTask;
    AsyncTask<String, Void, String> citiesTask;

    boolean submitted = false;

    /**
     * Binds every view, builds both option dialogs and the fixed lists, and registers the
     * listeners. It then fills the email field from a device account and starts the sub-caste
     * prefetch. The view lookups must come first, because the dialog and listener setup below
     * dereference those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        basicInfoLayout = (LinearLayout) findViewById(R.id.llBasicInfo);
        backgroundInfoLayout = (LinearLayout) findViewById(R.id.llBackgroundInfo);
        otherInfoLayout = (LinearLayout) findViewById(R.id.llOtherInfo);

        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);

        profileForView = (TextView) findViewById(R.id.tvProfileFor);
        nameField = (EditText) findViewById(R.id.etName);
        maleRadio = (RadioButton) findViewById(R.id.rbMale);
        femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
        dateOfBirthView = (TextView) findViewById(R.id.tvDateofBirth);
        religionView = (TextView) findViewById(R.id.tvReligion);
        motherTongueView = (TextView) findViewById(R.id.tvMotherTongue);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.spCountryCode);
        mobileField = (EditText) findViewById(R.id.etMobileNumber);
        emailField = (EditText) findViewById(R.id.etEmail);
        passwordField = (EditText) findViewById(R.id.etPassword);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);
        termsView = (TextView)findViewById(R.id.tvTerms);

        maritalStatusSpinner = (Spinner) findViewById(R.id.spMaritalStatus);
        childrenSpinner = (Spinner) findViewById(R.id.spNumberofChildren);
        livingWithYesRadio = (RadioButton) findViewById(R.id.rbYes);
        livingWithNoRadio = (RadioButton) findViewById(R.id.rbNo);
        casteView = (TextView) findViewById(R.id.tvCaste);

        subCasteLayout = (LinearLayout) findViewById(R.id.llSubcaste);
        subCasteView = (TextView) findViewById(R.id.tvSubCaste);
        subCasteField = (EditText) findViewById(R.id.etSubcaste);
        doshamSpinner = (Spinner) findViewById(R.id.spDosham);
        doshamView = (TextView) findViewById(R.id.tvDosham);

        intercasteNoRadio = (RadioButton) findViewById(R.id.rbNo1);
        intercasteYesRadio = (RadioButton) findViewById(R.id.rbYes1);
        countryView = (TextView) findViewById(R.id.tvCountry);

        stateLayout = (LinearLayout) findViewById(R.id.llState);
        stateView = (TextView) findViewById(R.id.tvState);
        cityLayout = (LinearLayout) findViewById(R.id.llCity);
        cityView = (TextView) findViewById(R.id.tvCity);

        citizenshipLayout = (LinearLayout) findViewById(R.id.llCitizenship);
        citizenshipView = (TextView) findViewById(R.id.tvCitizenship);
        residentialStatusLayout = (LinearLayout) findViewById(R.id.llResidentialStatus);
        residentialStatusSpinner = (Spinner) findViewById(R.id.spResidentialStatus);
        heightView = (TextView) findViewById(R.id.tvHeight);

        physicalStatusSpinner = (Spinner) findViewById(R.id.spPhysicalStatus);
        educationView = (TextView) findViewById(R.id.tvEducation);
        educationDetailsLayout = (LinearLayout) findViewById(R.id.llEducationDetails);
        educationDetailsField = (EditText) findViewById(R.id.etEducationalDetails);

        occupationView = (TextView) findViewById(R.id.tvOccupation);
        occupationDetailsLayout = (LinearLayout) findViewById(R.id.llOccupationDetails);
        employedInView = (TextView) findViewById(R.id.tvEmployedIn);

        annualIncomeField = (EditText) findViewById(R.id.etAnnualIncome);
        familyStatusSpinner = (Spinner) findViewById(R.id.spFamilyStatus);
        jointFamilyRadio = (RadioButton) findViewById(R.id.rbJoint);
        nuclearFamilyRadio = (RadioButton) findViewById(R.id.rbNuclear);
        familyValuesSpinner = (Spinner) findViewById(R.id.spFamilyValues);

        ancestralOriginView = (TextView) findViewById(R.id.tvAncestralOrigin);
        ancestralOriginField = (EditText) findViewById(R.id.etAncestralOrigin);
        ancestralOriginLayout = (LinearLayout) findViewById(R.id.llAncestralOrigin);

        aboutField = (EditText) findViewById(R.id.etAboutYou);
        continueButton = (Button) findViewById(R.id.btnContinue);

        // The dialog is built once here. Its search box and list are looked up in the dialog's own
        // content view, not the activity's.
        optionsDialog = new Dialog(this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearch = (EditText) optionsDialog.findViewById(R.id.etOptionSearch);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lvOptions);
        // Both adapters start on profileForOptions and filteredOptions. onClick installs a new
        // mainOptionAdapter before every showing.
        mainOptionAdapter = new DialogOptionAdapter(this,profileForOptions);
        filteredOptionAdapter = new DialogOptionAdapter(this,filteredOptions);

        checkableOptionsDialog = new Dialog(this);
        checkableOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableOptionsDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableOptionSearch = (EditText) checkableOptionsDialog.findViewById(R.id.etOptionSearch);
        checkableOptionsList = (ListView) checkableOptionsDialog.findViewById(R.id.lvOptions);
        doneImage = (ImageView) checkableOptionsDialog.findViewById(R.id.ivDone);
        // The checkable dialog starts on the dosham list, the only multi-select list in this form.
        checkableOptionAdapter = new DialogCheckableOptionAdapter(this,doshaOptions);
        filteredCheckableAdapter = new DialogCheckableOptionAdapter(this,filteredCheckableOptions);

        optionsList.setAdapter(mainOptionAdapter);
        checkableOptionsList.setAdapter(checkableOptionAdapter);


        optionSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Filters by a case-insensitive substring of each row's subtitle, scanning
                // mainOptionAdapter, which holds the current field's full list. For example,
                // typing "tech" on the education list keeps "B.Tech", "M.Tech" and "Polytechnic".
                // Rows with a null subtitle are skipped. An empty query brings back the full
                // adapter instead of filtering.
                String q = charSequence.toString();
                ListView listView;
                DialogOptionAdapter adapter;
                if (q.length()>0){
                    filteredOptionAdapter.clear();
                    for (int t =0;t<mainOptionAdapter.getCount();t++){
                        DialogOptionItem dialogOptionItem = mainOptionAdapter.getItem(t);

                        if (dialogOptionItem.getOption_subtitle()!=null&&dialogOptionItem.getOption_subtitle().toLowerCase().contains(q.toLowerCase())){
                            filteredOptionAdapter.add(dialogOptionItem);
                        }
                    }
                    listView = optionsList;
                    adapter = filteredOptionAdapter;

                }else {
                    listView = optionsList;
                    adapter = mainOptionAdapter;
                }
                // The adapters are swapped rather than filtered in place, so the full list stays
                // intact and clearing the query restores every row. onItemClick reads the clicked
                // position against whichever adapter is set here.
                listView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkableOptionSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Filters the checkable list the same way. Each item passed to the filtered
                // adapter is one obtained from checkableOptionAdapter, and the full adapter comes
                // back when the query is emptied.
                String q = charSequence.toString();
                ListView listView;
                DialogCheckableOptionAdapter adapter;
                if (q.length()>0){
                    filteredCheckableAdapter.clear();
                    for (int t =0;t<checkableOptionAdapter.getCount();t++){
                        DialogCheckableOptionItem dialogCheckableOptionItem = checkableOptionAdapter.getItem(t);

                        if (dialogCheckableOptionItem.getOption_subtitle()!=null&&dialogCheckableOptionItem.getOption_subtitle().toLowerCase().contains(q.toLowerCase())){
                            filteredCheckableAdapter.add(dialogCheckableOptionItem);
                        }
                    }
                    listView = checkableOptionsList;
                    adapter = filteredCheckableAdapter;

                }else {
                    listView = checkableOptionsList;
                    adapter = checkableOptionAdapter;
                }
                listView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Of all the fixed lists, only the height list carries ids in the first argument. For the
        // others, only the displayed text is ever read after a pick.
        profileForOptions.add(new DialogOptionItem("","","Myself"));
        profileForOptions.add(new DialogOptionItem("","","Son"));
        profileForOptions.add(new DialogOptionItem("","","Daughter"));
        profileForOptions.add(new DialogOptionItem("","","Brother"));
        profileForOptions.add(new DialogOptionItem("","","Sister"));
        profileForOptions.add(new DialogOptionItem("","","Relative"));
        profileForOptions.add(new DialogOptionItem("","","Friend"));

        religionOptions.add(new DialogOptionItem("","","Hindu"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Shia"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Sunni"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Others"));
        religionOptions.add(new DialogOptionItem("","","Christian"));
        religionOptions.add(new DialogOptionItem("","","Sikh"));
        religionOptions.add(new DialogOptionItem("","","Jain - Digambar"));
        religionOptions.add(new DialogOptionItem("","","Jain - Shwetambar"));
        religionOptions.add(new DialogOptionItem("","","Jain - Others"));
        religionOptions.add(new DialogOptionItem("","","Parsi"));
        religionOptions.add(new DialogOptionItem("","","Buddhist"));
        religionOptions.add(new DialogOptionItem("","","Jewish"));
        religionOptions.add(new DialogOptionItem("","","Inter-Religion"));

        // This entry puts an upper-case label in the second argument and leaves the third empty,
        // unlike the pickable entries that follow. The education and occupation lists group their
        // entries the same way.
        motherTongueOptions.add(new DialogOptionItem("","FREQUENTLY SELECTED OPTIONS",""));
        motherTongueOptions.add(new DialogOptionItem("","","Bengali"));
        motherTongueOptions.add(new DialogOptionItem("","","Gujrati"));
        motherTongueOptions.add(new DialogOptionItem("","","Hindi"));
        motherTongueOptions.add(new DialogOptionItem("","","Kannada"));
        motherTongueOptions.add(new DialogOptionItem("","","Malayalam"));
        motherTongueOptions.add(new DialogOptionItem("","","Marathi"));
        motherTongueOptions.add(new DialogOptionItem("","","Marwari"));
        motherTongueOptions.add(new DialogOptionItem("","","Oriya"));
        motherTongueOptions.add(new DialogOptionItem("","","Punjabi"));
        motherTongueOptions.add(new DialogOptionItem("","","Sindhi"));
        motherTongueOptions.add(new DialogOptionItem("","","Tamil"));
        motherTongueOptions.add(new DialogOptionItem("","","Telugu"));
        motherTongueOptions.add(new DialogOptionItem("","","Urdu"));

        // Dosham entries start unchecked. The checked flag on each item is what doneImage reads to
        // build the summary text.
        doshaOptions.add(new DialogCheckableOptionItem("","","Manglik",false));
        doshaOptions.add(new DialogCheckableOptionItem("","","Sarp Dosh",false));
        doshaOptions.add(new DialogCheckableOptionItem("","","Kala Sarpa Dosh",false));
        doshaOptions.add(new DialogCheckableOptionItem("","","Rahu Dosh",false));
        doshaOptions.add(new DialogCheckableOptionItem("","","Kethu Dosh",false));
        doshaOptions.add(new DialogCheckableOptionItem("","","Kalathra Dosh",false));

        heightOptions.add(new DialogOptionItem("0","","4 ft"));
        heightOptions.add(new DialogOptionItem("1","","4 ft 1 in"));
        heightOptions.add(new DialogOptionItem("2","","4 ft 2 in"));
        heightOptions.add(new DialogOptionItem("3","","4 ft 3 in"));
        heightOptions.add(new DialogOptionItem("4","","4 ft 4 in"));
        heightOptions.add(new DialogOptionItem("5","","4 ft 5 in"));
        heightOptions.add(new DialogOptionItem("6","","4 ft 6 in"));
        heightOptions.add(new DialogOptionItem("7","","4 ft 7 in"));
        heightOptions.add(new DialogOptionItem("8","","4 ft 8 in"));
        heightOptions.add(new DialogOptionItem("9","","4 ft 9 in"));
        heightOptions.add(new DialogOptionItem("10","","4 ft 10 in"));
        heightOptions.add(new DialogOptionItem("11","","4 ft 11 in"));
        heightOptions.add(new DialogOptionItem("12","","5 ft"));
        heightOptions.add(new DialogOptionItem("13","","5 ft 1 in"));
        heightOptions.add(new DialogOptionItem("14","","5 ft 2 in"));
        heightOptions.add(new DialogOptionItem("15","","5 ft 3 in"));
        heightOptions.add(new DialogOptionItem("16","","5 ft 4 in"));
        heightOptions.add(new DialogOptionItem("17","","5 ft 5 in"));
        heightOptions.add(new DialogOptionItem("18","","5 ft 6 in"));
        heightOptions.add(new DialogOptionItem("19","","5 ft 7 in"));
        heightOptions.add(new DialogOptionItem("20","","5 ft 8 in"));
        heightOptions.add(new DialogOptionItem("21","","5 ft 9 in"));
        heightOptions.add(new DialogOptionItem("22","","5 ft 10 in"));
        heightOptions.add(new DialogOptionItem("23","","5 ft 11 in"));
        heightOptions.add(new DialogOptionItem("24","","6 ft"));
        heightOptions.add(new DialogOptionItem("25","","6 ft 1 in"));
        heightOptions.add(new DialogOptionItem("26","","6 ft 2 in"));
        heightOptions.add(new DialogOptionItem("27","","6 ft 3 in"));
        heightOptions.add(new DialogOptionItem("28","","6 ft 4 in"));
        heightOptions.add(new DialogOptionItem("29","","6 ft 5 in"));
        heightOptions.add(new DialogOptionItem("30","","6 ft 6 in"));
        heightOptions.add(new DialogOptionItem("31","","6 ft 7 in"));
        heightOptions.add(new DialogOptionItem("32","","6 ft 8 in"));
        heightOptions.add(new DialogOptionItem("33","","6 ft 9 in"));
        heightOptions.add(new DialogOptionItem("34","","6 ft 10 in"));
        heightOptions.add(new DialogOptionItem("35","","6 ft 11 in"));
        heightOptions.add(new DialogOptionItem("36","","7 ft"));

        // Any education label containing "other" in any case makes onItemClick reveal the
        // education details field. "Other Bachelor Degree in Management" and "Other in Diploma"
        // both do this.
        educationOptions.add(new DialogOptionItem("","BACHELORS - ENGINEERING / COMPUTERS / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","Aeronautical Engineering"));
        educationOptions.add(new DialogOptionItem("","","B.Arch"));
        educationOptions.add(new DialogOptionItem("","","BCA"));
        educationOptions.add(new DialogOptionItem("","","BE"));
        educationOptions.add(new DialogOptionItem("","","B.Plan"));
        educationOptions.add(new DialogOptionItem("","","B.Sc IT/ Computer Science"));
        educationOptions.add(new DialogOptionItem("","","B.Tech"));
        educationOptions.add(new DialogOptionItem("","","Other Bachelor Degree in Engineering / Computers"));
        educationOptions.add(new DialogOptionItem("","","B.S.(Engineering)"));

        educationOptions.add(new DialogOptionItem("","MASTERS - ENGINEERING / COMPUTERS / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","M.Arch"));
        educationOptions.add(new DialogOptionItem("","","MCA"));
        educationOptions.add(new DialogOptionItem("","","ME"));
        educationOptions.add(new DialogOptionItem("","","M.Sc. IT / Computer Science"));
        educationOptions.add(new DialogOptionItem("","","M.S.(Engg.)"));
        educationOptions.add(new DialogOptionItem("","","M.Tech"));
        educationOptions.add(new DialogOptionItem("","","BCA"));
        educationOptions.add(new DialogOptionItem("","","PGDCA"));
        educationOptions.add(new DialogOptionItem("","","Other Masters Degree in Engineering / Computers"));

        educationOptions.add(new DialogOptionItem("","BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","Aviation Degree"));
        educationOptions.add(new DialogOptionItem("","","B.A."));
        educationOptions.add(new DialogOptionItem("","","B.Com"));
        educationOptions.add(new DialogOptionItem("","","B.Ed"));
        educationOptions.add(new DialogOptionItem("","","BFA"));
        educationOptions.add(new DialogOptionItem("","","BFT"));
        educationOptions.add(new DialogOptionItem("","","BLIS"));
        educationOptions.add(new DialogOptionItem("","","B.M.M"));
        educationOptions.add(new DialogOptionItem("","","B.Sc"));
        educationOptions.add(new DialogOptionItem("","","B.S.W"));
        educationOptions.add(new DialogOptionItem("","","B.Phil"));
        educationOptions.add(new DialogOptionItem("","","Other Bachelor Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("","MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","M.A."));
        educationOptions.add(new DialogOptionItem("","","M.Com"));
        educationOptions.add(new DialogOptionItem("","","M.Ed"));
        educationOptions.add(new DialogOptionItem("","","MFA"));
        educationOptions.add(new DialogOptionItem("","","MFT"));
        educationOptions.add(new DialogOptionItem("","","MLIS"));
        educationOptions.add(new DialogOptionItem("","","M.Sc"));
        educationOptions.add(new DialogOptionItem("","","M.S.W"));
        educationOptions.add(new DialogOptionItem("","","M.Phil"));
        educationOptions.add(new DialogOptionItem("","","Other Master Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("","BACHELORS - MANAGEMENT / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","BBA"));
        educationOptions.add(new DialogOptionItem("","","BFM (Financial Management)"));
        educationOptions.add(new DialogOptionItem("","","BHM (Hotel Management)"));
        educationOptions.add(new DialogOptionItem("","","Other Bachelor Degree in Management"));

        educationOptions.add(new DialogOptionItem("","MASTERS - MANAGEMENT / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","MBA"));
        educationOptions.add(new DialogOptionItem("","","MFM (Financial Management"));
        educationOptions.add(new DialogOptionItem("","","MHRM (Human Resource Management)"));
        educationOptions.add(new DialogOptionItem("","","PGDM"));
        educationOptions.add(new DialogOptionItem("","","Other Master Degree in Management"));

        educationOptions.add(new DialogOptionItem("","BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","B.A.M.S"));
        educationOptions.add(new DialogOptionItem("","","BDS"));
        educationOptions.add(new DialogOptionItem("","","BHMS"));
        educationOptions.add(new DialogOptionItem("","","BPharm"));
        educationOptions.add(new DialogOptionItem("","","BPT"));
        educationOptions.add(new DialogOptionItem("","","BUMS"));
        educationOptions.add(new DialogOptionItem("","","BVSc"));
        educationOptions.add(new DialogOptionItem("","","MBBS"));
        educationOptions.add(new DialogOptionItem("","","B.Sc. Nursing"));
        educationOptions.add(new DialogOptionItem("","","Other Bachelor Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("","MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","MDS"));
        educationOptions.add(new DialogOptionItem("","","MD / MS (Medical)"));
        educationOptions.add(new DialogOptionItem("","","M.Pharm"));
        educationOptions.add(new DialogOptionItem("","","MPT"));
        educationOptions.add(new DialogOptionItem("","","MVSc"));
        educationOptions.add(new DialogOptionItem("","","Other Master Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("","BACHELORS - LEGAL / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","BGL"));
        educationOptions.add(new DialogOptionItem("","","B.L"));
        educationOptions.add(new DialogOptionItem("","","LL.B"));
        educationOptions.add(new DialogOptionItem("","","Other Bachelor Degree in Legal"));

        educationOptions.add(new DialogOptionItem("","MASTERS - LEGAL / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","LL.M"));
        educationOptions.add(new DialogOptionItem("","","M.L"));
        educationOptions.add(new DialogOptionItem("","","Other Master Degree in Legal"));

        educationOptions.add(new DialogOptionItem("","FINANCE - ICWAI / CA/ CS / CFA / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","CA"));
        educationOptions.add(new DialogOptionItem("","","CFA (Chartered Finance Analyst)"));
        educationOptions.add(new DialogOptionItem("","","CS"));
        educationOptions.add(new DialogOptionItem("","","ICWA"));
        educationOptions.add(new DialogOptionItem("","","Other Degree in Finance"));

        educationOptions.add(new DialogOptionItem("","SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","IAS"));
        educationOptions.add(new DialogOptionItem("","","IES"));
        educationOptions.add(new DialogOptionItem("","","IFS"));
        educationOptions.add(new DialogOptionItem("","","IRS"));
        educationOptions.add(new DialogOptionItem("","","IPS"));
        educationOptions.add(new DialogOptionItem("","","Other Degree in Service"));

        educationOptions.add(new DialogOptionItem("","PHD",""));
        educationOptions.add(new DialogOptionItem("","","Ph.D"));

        educationOptions.add(new DialogOptionItem("","DIPLOMA / OTHERS",""));
        educationOptions.add(new DialogOptionItem("","","Diploma"));
        educationOptions.add(new DialogOptionItem("","","Polytechnic"));
        educationOptions.add(new DialogOptionItem("","","Trade School"));
        educationOptions.add(new DialogOptionItem("","","Other in Diploma"));

        educationOptions.add(new DialogOptionItem("","HIGHER SECONDARY / SECONDARY",""));
        educationOptions.add(new DialogOptionItem("","","Higher Secondary School / High School"));

        // Of these entries, only "Student" and "Not Working" get special handling in onItemClick:
        // it hides the employment details and sets the income to 0.
        occupationOptions.add(new DialogOptionItem("","ADMIN",""));
        occupationOptions.add(new DialogOptionItem("","","Manager"));
        occupationOptions.add(new DialogOptionItem("","","Supervisor"));
        occupationOptions.add(new DialogOptionItem("","","Officer"));
        occupationOptions.add(new DialogOptionItem("","","Administrative Professional"));
        occupationOptions.add(new DialogOptionItem("","","Executive"));
        occupationOptions.add(new DialogOptionItem("","","Executive"));
        occupationOptions.add(new DialogOptionItem("","","Clerk"));
        occupationOptions.add(new DialogOptionItem("","","Human Resources Professional"));

        occupationOptions.add(new DialogOptionItem("","AGRICULTURE",""));
        occupationOptions.add(new DialogOptionItem("","","Agriculture & Farming Professional"));

        occupationOptions.add(new DialogOptionItem("","AIRLINE",""));
        occupationOptions.add(new DialogOptionItem("","","Pilot"));
        occupationOptions.add(new DialogOptionItem("","","Air Hostess"));
        occupationOptions.add(new DialogOptionItem("","","Airline Professional"));

        occupationOptions.add(new DialogOptionItem("","ARCHITECT & DESIGN",""));
        occupationOptions.add(new DialogOptionItem("","","Architect"));
        occupationOptions.add(new DialogOptionItem("","","Interior Designer"));

        occupationOptions.add(new DialogOptionItem("","BANKING & FINANCE",""));
        occupationOptions.add(new DialogOptionItem("","","Chartered Accountant"));
        occupationOptions.add(new DialogOptionItem("","","Company Secretary"));
        occupationOptions.add(new DialogOptionItem("","","Accounts/Finance Professional"));
        occupationOptions.add(new DialogOptionItem("","","Banking Service Professional"));
        occupationOptions.add(new DialogOptionItem("","","Auditor"));
        occupationOptions.add(new DialogOptionItem("","","Financial Accountant"));
        occupationOptions.add(new DialogOptionItem("","","Financial Analyst / Planning"));

        occupationOptions.add(new DialogOptionItem("","BEAUTY & FASHION",""));
        occupationOptions.add(new DialogOptionItem("","","Fashion Designer"));
        occupationOptions.add(new DialogOptionItem("","","Beautician"));

        occupationOptions.add(new DialogOptionItem("","CIVIL SERVICES",""));
        occupationOptions.add(new DialogOptionItem("","","Civil Services (IAS/IPS/IRS/IES/IFS)"));

        occupationOptions.add(new DialogOptionItem("","DEFENCE",""));
        occupationOptions.add(new DialogOptionItem("","","Army"));
        occupationOptions.add(new DialogOptionItem("","","Navy"));
        occupationOptions.add(new DialogOptionItem("","","Airforce"));

        occupationOptions.add(new DialogOptionItem("","EDUCATION",""));
        occupationOptions.add(new DialogOptionItem("","","Professor / Lecturer"));
        occupationOptions.add(new DialogOptionItem("","","Teaching / Academician"));
        occupationOptions.add(new DialogOptionItem("","","Education Professional"));

        occupationOptions.add(new DialogOptionItem("","HOSPITALITY",""));
        occupationOptions.add(new DialogOptionItem("","","Hotel / Hospitality Professional"));

        occupationOptions.add(new DialogOptionItem("","IT & ENGINEERING",""));
        occupationOptions.add(new DialogOptionItem("","","Software Professional"));
        occupationOptions.add(new DialogOptionItem("","","Hardware Professional"));
        occupationOptions.add(new DialogOptionItem("","","Engineer - Non IT"));
        occupationOptions.add(new DialogOptionItem("","","Designer"));

        occupationOptions.add(new DialogOptionItem("","LEGAL",""));
        occupationOptions.add(new DialogOptionItem("","","Lawyer & Legal Professional"));

        occupationOptions.add(new DialogOptionItem("","LAW ENFORCEMENT",""));
        occupationOptions.add(new DialogOptionItem("","","Law Enforcement Officer"));

        occupationOptions.add(new DialogOptionItem("","MEDICAL",""));
        occupationOptions.add(new DialogOptionItem("","","Doctor"));
        occupationOptions.add(new DialogOptionItem("","","Health Care Professional"));
        occupationOptions.add(new DialogOptionItem("","","Paramedical Professional"));
        occupationOptions.add(new DialogOptionItem("","","Nurse"));

        occupationOptions.add(new DialogOptionItem("","MEDIA & ENTERTAINMENT",""));
        occupationOptions.add(new DialogOptionItem("","","Journalist"));
        occupationOptions.add(new DialogOptionItem("","","Media Professional"));
        occupationOptions.add(new DialogOptionItem("","","Entertainment Professional"));
        occupationOptions.add(new DialogOptionItem("","","Advertising / PR Professional"));
        occupationOptions.add(new DialogOptionItem("","","Designer"));

        occupationOptions.add(new DialogOptionItem("","MERCHANT NAVY",""));
        occupationOptions.add(new DialogOptionItem("","","Mariner / Merchant Navy"));

        occupationOptions.add(new DialogOptionItem("","SCIENTIST",""));
        occupationOptions.add(new DialogOptionItem("","","Scientist / Researcher"));

        occupationOptions.add(new DialogOptionItem("","TOP MANAGEMENT",""));
        occupationOptions.add(new DialogOptionItem("","","CXO / President, Director, Chairman"));
        occupationOptions.add(new DialogOptionItem("","","Business Analyst"));

        occupationOptions.add(new DialogOptionItem("","OTHERS",""));
        occupationOptions.add(new DialogOptionItem("","","Consultant"));
        occupationOptions.add(new DialogOptionItem("","","Customer Care Professional"));
        occupationOptions.add(new DialogOptionItem("","","Social Worker"));
        occupationOptions.add(new DialogOptionItem("","","Sportsman"));
        occupationOptions.add(new DialogOptionItem("","","Technician"));
        occupationOptions.add(new DialogOptionItem("","","Arts & Craftsman"));
        occupationOptions.add(new DialogOptionItem("","","Student"));
        occupationOptions.add(new DialogOptionItem("","","Librarian"));
        occupationOptions.add(new DialogOptionItem("","","Business Owner / Entrepreneur"));
        occupationOptions.add(new DialogOptionItem("","","Not Working"));

        employedInOptions.add(new DialogOptionItem("","","Government"));
        employedInOptions.add(new DialogOptionItem("","","Defense"));
        employedInOptions.add(new DialogOptionItem("","","Private"));
        employedInOptions.add(new DialogOptionItem("","","Business"));
        employedInOptions.add(new DialogOptionItem("","","Self Employed"));

        // Picking "Others" reveals a free-text field, and on submit its content is used in place
        // of this label.
        ancestralOriginOptions.add(new DialogOptionItem("","","Bihar"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Chhatisgarh"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Delhi/NCR"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Haryana"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Himachal Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Jammu &amp; Kashmir"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Jharkhand"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Madhya Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Punjab"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Rajasthan"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Uttar Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Uttarakhand"));
        ancestralOriginOptions.add(new DialogOptionItem("","","Others"));

        // Pre-fills the email field with a device account name that matches the email pattern. The
        // loop keeps overwriting, so when several accounts match the last one listed wins. With no
        // match the field stays empty.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        String possibleEmail = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
              possibleEmail = account.name;
            }
        }

        emailField.setText(possibleEmail);
        SpannableString ss = new SpannableString("By proceeding you agree to the Terms & Conditions and Privacy Policy");
        // Both links open WebViewActivity and pass the page title and address as extras.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SignUpActivity.this,WebViewActivity.class);
                intent.putExtra("title","Terms & Conditions");
                intent.putExtra("url", "https://developer.example/vadhuvarparichay/termsandconditions.php");
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SignUpActivity.this,WebViewActivity.class);
                intent.putExtra("title","Privacy Policy");
                intent.putExtra("url", "https://www.developer.example/vadhuvarparichay/privacypolicy.php");
                startActivity(intent);
            }
        };

        // The spans are character offsets into this exact sentence: 31 to 49 covers "Terms &
        // Conditions" and 54 to 68 covers "Privacy Policy", which ends the 68-character text.
        // Rewording the sentence without moving the offsets would put the links on the wrong
        // words.
        ss.setSpan(clickableSpan1, 31, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 54, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsView.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it the text would
        // render but ignore clicks.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        // The activity itself handles both row taps and field taps. onClick tells the fields apart
        // by comparing view references.
        optionsList.setOnItemClickListener(this);

        profileForView.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        dateOfBirthView.setOnClickListener(this);
        motherTongueView.setOnClickListener(this);
        subCasteView.setOnClickListener(this);
        doshamView.setOnClickListener(this);
        doneImage.setOnClickListener(this);

        countryView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        citizenshipView.setOnClickListener(this);

        heightView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        employedInView.setOnClickListener(this);

        ancestralOriginView.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 hide the children block, and any later position shows it. The
                // continue checks use the same threshold (position above 1) to decide whether the
                // children answers are required.
                if (i==0||i==1){
                    childrenLayout.setVisibility(View.GONE);
                }else {
                    childrenLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        childrenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The same rule applies one level down: the living-with question appears only when
                // the children position is 2 or higher.
                if (i==0||i==1){
                    childrenLivingWithLayout.setVisibility(View.GONE);
                }else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        doshamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only dosham position 1 shows the details picker, and the continue checks require
                // details only for that position.
                if (i==1){
                    doshamView.setVisibility(View.VISIBLE);
                }else{
                    doshamView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        connectionDetector = new ConnectionDetector(this);
        // Prefetches sub-castes for the default casteId so the picker has rows before any caste is
        // chosen. The list was just created empty, so this check always passes in onCreate.
        if (subCasteOptions.size()<=0){
            if (connectionDetector.isConnectingToInternet()){
                String subcasteURL = Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                subCastesTask = new GetAllSubCastes_Async();
                subCastesTask.execute(subcasteURL);
            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * On pages 1 and 2, back returns to the previous page; only on page 0 does it leave the
     * activity. The values already entered stay in their views.
     */
    @Override
    public void onBackPressed() {

        if (step>0){
            step--;
            updateProgress();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Central click handler. Fields with fixed lists only choose an adapter and fall through to
     * the shared tail, which installs it and opens the dialog. Fields with special handling (date,
     * server lists, dosham, continue) do their own work and return early. An unknown view also
     * returns before the tail, which would otherwise dereference a null adapter.
     */
    @Override
    public void onClick(View view) {
        DialogOptionAdapter adapter=null;
        if (view==profileForView){
            adapter = new DialogOptionAdapter(this,profileForOptions);
        } else if (view==maleRadio||view==femaleRadio){
            // Gender changes the latest birth date allowed, so any previously chosen date is
            // cleared and must be picked again.
            dateOfBirthView.setText("");
            return;
        }
        else if (view==dateOfBirthView){
            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The shown age is the plain difference of calendar years between now and the
                    // chosen year. monthOfYear is zero-based, hence the + 1 in the displayed date.
                    // The picked day is also stored into birthDate for submission.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                    birthDate.set(Calendar.YEAR,year);
                    birthDate.set(Calendar.MONTH,monthOfYear);
                    birthDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                    dateOfBirthView.setText((currentYear-year)+" Years / "+dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
                }
            };
            // The picker opens on the stored birth date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,datePickerListener,birthDate.get(Calendar.YEAR),birthDate.get(Calendar.MONTH),birthDate.get(Calendar.DAY_OF_MONTH));
            Calendar calendar = Calendar.getInstance();

            // The latest selectable date is today minus 18 years when female is checked, and minus
            // 21 otherwise, including when no gender is chosen. This gender dependence is why a
            // gender click clears the date.
            calendar.set(Calendar.YEAR,femaleRadio.isChecked()?calendar.get(Calendar.YEAR)-18:calendar.get(Calendar.YEAR)-21);

            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.show();
            return;
        }
        else if (view==religionView){
            adapter = new DialogOptionAdapter(this,religionOptions);
        }
        else if (view==motherTongueView){
            adapter = new DialogOptionAdapter(this,motherTongueOptions);
        }
        else if (view==casteView){
            // Server-backed lists open the dialog at once and fetch only when their list is empty.
            // The fetch task later notifies mainOptionAdapter, which is this adapter, so rows
            // appear in the already open dialog. The caste query is fixed to the "Hindu" religion,
            // and sub-castes are cleared so they are refetched afterwards.
            adapter = new DialogOptionAdapter(this,casteOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (casteOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String castesURL = Config.get_url+"action=get_all_castes&caste_religion="+"Hindu";
                    castesTask = new GetAllCastes_Async();
                    castesTask.execute(castesURL);

                    subCasteOptions.clear();
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if (view==subCasteView){
            // Fetches sub-castes for the current casteId when none are held.
            adapter = new DialogOptionAdapter(this,subCasteOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (subCasteOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String subcasteURL = Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                    subCastesTask = new GetAllSubCastes_Async();
                    subCastesTask.execute(subcasteURL);
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if (view==doshamView){
            // A new checkable adapter is built over doshaOptions on each opening. The checked flag
            // is read from the option items themselves, so ticks made in earlier openings still
            // count in doneImage.
            checkableOptionAdapter = new DialogCheckableOptionAdapter(this,doshaOptions);
            checkableOptionsList.setAdapter(checkableOptionAdapter);
            checkableOptionsDialog.show();
            return;
        }
        else if (view==doneImage){
            // Joins the subtitles of the checked items with ", " and trims the last separator. For
            // example, Manglik and Rahu Dosh checked gives "Manglik, Rahu Dosh", and nothing
            // checked gives an empty string. It scans checkableOptionAdapter, the unfiltered list,
            // whatever the search box holds.
            String selectedOptions = "";
            int selectedCount = 0;
            for (int t = 0;t<checkableOptionAdapter.getCount();t++){
                DialogCheckableOptionItem item = checkableOptionAdapter.getItem(t);
                if (item.isOption_checked()){
                    selectedOptions+=item.getOption_subtitle()+", ";
                    selectedCount++;
                }
            }

            // The guard stops substring from cutting two characters off an empty string, which
            // would throw.
            if (selectedCount>0){
                selectedOptions = selectedOptions.substring(0,selectedOptions.length()-2);
            }
            doshamView.setText(selectedOptions+"");

            checkableOptionsDialog.dismiss();
            return;
        }
        else if (view==countryView){
            // Countries are fetched once and reused by the citizenship picker.
            adapter = new DialogOptionAdapter(this,countryOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (countryOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String countriesUrl = Config.get_url+"action=get_all_countries";
                    countriesTask = new GetAllCountries_Async();
                    countriesTask.execute(countriesUrl);
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if (view==stateView){
            // States are requested for the current countryId, and cities below for the current
            // stateId.
            adapter = new DialogOptionAdapter(this,stateOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (stateOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String statesUrl = Config.get_url+"action=get_all_states&country_id="+countryId;
                    statesTask = new GetAllStates_Async();
                    statesTask.execute(statesUrl);
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if (view==cityView){
            adapter = new DialogOptionAdapter(this,cityOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (cityOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String urlCities = Config.get_url+"action=get_all_cities&state_id="+stateId;
                    citiesTask = new GetAllCities_Async();
                    citiesTask.execute(urlCities);
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }

            return;
        }
        else if (view==citizenshipView){
            // Citizenship reuses the country list and its fetch. A pick stores citizenshipId and
            // reveals the residential status question.
            adapter = new DialogOptionAdapter(this,countryOptions);
            mainOptionAdapter = adapter;
            optionsList.setAdapter(mainOptionAdapter);
            targetView = view;
            optionsDialog.show();
            if (countryOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String countriesUrl = Config.get_url+"action=get_all_countries";
                    countriesTask = new GetAllCountries_Async();
                    countriesTask.execute(countriesUrl);
                }else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        else if (view==heightView){
            adapter = new DialogOptionAdapter(this,heightOptions);
        }
        else if (view==educationView){
            adapter = new DialogOptionAdapter(this,educationOptions);
        }
        else if (view==occupationView){
            adapter = new DialogOptionAdapter(this,occupationOptions);
        }
        else if (view==employedInView){
            adapter = new DialogOptionAdapter(this,employedInOptions);
        }
        else if (view==ancestralOriginView){
            adapter = new DialogOptionAdapter(this,ancestralOriginOptions);
        }
        else if (view==continueButton){
            // Collects the page 0 values first. The checks below run in page order and stop at the
            // first failure, which is marked on its view and given focus. Page 0 checks run on
            // every press, page 1 checks from page 1 onwards, and the request is built only on
            // page 2.
            String profileFor = profileForView.getText().toString();
            String name = nameField.getText().toString();
            // Gender falls back to "Female" when neither radio is checked, but the gender check
            // below returns before that value can be used.
            String gender;
            if (maleRadio.isChecked()){
                gender = "Male";
            }else {
                gender = "Female";
            }
            String dob = dateOfBirthView.getText().toString();
            String religion = religionView.getText().toString();
            String motherTongue = motherTongueView.getText().toString();
            String countryCode = countryCodePicker.getSelectedCountryCode();
            String mobile = mobileField.getText().toString();
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();


            if (profileFor.trim().length()<=0){
                profileForView.setError("Select profile for");
                profileForView.requestFocus();
                return;
            }else {
                profileForView.setError(null);
            }
            if (name.trim().length()<=0){
                nameField.setError("Enter name");
                nameField.requestFocus();
                return;
            }else{
                nameField.setError(null);
            }
            // Both radios receive the error and a focus request in turn; the later request decides
            // where focus lands.
            if (!maleRadio.isChecked()&&!femaleRadio.isChecked()){
                maleRadio.setError("Select gender");
                maleRadio.requestFocus();

                femaleRadio.setError("Select gender");
                femaleRadio.requestFocus();

                return;
            }else{
                maleRadio.setError(null);
                femaleRadio.setError(null);
            }
            if (dob.trim().length()<=0){
                dateOfBirthView.setError("Select date of birth");
                dateOfBirthView.requestFocus();
                return;
            }else{
                dateOfBirthView.setError(null);
            }
            // Once the display text is known to be non-empty, dob is replaced by the stored birth
            // date in epoch milliseconds, which is the form sent to the server.
            dob = birthDate.getTimeInMillis()+"" ;
            if (religion.trim().length()<=0){
                religionView.setError("Select religion");
                religionView.requestFocus();
                return;
            }else{
                religionView.setError(null);
            }
            if (motherTongue.trim().length()<=0){
                motherTongueView.setError("Select mother tongue");
                motherTongueView.requestFocus();
                return;
            }else{
                motherTongueView.setError(null);
            }

            if (mobile.trim().length()<=0){
                mobileField.setError("Enter mobile number");
                mobileField.requestFocus();
                return;
            }else{
                mobileField.setError(null);
            }

            // Parses the number against the region of the picked country code and formats it as
            // E.164. If parsing throws, formattedMobile stays empty and fails the well-formed test
            // below, so an unparseable number is rejected like a malformed one. The raw text, not
            // the formatted one, is what gets sent, with the country code in its own parameter.
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this);
            String formattedMobile = "";

            try {
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(mobile+"", countryCodePicker.getSelectedCountryNameCode()+"");
                formattedMobile = phoneNumberUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.E164);

            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            Log.e("new_no","new no"+formattedMobile);
            if (!PhoneNumberUtils.isWellFormedSmsAddress(formattedMobile+"")){
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            }else if (mobile.trim().length()<5){
                mobileField.setError("Enter valid mobile number");
                mobileField.requestFocus();
                return;
            }
            if (email.trim().length()<=0){
                emailField.setError("Enter email address");
                emailField.requestFocus();
                return;
            }else{
                emailField.setError(null);
            }
            // Only requires that an "@" and a "." appear somewhere in the text; their order and
            // position are not examined.
            if (!email.contains("@")||!email.contains(".")){
                emailField.setError("Incorrect email");
                emailField.requestFocus();
                return;
            }else{
                emailField.setError(null);
            }

            if (password.trim().length()<=0){
                passwordField.setError("Enter password");
                passwordField.requestFocus();
                return;
            }else{
                passwordField.setError(null);
            }
            // Length is counted after trimming. For example, "  abcd " is seven characters long
            // but trims to four, so it fails the five-character minimum.
            if (password.trim().length()<5){
                passwordField.setError("Enter min 5 characters");
                passwordField.requestFocus();
                return;
            }else{
                passwordField.setError(null);
            }

            if (!termsCheckBox.isChecked()){
                termsCheckBox.setError("Agree to Terms and Conditions to proceed");
                termsCheckBox.requestFocus();
                return;
            }else{
                termsCheckBox.setError(null);
            }
            // Page 0 passed: advance to page 1 without sending anything.
            if (step==0){
                step++;
                updateProgress();
                return;
            }
            // getSelectedItem is cast to String, so these spinners must hold string entries or
            // this line throws ClassCastException.
            String maritalStatus = (String) maritalStatusSpinner.getSelectedItem();
            String children = (String) childrenSpinner.getSelectedItem();
            String childrenLivingWith = "Yes";
            if(livingWithNoRadio.isChecked()){
                childrenLivingWith = "No";
            }
            String caste = casteView.getText().toString();
            String subcaste = "";
            // Whichever sub-caste control GetAllSubCastes_Async left visible decides the source:
            // the typed text when the server had no list, otherwise the picked label.
            if (subCasteField.getVisibility()==View.VISIBLE){
                subcaste = subCasteField.getText().toString();
            }else {
                subcaste = subCasteView.getText().toString();
            }
            String dosham = (String) doshamSpinner.getSelectedItem();
            String doshamDetails = doshamView.getText().toString();

            String interCaste = "Yes";
            if (intercasteNoRadio.isChecked()){
                interCaste = "No";
            }

            String country = countryView.getText().toString();
            String state = stateView.getText().toString();
            String city = cityView.getText().toString();
            String citizenship = citizenshipView.getText().toString();
            String residentialStatus = (String) residentialStatusSpinner.getSelectedItem();



            // Position 0 is treated as the unselected prompt for every spinner checked here. The
            // error goes on the spinner's selected row, cast to TextView, since Spinner has no
            // setError of its own.
            if (maritalStatusSpinner.getSelectedItemPosition()==0){
                maritalStatusSpinner.requestFocus();
                TextView errorText = (TextView)maritalStatusSpinner.getSelectedView();
                errorText.setError("Select marital status");
                return;
            }

            // The children count is required only when marital status is past position 1, matching
            // the visibility rule set in onCreate.
            if (childrenSpinner.getSelectedItemPosition()==0&&maritalStatusSpinner.getSelectedItemPosition()>1){
                childrenSpinner.requestFocus();
                TextView errorText = (TextView)childrenSpinner.getSelectedView();
                errorText.setError("Select number of children");
                return;
            }

            // The living-with answer is needed only when both marital status and children are past
            // position 1, which is when that question is on screen.
            if (!livingWithNoRadio.isChecked()&&!livingWithYesRadio.isChecked()&&childrenSpinner.getSelectedItemPosition()>1&&maritalStatusSpinner.getSelectedItemPosition()>1){
                livingWithNoRadio.requestFocus();
                Toast.makeText(this, "Select Yes/No", Toast.LENGTH_SHORT).show();
                return;
            }



            if (caste.trim().length()<=0){
                casteView.setError("Select caste");
                casteView.requestFocus();
                return;
            }else{
                casteView.setError(null);
            }

            // Both sub-caste checks read the same subcaste string; only the one whose control is
            // visible can fail.
            if (subCasteView.getVisibility()==View.VISIBLE&&subcaste.trim().length()<=0){
                subCasteView.setError("Select subcaste");
                subCasteView.requestFocus();
                return;
            }else{
                subCasteView.setError(null);
            }

            if (subCasteField.getVisibility()==View.VISIBLE&&subcaste.trim().length()<=0){
                subCasteField.setError("Enter subcaste");
                subCasteField.requestFocus();
                return;
            }else{
                subCasteField.setError(null);
            }

            if (doshamSpinner.getSelectedItemPosition()==0){
                doshamSpinner.requestFocus();
                TextView errorText = (TextView)doshamSpinner.getSelectedView();
                errorText.setError("Select dosham");
                return;
            }

            // Position 1 is the choice that shows the dosham details picker, so only then must
            // doneImage have produced some text.
            if (doshamSpinner.getSelectedItemPosition()==1&&doshamDetails.trim().length()<=0){
                doshamView.setError("Select dosham");
                doshamView.requestFocus();
                return;
            }else{
                doshamView.setError(null);
            }


            if (country.trim().length()<=0){
                countryView.setError("Select country");
                countryView.requestFocus();
                return;
            }else{
                countryView.setError(null);
            }

            // State, city, citizenship and residential status are required only while their
            // layouts are visible. The fetch tasks show the state and city layouts when a list
            // exists and hide the city layout when the list is empty. Picking India hides
            // citizenship and residential status, so they are not checked in that case.
            if (stateLayout.getVisibility()==View.VISIBLE&&state.trim().length()<=0){
                stateView.setError("Select state");
                stateView.requestFocus();
                return;
            }else{
                stateView.setError(null);
            }

            if (cityLayout.getVisibility()==View.VISIBLE&&city.trim().length()<=0){
                cityView.setError("Select city");
                cityView.requestFocus();
                return;
            }else{
                cityView.setError(null);
            }

            if (citizenshipLayout.getVisibility()==View.VISIBLE&&citizenship.trim().length()<=0){
                citizenshipView.setError("Select citizenship");
                citizenshipView.requestFocus();
                return;
            }else{
                citizenshipView.setError(null);
            }

            if (residentialStatusLayout.getVisibility()==View.VISIBLE&&residentialStatusSpinner.getSelectedItemPosition()==0){
                residentialStatusSpinner.requestFocus();
                TextView errorText = (TextView)residentialStatusSpinner.getSelectedView();
                errorText.setError("Select residential status");
                return;
            }

            // Entering page 2 pre-fills the about text from profile-for, city and state, long
            // enough to pass the 50-character minimum. The draft is rewritten every time page 1 is
            // passed, replacing any earlier edit.
            if (step==1){
                step++;
                String about = "Hi, this profile is for "+profileFor+", who is from "+city+", "+state+", habits are reading book and news paper.";
                aboutField.setText(""+about);
                updateProgress();
                return;
            }
            String height = heightView.getText().toString();
            String physicalStatus = (String) physicalStatusSpinner.getSelectedItem();
            String education = educationView.getText().toString();
            String educationDetails = educationDetailsField.getText().toString();

            String occupation = occupationView.getText().toString();
            String employedIn = employedInView.getText().toString();
            String annualIncome = annualIncomeField.getText().toString();

            String familyStatus = (String) familyStatusSpinner.getSelectedItem();
            String familyType = "Nuclear";
            if (jointFamilyRadio.isChecked()){
                familyType = "Joint";
            }
            String familyValues = (String) familyValuesSpinner.getSelectedItem();
            // When "Others" was picked, the typed origin is used; otherwise the picked label is.
            String ancestralOrigin = "";
            if (ancestralOriginLayout.getVisibility()==View.VISIBLE){
                ancestralOrigin = ancestralOriginField.getText().toString();
            }else {
                ancestralOrigin = ancestralOriginView.getText().toString();
            }
            String about = aboutField.getText().toString();


            if (height.trim().length()<=0){
                heightView.setError("Select height");
                heightView.requestFocus();
                return;
            }else{
                heightView.setError(null);
            }

            if (education.trim().length()<=0){
                educationView.setError("Select education");
                educationView.requestFocus();
                return;
            }else{
                educationView.setError(null);
            }

            // Education details are required only for an "other" education whose details field is
            // visible. onItemClick clears that field on each new education pick.
            if (education.toLowerCase().contains("other")&&educationDetailsField.getVisibility()==View.VISIBLE&&educationDetails.trim().length()<=0){
                educationDetailsField.setError("Enter educational details");
                educationDetailsField.requestFocus();
                return;
            }else{
                educationDetailsField.setError(null);
            }

            if (occupation.trim().length()<=0){
                occupationView.setError("Select occupation");
                occupationView.requestFocus();
                return;
            }else{
                occupationView.setError(null);
            }

            // Employment type and income are skipped while the occupation layout is hidden, which
            // follows a Student or Not Working pick that already set the income to 0.
            if (employedIn.trim().length()<=0&&occupationDetailsLayout.getVisibility()==View.VISIBLE){
                employedInView.setError("Select member employed in");
                employedInView.requestFocus();
                return;
            }else{
                employedInView.setError(null);
            }

            if (annualIncome.trim().length()<=0&&occupationDetailsLayout.getVisibility()==View.VISIBLE){
                annualIncomeField.requestFocus();
                annualIncomeField.setError("Enter annual income");
                return;
            }else{
                annualIncomeField.setError(null);
            }
            if (familyStatusSpinner.getSelectedItemPosition()==0){
                familyStatusSpinner.requestFocus();
                TextView errorText = (TextView)familyStatusSpinner.getSelectedView();
                errorText.setError("Select family status");
                return;
            }
            // A family type must be picked, even though familyType above defaulted to "Nuclear".
            if (!jointFamilyRadio.isChecked()&&!nuclearFamilyRadio.isChecked()){
                jointFamilyRadio.requestFocus();
                nuclearFamilyRadio.setError("");
                return;
            }else{
                jointFamilyRadio.setError(null);
            }
            if (familyValuesSpinner.getSelectedItemPosition()==0){
                familyValuesSpinner.requestFocus();
                TextView errorText = (TextView)familyValuesSpinner.getSelectedView();
                errorText.setError("Select family values");
                return;
            }
            // The picker label is required only while the free-text layout is hidden. When
            // "Others" is chosen, the typed origin is not checked here.
            if (ancestralOriginLayout.getVisibility()==View.GONE&&ancestralOrigin.trim().length()<=0){
                ancestralOriginView.setError("Select ancestral origin");
                ancestralOriginView.requestFocus();
                return;
            }else{
                ancestralOriginView.setError(null);
            }

            if (about.trim().length()<=0){
                aboutField.setError("Enter about member");
                aboutField.requestFocus();
                return;
            }else{
                aboutField.setError(null);
            }
            // A minimum of 50 characters after trimming.
            if (about.trim().length()<50){
                aboutField.setError("Enter min 50 characters about member");
                aboutField.requestFocus();
                return;
            }else{
                aboutField.setError(null);
            }

            try {
                // Builds one query string with every value URL-encoded as UTF-8, so spaces, "&"
                // and "=" in user text cannot split parameters. Caste, country, state, city,
                // citizenship and height go as server ids, the rest as display text. The password
                // is not part of this string; it is passed to the task as its second argument.
                String urlSignUp= Config.get_url+"action=member_registration_with_country_code&" +
                        "member_profile_for="+ URLEncoder.encode(profileFor,"utf-8") +
                        "&member_name="+ URLEncoder.encode(name,"utf-8") +
                        "&member_gender="+ URLEncoder.encode(gender,"utf-8") +
                        "&member_dob="+ URLEncoder.encode(dob,"utf-8") +
                        "&member_religion="+ URLEncoder.encode(religion,"utf-8") +
                        "&member_mother_tongue="+ URLEncoder.encode(motherTongue,"utf-8") +
                        "&member_country_code="+ URLEncoder.encode(countryCode,"utf-8") +
                        "&member_mobile="+ URLEncoder.encode(mobile,"utf-8") +
                        "&member_email="+ URLEncoder.encode(email,"utf-8") +
                        "&member_marital_status="+ URLEncoder.encode(maritalStatus,"utf-8") +
                        "&member_children="+ URLEncoder.encode(children,"utf-8") +
                        "&member_children_livingwith="+ URLEncoder.encode(childrenLivingWith,"utf-8") +
                        "&member_caste="+ URLEncoder.encode(casteId,"utf-8") +
                        "&member_subcaste="+ URLEncoder.encode(subcaste,"utf-8") +
                        "&member_dosham="+ URLEncoder.encode(dosham,"utf-8") +
                        "&member_dosham_details="+ URLEncoder.encode(doshamDetails,"utf-8") +
                        "&member_allow_intercaste="+ URLEncoder.encode(interCaste,"utf-8") +
                        "&member_country="+ URLEncoder.encode(countryId,"utf-8") +
                        "&member_state="+ URLEncoder.encode(stateId,"utf-8") +
                        "&member_city="+ URLEncoder.encode(cityId,"utf-8") +
                        "&member_citizenship="+ URLEncoder.encode(citizenshipId,"utf-8") +
                        "&member_residential_status="+ URLEncoder.encode(residentialStatus,"utf-8") +
                        "&member_height="+ URLEncoder.encode(heightId,"utf-8") +
                        "&member_physical_status="+ URLEncoder.encode(physicalStatus,"utf-8") +
                        "&member_education="+ URLEncoder.encode(education,"utf-8") +
                        "&member_education_details="+ URLEncoder.encode(educationDetails,"utf-8") +
                        "&member_occupation="+ URLEncoder.encode(occupation,"utf-8") +
                        "&member_employed_in="+ URLEncoder.encode(employedIn,"utf-8") +
                        "&member_annual_income="+ URLEncoder.encode(annualIncome,"utf-8") +
                        "&member_family_status="+ URLEncoder.encode(familyStatus,"utf-8") +
                        "&member_family_type="+ URLEncoder.encode(familyType,"utf-8") +
                        "&member_family_values="+ URLEncoder.encode(familyValues,"utf-8") +
                        "&member_ancestral_origin="+ URLEncoder.encode(ancestralOrigin,"utf-8") +
                        "&member_about="+ URLEncoder.encode(about,"utf-8");

                // Connectivity is checked again here. Without a connection only a toast is shown,
                // and the form stays on page 2 with its values.
                if (connectionDetector.isConnectingToInternet()){
                    registerTask = new RegisterMember_Async();
                    registerTask.execute(urlSignUp, password);
                }else{
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return;
        }
        else {
            return;
        }

        // Shared tail for the fixed-list fields: install the list, remember which view to fill,
        // and show the dialog.
        mainOptionAdapter = adapter;
        optionsList.setAdapter(mainOptionAdapter);
        targetView = view;
        optionsDialog.show();
    }

    /**
     * Handles a row tap in the shared options dialog. It writes the label into targetView, closes
     * the dialog, then applies any follow-up the target field needs, such as storing an id,
     * revealing dependent fields or reopening the dialog for a dependent list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the row from the adapter currently set on the list, which is the filtered one
        // while a search is active, so position i matches the row the user saw.
        DialogOptionItem selectedOption = ((DialogOptionAdapter)optionsList.getAdapter()).getItem(i);
        // A row with an empty subtitle cannot be picked: the tap is ignored and the dialog stays
        // open.
        if (selectedOption.getOption_subtitle().length()<=0){
            return;
        }
        // targetView must be a TextView, which every field that opens this dialog is.
        TextView textView = (TextView)targetView;
        textView.setText(""+selectedOption.getOption_subtitle());

        optionsDialog.dismiss();
        // Clearing the search text makes the text watcher reinstate the full adapter, ready for
        // the next opening.
        optionSearch.setText("");

        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Profile-for choices that imply a gender lock the gender radios: Son or Brother forces
        // male and disables female, and Daughter or Sister does the reverse. Any other choice
        // re-enables both. setChecked does not fire the click listener, so a birth date already
        // chosen is kept here.
        if (targetView==profileForView){
            if (selectedOption.getOption_subtitle().equals("Son")||selectedOption.getOption_subtitle().equals("Brother")){
                maleRadio.setChecked(true);
                maleRadio.setEnabled(true);
                femaleRadio.setEnabled(false);
            }else if (selectedOption.getOption_subtitle().equals("Daughter")||selectedOption.getOption_subtitle().equals("Sister")){
                femaleRadio.setChecked(true);
                maleRadio.setEnabled(false);
                femaleRadio.setEnabled(true);
            }else {
                maleRadio.setEnabled(true);
                femaleRadio.setEnabled(true);
            }
        }
        else if (targetView==casteView){
            // A new caste invalidates the sub-castes. The list is cleared, the dialog reopens at
            // once as the sub-caste picker, and the list is fetched for the new casteId.
            casteId = selectedOption.getOption_id();
            subCasteOptions.clear();
            mainOptionAdapter = new DialogOptionAdapter(this,subCasteOptions);
            optionsList.setAdapter(mainOptionAdapter);
            targetView = subCasteView;
            optionsDialog.show();
            subCasteView.setText("");
            if (subCasteOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String subcasteURL = Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                    subCastesTask = new GetAllSubCastes_Async();
                    subCastesTask.execute(subcasteURL);
                }
            }
        }
        else if (targetView==stateView){
            // A new state clears the city id, list and text, then chains into the city picker the
            // same way.
            stateId = selectedOption.getOption_id();
            cityId = "";
            cityOptions.clear();
            mainOptionAdapter = new DialogOptionAdapter(this,cityOptions);
            optionsList.setAdapter(mainOptionAdapter);
            targetView = cityView;
            optionsDialog.show();
            cityView.setText("");
            if (cityOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String citiesUrl = Config.get_url+"action=get_all_cities&state_id="+stateId;
                    citiesTask = new GetAllCities_Async();
                    citiesTask.execute(citiesUrl);
                }
            }
        }
        else if (targetView==cityView){
            // Only the id is stored here; the label was already written above.
            cityId = selectedOption.getOption_id();
        }
        else if (targetView==educationView){
            // Matches a substring, so any label containing "other" shows the details field. The
            // details text is cleared either way, so a new education starts with empty details.
            if (selectedOption.getOption_subtitle().toLowerCase().contains("other")){
                educationDetailsLayout.setVisibility(View.VISIBLE);
            }else {
                educationDetailsLayout.setVisibility(View.GONE);
            }
            educationDetailsField.setText("");
        }
        else if (targetView==occupationView){
            // Compared in lower case with "not working" and "student". These hide the employment
            // details, set the income to "0" and clear employed-in, so the continue checks skip
            // them. Any other occupation shows the layout again and leaves the income text as it
            // was.
            if (selectedOption.getOption_subtitle().toLowerCase().equals("not working")||selectedOption.getOption_subtitle().toLowerCase().equals("student")){
                occupationDetailsLayout.setVisibility(View.GONE);
                annualIncomeField.setText("0");
                employedInView.setText("");
            }else {
                occupationDetailsLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (targetView==citizenshipView){
            // Picking a citizenship reveals the residential status question, which the continue
            // checks then require.
            citizenshipId = selectedOption.getOption_id();
            residentialStatusLayout.setVisibility(View.VISIBLE);
        }

        else if (targetView==countryView){
            // Choosing a country resets the state and city ids, lists and labels, then chains
            // straight into the state picker. India, matched on trimmed lower-case text, hides and
            // clears citizenship and resets residential status to its prompt, so neither is
            // required. Any other country shows citizenship.
            countryId = selectedOption.getOption_id();
            stateId = "";
            cityId = "";

            stateOptions.clear();
            mainOptionAdapter = new DialogOptionAdapter(this,stateOptions);
            optionsList.setAdapter(mainOptionAdapter);
            targetView = stateView;
            optionsDialog.show();

            stateView.setText("");
            cityView.setText("");

            if (stateOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String statesUrl = Config.get_url+"action=get_all_states&country_id="+countryId;
                    statesTask = new GetAllStates_Async();
                    statesTask.execute(statesUrl);
                }
            }

            if (selectedOption.getOption_subtitle().trim().toLowerCase().equals("india")){
                citizenshipLayout.setVisibility(View.GONE);
                residentialStatusLayout.setVisibility(View.GONE);
                citizenshipView.setText("");
                residentialStatusSpinner.setSelection(0);
            }else {
                citizenshipLayout.setVisibility(View.VISIBLE);
            }
        }

        else if (targetView==heightView){
            // Stores the inches-above-4-ft index from heightOptions.
            heightId = selectedOption.getOption_id()+"";
        }

        else if (targetView==ancestralOriginView){
            // Only the label "Others" reveals the free-text origin field. Any other pick hides it,
            // and its typed text is then ignored on submit.
            if (!selectedOption.getOption_subtitle().toLowerCase().equals("others")){
                ancestralOriginLayout.setVisibility(View.GONE);
            }else {
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Shows exactly one of the three page layouts for the current step and sets the button label,
     * which becomes "Complete Registration" on the last page. A step outside 0 to 2 changes
     * nothing.
     */
    public void updateProgress(){
        String buttonText = "Continue";
        if (step==0){
            basicInfoLayout.setVisibility(View.VISIBLE);
            backgroundInfoLayout.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.GONE);
            continueButton.setText(""+buttonText);
        }
        else if (step==1){
            basicInfoLayout.setVisibility(View.GONE);
            backgroundInfoLayout.setVisibility(View.VISIBLE);
            otherInfoLayout.setVisibility(View.GONE);
            continueButton.setText(""+buttonText);
        }
        else if (step==2){
            buttonText = "Complete Registration";
            basicInfoLayout.setVisibility(View.GONE);
            backgroundInfoLayout.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.VISIBLE);
            continueButton.setText(""+buttonText);
        }
    }

    /**
     * Sends the registration. execute takes the query URL and then the password, in that order,
     * and the response is expected to be JSON with a "result" field.
     */
    class RegisterMember_Async extends AsyncTask<String,Void,String>{

        Dialog progressDialog;

        /**
         * strings[0] is the URL built in onClick and strings[1] is the password passed alongside
         * it.
         */
        @Override
        protected String doInBackground(String... strings) {
            // The password goes in the POST body, never in the URL.
            HashMap<String, String> form = new HashMap<String, String>();
            form.put("member_password", strings[1]);
            return jsonParser.doPostRequest(strings[0], form);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before the response is examined, so it closes
            // whatever the outcome.
            progressDialog.dismiss();
            // A null or blank response is treated as no answer from the server.
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");

                    // Only the string "true" counts as success: the activity returns RESULT_OK
                    // with an empty intent to its caller and closes. Any other value keeps the
                    // form open for corrections.
                    if (result.equals("true")){
                        Toast.makeText(SignUpActivity.this, "Registration successful", Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        Toast.makeText(SignUpActivity.this, "Registration failed, Please check entered data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SignUpActivity.this, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(SignUpActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows a progress dialog that outside taps cannot close. Cancelling it, for example with
         * back, cancels the task through registerTask, so that field must reference this task
         * while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Registering");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    registerTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Loads castes into casteOptions, replacing any earlier contents, then refreshes whichever
     * adapter is current. A result other than "true", or a parse error, leaves the list unchanged.
     */
    class GetAllCastes_Async extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        casteOptions.clear();
                        for (int t=0;t<jsonArray.length();t++){
                            JSONObject casteObject = jsonArray.getJSONObject(t);

                            String caste_id = casteObject.getString("caste_id");
                            String caste_name = casteObject.getString("caste_name");

                            DialogOptionItem dialogOptionItem = new DialogOptionItem(caste_id,"",caste_name);
                            casteOptions.add(dialogOptionItem);
                        }

                        mainOptionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the same progress-dialog pattern as the registration; castesTask must reference
         * this task for a cancel to reach it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading castes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    castesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Appends the sub-castes of a caste without clearing the list first, which is why callers
     * clear it before starting a new caste. When the server reports none, the picker is replaced
     * by the free-text field. That switch changes which control the continue checks read the
     * sub-caste from.
     */
    class GetAllSubCastes_Async extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The sub-caste block becomes visible on any parsed response, whether or not a
                    // list came back.
                    subCasteLayout.setVisibility(View.VISIBLE);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int t=0;t<jsonArray.length();t++){
                            JSONObject subcasteObject = jsonArray.getJSONObject(t);

                            String subcaste_id = subcasteObject.getString("subcaste_id");
                            String subcaste_name = subcasteObject.getString("subcaste_name");

                            DialogOptionItem dialogOptionItem = new DialogOptionItem(subcaste_id,"",subcaste_name);
                            subCasteOptions.add(dialogOptionItem);
                        }

                        mainOptionAdapter.notifyDataSetChanged();
                        subCasteField.setVisibility(View.GONE);
                        subCasteView.setVisibility(View.VISIBLE);
                    }else {
                        // No list: close the open picker, blank the label and switch to typed
                        // entry.
                        subCasteOptions.clear();
                        optionsDialog.dismiss();
                        subCasteView.setText("");
                        subCasteField.setVisibility(View.VISIBLE);
                        subCasteView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading subcastes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    subCastesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Appends countries. Every caller starts it only while countryOptions is empty, so a completed
     * fetch is not repeated.
     */
    class GetAllCountries_Async extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int t=0;t<jsonArray.length();t++){
                            JSONObject countryObject = jsonArray.getJSONObject(t);

                            String country_id = countryObject.getString("country_id");
                            String country_name = countryObject.getString("country_name");

                            DialogOptionItem dialogOptionItem = new DialogOptionItem(country_id,"",country_name);
                            countryOptions.add(dialogOptionItem);
                        }

                        mainOptionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading countries");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    countriesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Appends the states for countryId and shows the state layout. On a result other than "true",
     * the state and city lists and labels are cleared and the picker is closed.
     */
    class GetAllStates_Async extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        stateLayout.setVisibility(View.VISIBLE);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int t=0;t<jsonArray.length();t++){
                            JSONObject stateObject = jsonArray.getJSONObject(t);

                            String state_id = stateObject.getString("state_id");
                            String state_name = stateObject.getString("state_name");

                            DialogOptionItem dialogOptionItem = new DialogOptionItem(state_id,"",state_name);
                            stateOptions.add(dialogOptionItem);
                        }

                        mainOptionAdapter.notifyDataSetChanged();
                    }else {
                        stateOptions.clear();
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        stateView.setText("");
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading states");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    statesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Appends the cities for stateId and shows the city layout.
     */
    class GetAllCities_Async extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s!=null&&s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if (result.equals("true")){
                        cityLayout.setVisibility(View.VISIBLE);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int t=0;t<jsonArray.length();t++){
                            JSONObject cityObject = jsonArray.getJSONObject(t);

                            String city_id = cityObject.getString("city_id");
                            String city_name = cityObject.getString("city_name");

                            DialogOptionItem dialogOptionItem = new DialogOptionItem(city_id,"",city_name);
                            cityOptions.add(dialogOptionItem);
                        }

                        mainOptionAdapter.notifyDataSetChanged();

                        // An empty data array hides the city layout, which also makes the page 1
                        // city check skip.
                        if (jsonArray.length()<=0){
                            cityLayout.setVisibility(View.GONE);
                        }
                    }else {
                        // On a result other than "true", the list and label are cleared and the
                        // picker is closed, while the layout keeps its current visibility.
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading cities");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    citiesTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
