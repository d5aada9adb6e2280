/*
 * Lets a member edit one group of partner preferences: basic, religious, professional, location or
 * a free-text "looking for" note, chosen by the "type" intent extra. onCreate shows the matching
 * layout, fills its fields from intent extras, then builds the fixed option lists and pre-checks
 * rows that match the shown text. Tapping a field opens one of two shared dialogs: a single-choice
 * list whose pick is handled by onItemClick, or a multi-choice list confirmed by the done icon;
 * pendingTarget records which field receives the result. Caste, country, state and city options
 * are fetched on demand by AsyncTasks, and the comma-joined id strings they feed are kept next to
 * the displayed names. Save checks the fields of the shown type and sends a GET request through
 * UpdatePreference_Async, which returns RESULT_OK and finishes when the server reports success.
 */
package com.pp.kumavatmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every field, the done icon and the save button,
 * and the item listener for the single-choice list, so onClick and onItemClick tell sources apart
 * by comparing view references.
 */
public class EditPreferenceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "type" extra and compared with equals in onCreate and on save, so the
     * launching intent must supply it. It picks both which layout is shown and which save branch
     * builds the request.
     */
    String preferenceType = "";
    /**
     * One parser instance is shared by all five tasks, each calling doGetRequest from
     * doInBackground so the network call stays off the main thread.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * onCreate makes visible only the layout that matches preferenceType; the others keep whatever
     * visibility the layout file gives them.
     */
    LinearLayout basicLayout, religiousLayout, professionalLayout, locationLayout, lookingForLayout;
    TextView ageFromView, ageToView, heightFromView, heightToView, maritalStatusView, physicalStatusView, eatingHabitsView, smokingHabitsView, drinkingHabitsView;

    TextView religionView, casteView, motherTongueView, gothramView, starView, manglikView;

    TextView educationView, occupationView;
    /**
     * Typed directly by the user instead of picked from a dialog. On save a blank "from" is sent
     * as "Any", and a stored "to" of "Above" is shown as "Any" when the screen opens.
     */
    EditText annualIncomeFromInput, annualIncomeToInput;

    TextView countryView, stateView, cityView, citizenshipView;
    TextView residentialStatusView;

    EditText lookingForInput;
    Button saveButton;

    /**
     * Both dialogs are built once in onCreate and reused for every field; only the adapter set on
     * their list changes between fields.
     */
    Dialog optionDialog, checkableDialog;
    /**
     * optionAdapter is replaced on each field tap, so the search watcher and onItemClick always
     * work on the list of the field last tapped. filteredOptionAdapter wraps filteredOptions and
     * is refilled on every keystroke.
     */
    DialogOptionAdapter optionAdapter, filteredOptionAdapter;
    /**
     * The done icon reads checkableAdapter, not the filtered one. The filtered list is filled with
     * the same item objects taken from checkableAdapter, so check state stored on an item is seen
     * through both.
     */
    DialogCheckableOptionAdapter checkableAdapter, filteredCheckableAdapter;
    /**
     * Fixed list: a "Select" row with id "0", then ages 18 to 49. ageToOptions is rebuilt on every
     * tap of the "to" field, starting at the chosen "from" age.
     */
    ArrayList<DialogOptionItem> ageOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> ageToOptions = new ArrayList<>();
    /**
     * Height rows have ids "-1" to "36" and each sits at index id + 1; the "to" filter relies on
     * that offset. filteredHeightOptions is rebuilt on every tap of the "to" field.
     */
    ArrayList<DialogOptionItem> heightOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> filteredHeightOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> maritalStatusOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> physicalStatusOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> eatingHabitsOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> drinkingHabitsOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> smokingHabitsOptions = new ArrayList<>();

    ArrayList<DialogOptionItem> religionOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> casteOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> motherTongueOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> starOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> manglikOptions = new ArrayList<>();

    ArrayList<DialogCheckableOptionItem> educationOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> occupationOptions = new ArrayList<>();

    /**
     * These four start empty and are filled by the fetch tasks. State and city lists are cleared
     * whenever their parent selection changes, so the next tap fetches them again for the new
     * parents.
     */
    ArrayList<DialogCheckableOptionItem> countryOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> stateOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> cityOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> citizenshipOptions = new ArrayList<>();

    ArrayList<DialogCheckableOptionItem> residentialStatusOptions = new ArrayList<>();
    /**
     * Scratch lists reused by the two search watchers; each keystroke clears and refills them.
     */
    ArrayList<DialogOptionItem> filteredOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> filteredCheckableOptions = new ArrayList<>();

    EditText optionSearch, checkableSearch;
    ListView optionList, checkableList;
    ImageView doneButton;
    /**
     * The field last tapped. onItemClick and the done icon write their result into it as a
     * TextView, and compare it with specific fields to update the matching id strings.
     */
    View pendingTarget;
    /**
     * Height ids rather than display text are sent on save. "-1" means any height; its row is
     * shown as "Any" when the screen opens. heightFromId also sets where the "to" list starts.
     */
    String heightFromId = "-1";
    String heightToId = "-1";

    /**
     * Replaced from the "member_pref_caste" extra in the religious branch of onCreate, and parsed
     * only there.
     */
    String casteJson = "1";
    /**
     * Comma-joined ids without a trailing comma, for example "4,9". They are sent on save instead
     * of the displayed names and read by the fetch tasks to pre-check rows. With no castes,
     * casteIds becomes "Any"; with no countries, states, cities or citizenships, the location id
     * strings stay empty.
     */
    String casteIds = "";
    String countryIds = "";
    String stateIds = "";
    String cityIds = "";
    String citizenshipIds = "";

    /**
     * updateTask is kept in a field so the progress dialog's cancel listener can stop the request
     * in flight.
     */
    AsyncTask<String, Void, String> updateTask, castesTask, countriesTask, statesTask, citiesTask;

    /**
     * Every request first asks connectionDetector for connectivity and shows a toast otherwise.
     * dbHelper.getId() supplies the member_id appended to each save URL.
     */
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays
        // while preferences are shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_preference);

        setTitle("Edit Preferences");

        basicLayout = (LinearLayout) findViewById(R.id.llBasicPreference);
        religiousLayout = (LinearLayout) findViewById(R.id.llReligiousPreference);
        professionalLayout = (LinearLayout) findViewById(R.id.llProfessionalPreference);
        locationLayout = (LinearLayout) findViewById(R.id.llLocationPreference);
        lookingForLayout = (LinearLayout) findViewById(R.id.llLookingFor);

        ageFromView = (TextView) findViewById(R.id.tvAgeFrom);
        ageToView = (TextView) findViewById(R.id.tvAgeTo);
        heightFromView = (TextView) findViewById(R.id.tvHeightFrom);
        heightToView = (TextView) findViewById(R.id.tvHeightTo);
        maritalStatusView = (TextView) findViewById(R.id.tvMaritalStatus);
        physicalStatusView = (TextView) findViewById(R.id.tvPhysicalStatus);
        eatingHabitsView = (TextView) findViewById(R.id.tvEatingHabits);
        smokingHabitsView = (TextView) findViewById(R.id.tvSmokingHabits);
        drinkingHabitsView = (TextView) findViewById(R.id.tvDrinkingHabits);

        religionView = (TextView) findViewById(R.id.tvReligion);
        casteView = (TextView) findViewById(R.id.tvCaste);
        motherTongueView = (TextView) findViewById(R.id.tvMotherTongue);
        gothramView = (TextView) findViewById(R.id.tvGothram);
        starView = (TextView) findViewById(R.id.tvStar);
        manglikView = (TextView) findViewById(R.id.tvManglik);

        educationView = (TextView) findViewById(R.id.tvEducation);
        occupationView = (TextView) findViewById(R.id.tvOccupation);
        annualIncomeFromInput = (EditText) findViewById(R.id.etAnnualIncomeFrom);
        annualIncomeToInput = (EditText) findViewById(R.id.etAnnualIncomeTo);

        countryView = (TextView) findViewById(R.id.tvCountry);
        stateView = (TextView) findViewById(R.id.tvState);
        cityView = (TextView) findViewById(R.id.tvCity);
        citizenshipView = (TextView) findViewById(R.id.tvCitizenship);
        residentialStatusView = (TextView) findViewById(R.id.tvResidentialStatus);

        lookingForInput = (EditText) findViewById(R.id.etLookingFor);

        saveButton = (Button) findViewById(R.id.btnSave);

        // The single-choice dialog has its search box and list looked up once here. Picks arrive
        // through onItemClick, which is registered later in onCreate.
        optionDialog = new Dialog(EditPreferenceActivity.this);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearch = (EditText) optionDialog.findViewById(R.id.etOptionSearch);
        optionList = (ListView) optionDialog.findViewById(R.id.lvOptions);

        // The starting adapters are placeholders: each field tap sets a fresh adapter on its list.
        // They wrap the same ArrayList objects that initLists fills later, so no copy is involved.
        optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, ageOptions);
        filteredOptionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, filteredOptions);

        // The multi-choice dialog has a done icon instead of an item listener. Rows are confirmed
        // together when the icon is tapped.
        checkableDialog = new Dialog(EditPreferenceActivity.this);
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearch = (EditText) checkableDialog.findViewById(R.id.etOptionSearch);
        checkableList = (ListView) checkableDialog.findViewById(R.id.lvOptions);
        doneButton = (ImageView) checkableDialog.findViewById(R.id.ivDone);

        checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, maritalStatusOptions);
        filteredCheckableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, filteredCheckableOptions);

        optionList.setAdapter(optionAdapter);
        checkableList.setAdapter(checkableAdapter);

        optionSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps rows of the current optionAdapter whose subtitle contains the query,
                // ignoring case. For example "5 ft" matches the twelve height rows from "5 ft" to
                // "5 ft 11 in", but not "4 ft 5 in".
                String query = s.toString();

                if (query.length() > 0) {
                    // Cleared first so results from the previous keystroke do not pile up in the
                    // shared filtered list.
                    filteredOptionAdapter.clear();

                    for (int index = 0; index < optionAdapter.getCount(); index++) {
                        DialogOptionItem dialogOptionItem = optionAdapter.getItem(index);
                        if (dialogOptionItem.getOption_subtitle() != null && dialogOptionItem.getOption_subtitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredOptionAdapter.add(dialogOptionItem);
                        }
                    }

                    optionList.setAdapter(filteredOptionAdapter);
                } else {
                    // An empty query, including the one caused by clearing the box after a pick,
                    // brings back the unfiltered list.
                    optionList.setAdapter(optionAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filtering for the multi-choice dialog. Because matching rows are added as
                // the same objects, checks made while a search is active still reach
                // checkableAdapter, which the done icon reads.
                String query = s.toString();

                if (query.length() > 0) {
                    filteredCheckableAdapter.clear();

                    for (int index = 0; index < checkableAdapter.getCount(); index++) {
                        DialogCheckableOptionItem dialogCheckableOptionItem = checkableAdapter.getItem(index);
                        if (dialogCheckableOptionItem.getOption_subtitle() != null && dialogCheckableOptionItem.getOption_subtitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredCheckableAdapter.add(dialogCheckableOptionItem);
                        }
                    }

                    checkableList.setAdapter(filteredCheckableAdapter);
                } else {
                    checkableList.setAdapter(checkableAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Intent intent = getIntent();
        preferenceType = intent.getStringExtra("type");

        if (preferenceType.equals("basic_preference")) {
            setTitle("Basic Preference");
            basicLayout.setVisibility(View.VISIBLE);

            // Java turns a missing extra into the text "null" here, since "" + null yields "null";
            // the same holds for every "" + getStringExtra below.
            ageFromView.setText("" + getIntent().getStringExtra("member_pref_age_from"));
            ageToView.setText("" + getIntent().getStringExtra("member_pref_age_to"));
            // The id is kept for the request. The view shows "Any" for id "-1" and otherwise the
            // separate "_details" extra carrying the display text.
            heightFromId = "" + getIntent().getStringExtra("member_pref_height_from");
            if (heightFromId.equals("-1")) {
                heightFromView.setText("Any");
            } else {
                heightFromView.setText("" + getIntent().getStringExtra("member_pref_height_from_details"));
            }
            heightToId = "" + getIntent().getStringExtra("member_pref_height_to");
            if (heightToId.equals("-1")) {
                heightToView.setText("Any");
            } else {
                heightToView.setText("" + getIntent().getStringExtra("member_pref_height_to_details"));
            }
            maritalStatusView.setText("" + getIntent().getStringExtra("member_pref_marital_status"));
            physicalStatusView.setText("" + getIntent().getStringExtra("member_pref_physical_status"));
            eatingHabitsView.setText("" + getIntent().getStringExtra("member_pref_eating_habits"));
            smokingHabitsView.setText("" + getIntent().getStringExtra("member_pref_smoking_habits"));
            drinkingHabitsView.setText("" + getIntent().getStringExtra("member_pref_drinking_habits"));
        } else if (preferenceType.equals("religious_preference")) {
            setTitle("Religious Preference");
            religiousLayout.setVisibility(View.VISIBLE);

            // religionValue is a field declared further down the class; it and religionView get
            // the same text.
            religionValue = "" + getIntent().getStringExtra("member_pref_religion");
            religionView.setText(religionValue);
            // The extra is a JSON array of objects with "caste_id" and "caste_name". Ids and names
            // are joined in step, with trailing separators trimmed after the loop.
            casteJson = getIntent().getStringExtra("member_pref_caste");

            String casteNames = "";
            int tempCastesLength = 0;
            try {
                JSONArray jsonArray = new JSONArray(casteJson);

                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject casteObject = jsonArray.getJSONObject(index);
                    casteIds += casteObject.getString("caste_id") + ",";
                    casteNames += casteObject.getString("caste_name") + ", ";
                    tempCastesLength++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Trims the trailing separator: two characters for names, one for ids. For example ids
            // "4,9," become "4,9" and names "A, B, " become "A, B".
            if (tempCastesLength > 0) {
                casteNames = casteNames.substring(0, casteNames.length() - 2);
                casteIds = casteIds.substring(0, casteIds.length() - 1);

            } else {
                // With no castes the id string becomes "Any". The caste fetch later splits it into
                // ["Any"], which matches the "Any" row's id and checks that row.
                casteIds = "Any";
            }

            casteView.setText("" + (tempCastesLength > 0 ? casteNames : "Any"));

            motherTongueView.setText("" + getIntent().getStringExtra("member_pref_mother_tongue"));
            gothramView.setText("" + getIntent().getStringExtra("member_pref_gothram"));
            starView.setText("" + getIntent().getStringExtra("member_pref_star"));
            manglikView.setText("" + getIntent().getStringExtra("member_pref_manglik"));
        } else if (preferenceType.equals("professional_preference")) {
            setTitle("Professional Preference");
            professionalLayout.setVisibility(View.VISIBLE);

            educationView.setText("" + getIntent().getStringExtra("member_pref_education"));
            occupationView.setText("" + getIntent().getStringExtra("member_pref_occupation"));
            annualIncomeFromInput.setText("" + getIntent().getStringExtra("member_pref_annual_income_from"));

            // equalsIgnoreCase is called on the raw extra, so this branch needs the income "to"
            // extra to be present. A stored "Above" is shown as "Any".
            String annualIncomeTo = getIntent().getStringExtra("member_pref_annual_income_to");
            annualIncomeToInput.setText("" + (annualIncomeTo.equalsIgnoreCase("Above") ? "Any" : annualIncomeTo));
        } else if (preferenceType.equals("location_preference")) {
            setTitle("Location Preference");
            locationLayout.setVisibility(View.VISIBLE);

            // Each of the four extras is a JSON array parsed the same way as the caste list.
            // Citizenship entries use the "country_id" and "country_name" keys.
            countryJson = getIntent().getStringExtra("member_pref_country");
            stateJson = getIntent().getStringExtra("member_pref_state");
            cityJson = getIntent().getStringExtra("member_pref_city");
            citizenshipJson = getIntent().getStringExtra("member_pref_citizenship");

            JSONArray jsonArray;
            JSONObject jsonObject;

            String countryNames = "";
            int tempCountriesLength = 0;
            try {
                jsonArray = new JSONArray(countryJson);

                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String countryId = jsonObject.getString("country_id");
                    String countryName = jsonObject.getString("country_name");
                    countryIds += countryId + ",";
                    countryNames += countryName + ", ";
                    tempCountriesLength++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (tempCountriesLength > 0) {
                countryNames = countryNames.substring(0, countryNames.length() - 2);
                countryIds = countryIds.substring(0, countryIds.length() - 1);

            } else {
                // An empty selection leaves the id string empty, not "Any", while the view shows
                // "Any". The fetch tasks then pre-check their "Any" row because the id string is
                // empty.
                countryIds = "";
            }
            
            // Country ids feed the state fetch URL, and state ids feed the city fetch URL, so
            // these strings must be set before those fields are tapped.
            countryView.setText("" + (tempCountriesLength > 0 ? countryNames : "Any"));

            String stateNames = "";
            int tempStatesLength = 0;
            try {
                jsonArray = new JSONArray(stateJson);

                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String stateId = jsonObject.getString("state_id");
                    String stateName = jsonObject.getString("state_name");
                    stateIds += stateId + ",";
                    stateNames += stateName + ", ";
                    tempStatesLength++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (tempStatesLength > 0) {
                stateNames = stateNames.substring(0, stateNames.length() - 2);
                stateIds = stateIds.substring(0, stateIds.length() - 1);
            } else {
                stateIds = "";
            }
            
            stateView.setText("" + (tempStatesLength > 0 ? stateNames : "Any"));

            String cityNames = "";
            int tempCitiesLength = 0;
            try {
                jsonArray = new JSONArray(cityJson);

                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String cityId = jsonObject.getString("city_id");
                    String cityName = jsonObject.getString("city_name");
                    cityIds += cityId + ",";
                    cityNames += cityName + ", ";
                    tempCitiesLength++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (tempCitiesLength > 0) {
                cityNames = cityNames.substring(0, cityNames.length() - 2);
                cityIds = cityIds.substring(0, cityIds.length() - 1);
            } else {
                cityIds = "";
            }
            
            cityView.setText("" + (tempCitiesLength > 0 ? cityNames : "Any"));

            String citizenshipNames = "";
            int tempCitizenshipLength = 0;
            try {
                jsonArray = new JSONArray(citizenshipJson);

                for (int index = 0; index < jsonArray.length(); index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String countryId = jsonObject.getString("country_id");
                    String countryName = jsonObject.getString("country_name");
                    citizenshipIds += countryId + ",";
                    citizenshipNames += countryName + ", ";
                    tempCitizenshipLength++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (tempCitizenshipLength > 0) {
                citizenshipNames = citizenshipNames.substring(0, citizenshipNames.length() - 2);
                citizenshipIds = citizenshipIds.substring(0, citizenshipIds.length() - 1);
            } else {
                citizenshipIds = "";
            }
            
            citizenshipView.setText("" + (tempCitizenshipLength > 0 ? citizenshipNames : "Any"));
        } else if (preferenceType.equals("looking_for")) {
            setTitle("Looking For");
            lookingForLayout.setVisibility(View.VISIBLE);

            // The text "null", whether it came from a missing extra or was stored that way, is
            // shown as an empty box.
            String lookingFor = "" + getIntent().getStringExtra("member_pref_looking_for");
            lookingForInput.setText("" + (!lookingFor.equalsIgnoreCase("null") ? lookingFor : ""));
        }

        // initLists must run before updateUI, which matches the field texts set above against the
        // fixed lists. Caste and location lists are still empty at this point; their rows are
        // checked by id in the fetch tasks instead.
        initLists();
        updateUI();

        optionList.setOnItemClickListener(EditPreferenceActivity.this);

        // Every field is routed to onClick, even those of hidden layouts, because onClick picks
        // its branch by view and not by preferenceType.
        ageFromView.setOnClickListener(EditPreferenceActivity.this);
        ageToView.setOnClickListener(EditPreferenceActivity.this);
        heightFromView.setOnClickListener(EditPreferenceActivity.this);
        heightToView.setOnClickListener(EditPreferenceActivity.this);
        maritalStatusView.setOnClickListener(EditPreferenceActivity.this);
        physicalStatusView.setOnClickListener(EditPreferenceActivity.this);
        eatingHabitsView.setOnClickListener(EditPreferenceActivity.this);
        drinkingHabitsView.setOnClickListener(EditPreferenceActivity.this);
        smokingHabitsView.setOnClickListener(EditPreferenceActivity.this);

        motherTongueView.setOnClickListener(EditPreferenceActivity.this);
        casteView.setOnClickListener(EditPreferenceActivity.this);
        starView.setOnClickListener(EditPreferenceActivity.this);
        manglikView.setOnClickListener(EditPreferenceActivity.this);

        educationView.setOnClickListener(EditPreferenceActivity.this);
        occupationView.setOnClickListener(EditPreferenceActivity.this);

        annualIncomeFromInput.setOnClickListener(EditPreferenceActivity.this);
        annualIncomeToInput.setOnClickListener(EditPreferenceActivity.this);

        countryView.setOnClickListener(EditPreferenceActivity.this);
        stateView.setOnClickListener(EditPreferenceActivity.this);
        cityView.setOnClickListener(EditPreferenceActivity.this);
        citizenshipView.setOnClickListener(EditPreferenceActivity.this);
        residentialStatusView.setOnClickListener(EditPreferenceActivity.this);

        doneButton.setOnClickListener(EditPreferenceActivity.this);
        saveButton.setOnClickListener(EditPreferenceActivity.this);

        connectionDetector = new ConnectionDetector(EditPreferenceActivity.this);
        dbHelper = new DBHelper(EditPreferenceActivity.this);

        // A banner ad is requested from the layout's AdView on every creation of the screen.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Raw JSON strings from the location extras, parsed once in onCreate. religionValue holds the
     * religion extra text.
     */
    String countryJson, stateJson, cityJson, citizenshipJson, religionValue;

    /**
     * Builds the fixed option lists once. The first constructor argument is the id and the third
     * is the subtitle that is shown, searched and matched. Rows with text only in the second
     * argument have an empty subtitle: searches never match them, and updateUI checks them only
     * when the field text, or one comma part of it, is blank.
     */
    public void initLists() {
        // The "Select" row has an empty subtitle, so onItemClick ignores taps on it and the dialog
        // stays open.
        ageOptions.add(new DialogOptionItem("0", "Select", ""));

        // The upper bound is exclusive: ages run from 18 through 49.
        for (int age = 18; age < 50; age++) {
            ageOptions.add(new DialogOptionItem("" + age, "", "" + age));
        }

        // Id k stands for 4 ft plus k inches, shown in feet and inches. For example id "14" is "5
        // ft 2 in" at index 15.
        heightOptions.add(new DialogOptionItem("-1", "", "Any"));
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

        // Rows in these fixed lists have empty ids. For these fields only the joined names from
        // the done icon matter, since save sends the view text.
        maritalStatusOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("", "", "Never married", false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("", "", "Widowed", false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("", "", "Divorced", false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("", "", "Awaiting divorce", false));

        // A single-choice list shown in the option dialog, unlike the checkable lists around it.
        physicalStatusOptions.add(new DialogOptionItem("", "", "Any"));
        physicalStatusOptions.add(new DialogOptionItem("", "", "Normal"));
        physicalStatusOptions.add(new DialogOptionItem("", "", "Physically Challenged"));

        eatingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Vegetarian", false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Non-vegetarian", false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Eggetarian", false));

        drinkingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Non drinker", false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Light drinker", false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Regular drinker", false));

        smokingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Non smoker", false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Light smoker", false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("", "", "Regular smoker", false));

        // A single-choice list of religions with empty ids.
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

        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Bengali", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Gujrati", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Hindi", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Kannada", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Malayalam", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Marathi", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Marwari", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Oriya", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Punjabi", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Sindhi", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Tamil", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Telugu", false));
        motherTongueOptions.add(new DialogCheckableOptionItem("", "", "Urdu", false));

        starOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Anuradha", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Ardra", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Ashlesha", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Ashwini", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Bharani", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Chitra", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Dhanista", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Hastha", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Jyesta", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Krithika", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Makha", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Moolam", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Mrigasira", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Poovabadrapada", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Poorvapalguni", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Poorvashada", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Punarvasu", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Pushya", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Revathi", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Rohini", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Shatataraka", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Shravan", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Swati", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Uttarbadrapada", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Uttarpalguni", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Uttarashada", false));
        starOptions.add(new DialogCheckableOptionItem("", "", "Vishaka", false));

        manglikOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        manglikOptions.add(new DialogCheckableOptionItem("", "", "Yes", false));
        manglikOptions.add(new DialogCheckableOptionItem("", "", "No", false));

        // Rows whose text sits in the second argument act as group headings. Their subtitle is
        // empty, so updateUI checks them only when the field text is blank.
        educationOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        educationOptions.add(new DialogCheckableOptionItem("", "BACHELORS - ENGINEERING / COMPUTERS / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Aeronautical Engineering", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Arch", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BCA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BE", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Plan", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Sc IT/ Computer Science", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Tech", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Bachelor Degree in Engineering / Computers", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.S.(Engineering)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "MASTERS - ENGINEERING / COMPUTERS / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Arch", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MCA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "ME", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Sc. IT / Computer Science", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.S.(Engg.)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Tech", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BCA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "PGDCA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Masters Degree in Engineering / Computers", false));
        educationOptions.add(new DialogCheckableOptionItem("", "BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Aviation Degree", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.A.", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Com", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Ed", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BFA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BFT", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BLIS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.M.M", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Sc", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.S.W", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Phil", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Bachelor Degree in Arts / Science / Commerce", false));
        educationOptions.add(new DialogCheckableOptionItem("", "MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.A.", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Com", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Ed", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MFA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MFT", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MLIS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Sc", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.S.W", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Phil", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Master Degree in Arts / Science / Commerce", false));
        educationOptions.add(new DialogCheckableOptionItem("", "BACHELORS - MANAGEMENT / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BBA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BFM (Financial Management)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BHM (Hotel Management)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Bachelor Degree in Management", false));
        educationOptions.add(new DialogCheckableOptionItem("", "MASTERS - MANAGEMENT / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MBA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MFM (Financial Management", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MHRM (Human Resource Management)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "PGDM", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Master Degree in Management", false));
        educationOptions.add(new DialogCheckableOptionItem("", "BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.A.M.S", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BDS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BHMS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BPharm", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BPT", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BUMS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BVSc", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MBBS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.Sc. Nursing", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Bachelor Degree in Medicine", false));
        educationOptions.add(new DialogCheckableOptionItem("", "MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MDS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MD / MS (Medical)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.Pharm", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MPT", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "MVSc", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Master Degree in Medicine", false));
        educationOptions.add(new DialogCheckableOptionItem("", "BACHELORS - LEGAL / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "BGL", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "B.L", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "LL.B", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Bachelor Degree in Legal", false));
        educationOptions.add(new DialogCheckableOptionItem("", "MASTERS - LEGAL / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "LL.M", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "M.L", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Master Degree in Legal", false));
        educationOptions.add(new DialogCheckableOptionItem("", "FINANCE - ICWAI / CA/ CS / CFA / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "CA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "CFA (Chartered Finance Analyst)", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "CS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "ICWA", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Degree in Finance", false));
        educationOptions.add(new DialogCheckableOptionItem("", "SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "IAS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "IES", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "IFS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "IRS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "IPS", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other Degree in Service", false));
        educationOptions.add(new DialogCheckableOptionItem("", "PHD", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Ph.D", false));
        educationOptions.add(new DialogCheckableOptionItem("", "DIPLOMA / OTHERS", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Diploma", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Polytechnic", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Trade School", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Other in Diploma", false));
        educationOptions.add(new DialogCheckableOptionItem("", "HIGHER SECONDARY / SECONDARY", "", false));
        educationOptions.add(new DialogCheckableOptionItem("", "", "Higher Secondary School / High School", false));

        // The same heading-and-rows layout as education. An "Any" row comes first and headings are
        // grouped by field of work.
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Any", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "ADMIN", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Manager", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Supervisor", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Officer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Administrative Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Executive", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Executive", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Clerk", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Human Resources Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "AGRICULTURE", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Agriculture & Farming Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "AIRLINE", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Pilot", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Air Hostess", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Airline Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "ARCHITECT & DESIGN", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Architect", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Interior Designer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "BANKING & FINANCE", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Chartered Accountant", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Company Secretary", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Accounts/Finance Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Banking Service Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Auditor", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Financial Accountant", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Financial Analyst / Planning", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "BEAUTY & FASHION", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Fashion Designer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Beautician", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "CIVIL SERVICES", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Civil Services (IAS/IPS/IRS/IES/IFS)", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "DEFENCE", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Army", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Navy", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Airforce", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "EDUCATION", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Professor / Lecturer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Teaching / Academician", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Education Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "HOSPITALITY", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Hotel / Hospitality Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "IT & ENGINEERING", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Software Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Hardware Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Engineer - Non IT", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Designer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "LEGAL", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Lawyer & Legal Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "LAW ENFORCEMENT", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Law Enforcement Officer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "MEDICAL", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Doctor", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Health Care Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Paramedical Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Nurse", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "MEDIA & ENTERTAINMENT", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Journalist", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Media Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Entertainment Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Advertising / PR Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Designer", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "MERCHANT NAVY", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Mariner / Merchant Navy", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "SCIENTIST", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Scientist / Researcher", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "TOP MANAGEMENT", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "CXO / President, Director, Chairman", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Business Analyst", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "OTHERS", "", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Consultant", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Customer Care Professional", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Social Worker", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Sportsman", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Technician", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Arts & Craftsman", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Student", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Librarian", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Business Owner / Entrepreneur", false));
        occupationOptions.add(new DialogCheckableOptionItem("", "", "Not Working", false));
    }

    @Override
    public void onClick(View view) {
        // Each branch follows one pattern: set a fresh adapter, keep it in optionAdapter or
        // checkableAdapter so search and confirm work on it, remember the field in pendingTarget,
        // then show the dialog.
        if (view == ageFromView) {
            optionList.setAdapter(optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, ageOptions));
            pendingTarget = view;
            optionDialog.show();
        } else if (view == ageToView) {
            ageToOptions.clear();

            // Expects ageFromView to hold a number. The list then runs from that age to 49; for
            // example "25" yields the 25 rows 25 to 49, so "to" can never be below "from".
            int ageFrom = Integer.parseInt(ageFromView.getText().toString());

            for (int age = ageFrom; age < 50; age++) {
                ageToOptions.add(new DialogOptionItem("" + age, "", "" + age));
            }

            optionList.setAdapter(optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, ageToOptions));
            pendingTarget = view;
            optionDialog.show();
        } else if (view == heightFromView) {
            optionList.setAdapter(optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, heightOptions));
            pendingTarget = view;
            optionDialog.show();
        } else if (view == heightToView) {
            filteredHeightOptions.clear();

            // The error branch runs only when heightFromId is null or blank. The "-1" set for
            // "Any" passes and parses to -1.
            if (heightFromId != null && heightFromId.trim().length() > 0) {
                heightFromView.setError(null);

                // For from = 14 the loop copies indices 15 to 37, "5 ft 2 in" through "7 ft". For
                // from = -1 it starts at index 0 and offers the whole list, "Any" included.
                int from = Integer.parseInt(heightFromId);

                // Offers the selected "from" height and every height above it
                for (int index = from + 1; index < heightOptions.size(); index++) {
                    filteredHeightOptions.add(heightOptions.get(index));
                }

                optionList.setAdapter(optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, filteredHeightOptions));
                pendingTarget = view;
                optionDialog.show();
            } else {
                heightFromView.requestFocus();
                heightFromView.setError("Select preferred height from");
            }
        } else if (view == maritalStatusView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, maritalStatusOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == physicalStatusView) {
            optionList.setAdapter(optionAdapter = new DialogOptionAdapter(EditPreferenceActivity.this, physicalStatusOptions));
            pendingTarget = view;
            optionDialog.show();
        } else if (view == eatingHabitsView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, eatingHabitsOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == drinkingHabitsView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, drinkingHabitsOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == smokingHabitsView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, smokingHabitsOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == casteView) {
            // The dialog opens at once, possibly empty. Rows are added when GetAllCastes_Async
            // finishes, and it then refreshes checkableAdapter.
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, casteOptions));
            pendingTarget = view;
            checkableDialog.show();

            // A non-empty list means castes were already loaded, so nothing is fetched again; the
            // empty branch is intended.
            if (casteOptions.size() > 0) {
            } else if (connectionDetector.isConnectingToInternet()) {
                // The request names "Hindu" as a fixed literal, independent of the religion text
                // on screen.
                String url = Config.get_url + "action=get_all_castes&caste_religion=Hindu";
                castesTask = new GetAllCastes_Async();
                castesTask.execute(url);
            } else {
                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == motherTongueView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, motherTongueOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == starView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, starOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == manglikView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, manglikOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == educationView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, educationOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == occupationView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, occupationOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == countryView) {
            // Countries are fetched once. The same response also fills the citizenship list, so a
            // later citizenship tap finds its rows ready.
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, countryOptions));
            pendingTarget = view;
            checkableDialog.show();

            if (countryOptions.size() > 0) {
            } else if (connectionDetector.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_all_countries";
                countriesTask = new GetAllCountries_Async();
                countriesTask.execute(url);
            } else {
                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == stateView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, stateOptions));
            pendingTarget = view;
            checkableDialog.show();

            if (stateOptions.size() > 0) {
            } else if (connectionDetector.isConnectingToInternet()) {
                // The comma-joined country ids go into the query unencoded, for example
                // "country_ids=1,5". They come from the last country confirmation or from the
                // extras.
                String url = Config.get_url + "action=get_all_states_for_countries&country_ids=" + countryIds;
                statesTask = new GetAllStates_Async();
                statesTask.execute(url);
            } else {
                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == cityView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, cityOptions));
            pendingTarget = view;
            checkableDialog.show();

            if (cityOptions.size() > 0) {
            } else if (connectionDetector.isConnectingToInternet()) {
                // Cities are requested for the joined state ids. The list is empty again whenever
                // states were re-confirmed, so a fresh fetch follows each state change.
                String url = Config.get_url + "action=get_all_cities_for_states&state_ids=" + stateIds;
                citiesTask = new GetAllCities_Async();
                citiesTask.execute(url);
                Log.e("url", "url " + url);
            } else {
                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == citizenshipView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, citizenshipOptions));
            pendingTarget = view;
            checkableDialog.show();

            // Citizenship options are loaded together with the country list
            if (countryOptions.size() > 0) {
            } else if (connectionDetector.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_all_countries";
                countriesTask = new GetAllCountries_Async();
                countriesTask.execute(url);
                Log.e("url", "url " + url);
            } else {
                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == residentialStatusView) {
            checkableList.setAdapter(checkableAdapter = new DialogCheckableOptionAdapter(EditPreferenceActivity.this, residentialStatusOptions));
            pendingTarget = view;
            checkableDialog.show();
        } else if (view == doneButton) {

            // Joins the checked rows of the list currently behind the dialog. With castes 4 "A"
            // and 9 "B" checked, names become "A, B" and ids "4,9"; with none checked both stay
            // empty.
            String checkedNames = "";
            String checkedIds = "";
            int itemsCount = 0;
            for (int index = 0; index < checkableAdapter.getCount(); index++) {
                DialogCheckableOptionItem checkableOptionItem = checkableAdapter.getItem(index);

                if (checkableOptionItem.isOption_checked()) {
                    checkedNames += checkableOptionItem.getOption_subtitle() + ", ";
                    checkedIds += checkableOptionItem.getOption_id() + ",";
                    itemsCount++;
                }
            }

            if (itemsCount > 0) {
                checkedNames = checkedNames.substring(0, checkedNames.length() - 2);
                checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
            }

            ((TextView) pendingTarget).setText("" + checkedNames);

            // Only caste and location fields keep ids; the other checkable fields live only in
            // their text.
            if (pendingTarget == casteView) {
                casteIds = checkedIds;
            } else if (pendingTarget == countryView) {
                // A new country choice clears both lists and texts below it, so states and cities
                // must be fetched and picked again before save accepts the form.
                countryIds = checkedIds;
                stateOptions.clear();
                cityOptions.clear();

                stateView.setText("");
                cityView.setText("");
            } else if (pendingTarget == stateView) {
                // A new state choice clears only the city list and its text.
                stateIds = checkedIds;
                cityOptions.clear();

                cityView.setText("");
            } else if (pendingTarget == cityView) {
                cityIds = checkedIds;
            } else if (pendingTarget == citizenshipView) {
                citizenshipIds = checkedIds;
            }

            // The search text is not cleared here, so the filtered list may still show the next
            // time the dialog opens.
            checkableDialog.dismiss();
        } else if (view == saveButton) {

            // Each branch validates the fields of its type and sends one update action with
            // member_id appended. Fields from the other, hidden layouts are not read.
            if (preferenceType.equals("basic_preference")) {
                String ageFrom = ageFromView.getText().toString();
                String ageTo = ageToView.getText().toString();
                String heightFrom = heightFromView.getText().toString();
                String heightTo = heightToView.getText().toString();
                String maritalStatus = maritalStatusView.getText().toString();
                String physicalStatus = physicalStatusView.getText().toString();
                String eatingHabits = eatingHabitsView.getText().toString();
                String drinkingHabits = drinkingHabitsView.getText().toString();
                String smokingHabits = smokingHabitsView.getText().toString();

                // Checks stop at the first empty field, which gets focus
                // and an error. The request is sent only when every check passes.
                if (ageTo.trim().length() <= 0) {
                    ageToView.requestFocus();
                    ageToView.setError("Select preferred age to");
                } else {
                    ageToView.setError(null);

                    if (heightTo.trim().length() <= 0) {
                        heightToView.requestFocus();
                        heightToView.setError("Select preferred height to");
                    } else {
                        heightToView.setError(null);

                        if (maritalStatus.trim().length() <= 0) {
                            maritalStatusView.requestFocus();
                            maritalStatusView.setError("Select preferred marital status");
                        } else {
                            maritalStatusView.setError(null);

                            if (physicalStatus.trim().length() <= 0) {
                                physicalStatusView.requestFocus();
                                physicalStatusView.setError("Select preferred physical status");
                            } else {
                                physicalStatusView.setError(null);

                                if (eatingHabits.trim().length() <= 0) {
                                    eatingHabitsView.requestFocus();
                                    eatingHabitsView.setError("Select preferred eating habits");
                                } else {
                                    eatingHabitsView.setError(null);

                                    if (drinkingHabits.trim().length() <= 0) {
                                        drinkingHabitsView.requestFocus();
                                        drinkingHabitsView.setError("Select preferred drinking habits");
                                    } else {
                                        drinkingHabitsView.setError(null);

                                        if (smokingHabits.trim().length() <= 0) {
                                            smokingHabitsView.requestFocus();
                                            smokingHabitsView.setError("Select preferred smoking habits");
                                        } else {
                                            smokingHabitsView.setError(null);

                                            if (connectionDetector.isConnectingToInternet()) {
                                                try {
                                                    // Heights are sent as ids and the rest as their
                                                    // displayed text. URLEncoder turns "Never married,
                                                    // Widowed" into "Never+married%2C+Widowed".
                                                    String memberBasicPreferencesURL = Config.get_url + "action=update_member_basic_preference&member_pref_age_from=" + URLEncoder.encode(ageFrom, "utf-8")
                                                            + "&member_pref_age_to=" + URLEncoder.encode(ageTo, "utf-8")
                                                            + "&member_pref_height_from=" + URLEncoder.encode(heightFromId, "utf-8")
                                                            + "&member_pref_height_to=" + URLEncoder.encode(heightToId, "utf-8")
                                                            + "&member_pref_marital_status=" + URLEncoder.encode(maritalStatus, "utf-8")
                                                            + "&member_pref_physical_status=" + URLEncoder.encode(physicalStatus, "utf-8")
                                                            + "&member_pref_eating_habits=" + URLEncoder.encode(eatingHabits, "utf-8")
                                                            + "&member_pref_drinking_habits=" + URLEncoder.encode(drinkingHabits, "utf-8")
                                                            + "&member_pref_smoking_habits=" + URLEncoder.encode(smokingHabits, "utf-8")
                                                            + "&member_id=" + dbHelper.getId();

                                                    updateTask = new UpdatePreference_Async();
                                                    updateTask.execute(memberBasicPreferencesURL);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (preferenceType.equals("religious_preference")) {
                // The caste text is only checked for being non-empty; the request carries
                // casteIds. The "Any" text set at start pairs with casteIds "Any".
                String casteStr = casteView.getText().toString();
                String motherTongue = motherTongueView.getText().toString();
                String star = starView.getText().toString();
                String manglik = manglikView.getText().toString();

                if (casteStr.trim().length() <= 0) {
                    casteView.requestFocus();
                    casteView.setError("Select preferred castes");
                } else {
                    casteView.setError(null);

                    if (motherTongue.trim().length() <= 0) {
                        motherTongueView.requestFocus();
                        motherTongueView.setError("Select preferred mother tongue");
                    } else {
                        motherTongueView.setError(null);

                        if (star.trim().length() <= 0) {
                            starView.requestFocus();
                            starView.setError("Select preferred stars");
                        } else {
                            starView.setError(null);

                            if (manglik.trim().length() <= 0) {
                                manglikView.requestFocus();
                                manglikView.setError("Select preferred manglik status");
                            } else {
                                manglikView.setError(null);

                                if (connectionDetector.isConnectingToInternet()) {
                                    try {
                                        String memberReligiousPreferencesURL = Config.get_url + "action=update_member_religious_preference&member_pref_caste=" + URLEncoder.encode(casteIds, "utf-8")
                                                + "&member_pref_mother_tongue=" + URLEncoder.encode(motherTongue, "utf-8")
                                                + "&member_pref_star=" + URLEncoder.encode(star, "utf-8")
                                                + "&member_pref_manglik=" + URLEncoder.encode(manglik, "utf-8")
                                                + "&member_id=" + dbHelper.getId();

                                        updateTask = new UpdatePreference_Async();
                                        updateTask.execute(memberReligiousPreferencesURL);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else if (preferenceType.equals("professional_preference")) {
                String education = educationView.getText().toString();
                String occupation = occupationView.getText().toString();
                String annualIncomeFrom = annualIncomeFromInput.getText().toString();
                String annualIncomeTo = annualIncomeToInput.getText().toString();

                if (education.trim().length() <= 0) {
                    educationView.requestFocus();
                    educationView.setError("Select preferred education");
                } else {
                    educationView.setError(null);

                    if (occupation.trim().length() <= 0) {
                        occupationView.requestFocus();
                        occupationView.setError("Select preferred occupation");
                    } else {
                        occupationView.setError(null);

                        // A blank "from" becomes "Any" before the next check. So a blank "to" is
                        // then sent as "Above": from "" and to "" go out as "Any" and "Above", and
                        // from "50000" with to "" as "50000" and "Above".
                        if (annualIncomeFrom.trim().length() <= 0) {
                            annualIncomeFrom = "Any";
                        }

                        if (annualIncomeFrom.trim().length() <= 0 && annualIncomeTo.trim().length() <= 0) {
                            annualIncomeTo = "Any";
                        } else if (annualIncomeFrom.trim().length() > 0 && annualIncomeTo.trim().length() <= 0) {
                            annualIncomeTo = "Above";
                        }

                        if (connectionDetector.isConnectingToInternet()) {
                            try {
                                String memberProfessionalPreferencesURL = Config.get_url + "action=update_member_professional_preference&member_pref_education=" + URLEncoder.encode(education, "utf-8")
                                        + "&member_pref_occupation=" + URLEncoder.encode(occupation, "utf-8")
                                        + "&member_pref_annual_income_from=" + URLEncoder.encode(annualIncomeFrom, "utf-8")
                                        + "&member_pref_annual_income_to=" + URLEncoder.encode(annualIncomeTo, "utf-8")
                                        + "&member_id=" + dbHelper.getId();

                                updateTask = new UpdatePreference_Async();
                                updateTask.execute(memberProfessionalPreferencesURL);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (preferenceType.equals("location_preference")) {
                // The texts gate the request, but ids are sent. A screen opened with no stored
                // locations shows "Any" everywhere and passes with empty id strings.
                String country = countryView.getText().toString();
                String state = stateView.getText().toString();
                String city = cityView.getText().toString();
                String citizenship = citizenshipView.getText().toString();

                if (country.trim().length() <= 0) {
                    countryView.requestFocus();
                    countryView.setError("Select preferred countries");
                } else {
                    countryView.setError(null);

                    if (state.trim().length() <= 0) {
                        stateView.requestFocus();
                        stateView.setError("Select preferred states");
                    } else {
                        stateView.setError(null);

                        if (city.trim().length() <= 0) {
                            cityView.requestFocus();
                            cityView.setError("Select preferred cities");
                        } else {
                            cityView.setError(null);

                            if (citizenship.trim().length() <= 0) {
                                citizenshipView.requestFocus();
                                citizenshipView.setError("Select preferred citizenship");
                            } else {
                                citizenshipView.setError(null);

                                if (connectionDetector.isConnectingToInternet()) {
                                    try {
                                        String memberLocationPreferencesURL = Config.get_url + "action=update_member_location_preference&member_pref_country=" + URLEncoder.encode(countryIds, "utf-8")
                                                + "&member_pref_state=" + URLEncoder.encode(stateIds, "utf-8")
                                                + "&member_pref_city=" + URLEncoder.encode(cityIds, "utf-8")
                                                + "&member_pref_citizenship=" + URLEncoder.encode(citizenshipIds, "utf-8")
                                                + "&member_id=" + dbHelper.getId();

                                        updateTask = new UpdatePreference_Async();
                                        updateTask.execute(memberLocationPreferencesURL);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } else if (preferenceType.equals("looking_for")) {
                // No validation for this type: an empty note is sent as an empty parameter.
                String lookingFor = lookingForInput.getText().toString();

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        String memberLookingForURL = Config.get_url + "action=update_member_looking_for&member_pref_looking_for=" + URLEncoder.encode(lookingFor, "utf-8")
                                + "&member_id=" + dbHelper.getId();

                        updateTask = new UpdatePreference_Async();
                        updateTask.execute(memberLookingForURL);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(EditPreferenceActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is taken from the list's current adapter, so a position in a filtered list maps
        // to the visible row, not to the full list.
        DialogOptionItem dialogOptionItem = ((DialogOptionAdapter) optionList.getAdapter()).getItem(position);
        if (dialogOptionItem.getOption_subtitle().length() > 0) {
            ((TextView) pendingTarget).setText("" + dialogOptionItem.getOption_subtitle());

            optionDialog.dismiss();

            // Clearing the search fires the watcher with an empty query, restoring the full
            // adapter before the next opening.
            optionSearch.setText("");

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

            // A new lower bound blanks the upper one, because the "to" lists are built from the
            // "from" value. heightToId keeps its old id until a new pick, but save rejects a blank
            // "to" text first.
            if (pendingTarget == ageFromView) {
                ageToView.setText("");
            } else if (pendingTarget == heightFromView) {
                heightFromId = dialogOptionItem.getOption_id();
                heightToView.setText("");
            } else if (pendingTarget == heightToView) {
                heightToId = dialogOptionItem.getOption_id();
            }
        }
    }

    /**
     * For each checkable field, the text is split on commas and every row whose trimmed subtitle
     * equals a trimmed part, ignoring case, gets checked. For example "Vegetarian, Eggetarian"
     * checks those two rows. Checks are only set here, never cleared, and onCreate calls this
     * once.
     */
    public void updateUI() {
        String[] maritalStatuses = maritalStatusView.getText().toString().split(",");
        if (maritalStatuses.length > 0) {
            for (int index = 0; index < maritalStatuses.length; index++) {
                for (int index1 = 0; index1 < maritalStatusOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = maritalStatusOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + maritalStatuses[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        // casteOptions is still empty when onCreate calls this, so this loop checks nothing.
        // GetAllCastes_Async checks caste rows by id once they arrive.
        String[] casteList = casteView.getText().toString().split(",");
        if (casteList.length > 0) {
            for (int index = 0; index < casteList.length; index++) {
                for (int index1 = 0; index1 < casteOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = casteOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + casteList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] eatingHabitsList = eatingHabitsView.getText().toString().split(",");
        if (eatingHabitsList.length > 0) {
            for (int index = 0; index < eatingHabitsList.length; index++) {
                for (int index1 = 0; index1 < eatingHabitsOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = eatingHabitsOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + eatingHabitsList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] drinkingHabitsList = drinkingHabitsView.getText().toString().split(",");
        if (drinkingHabitsList.length > 0) {
            for (int index = 0; index < drinkingHabitsList.length; index++) {
                for (int index1 = 0; index1 < drinkingHabitsOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = drinkingHabitsOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + drinkingHabitsList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] smokingHabitsList = smokingHabitsView.getText().toString().split(",");
        if (smokingHabitsList.length > 0) {
            for (int index = 0; index < smokingHabitsList.length; index++) {
                for (int index1 = 0; index1 < smokingHabitsOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = smokingHabitsOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + smokingHabitsList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] motherTongueList = motherTongueView.getText().toString().split(",");
        if (motherTongueList.length > 0) {
            for (int index = 0; index < motherTongueList.length; index++) {
                for (int index1 = 0; index1 < motherTongueOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = motherTongueOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + motherTongueList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] starList = starView.getText().toString().split(",");
        if (starList.length > 0) {
            for (int index = 0; index < starList.length; index++) {
                for (int index1 = 0; index1 < starOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = starOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + starList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] manglikList = manglikView.getText().toString().split(",");
        if (manglikList.length > 0) {
            for (int index = 0; index < manglikList.length; index++) {
                for (int index1 = 0; index1 < manglikOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = manglikOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + manglikList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        // Compares by subtitle, so a heading row, whose subtitle is empty, is matched only by a
        // blank part, such as the single part of empty text.
        String[] educationList = educationView.getText().toString().split(",");
        if (educationList.length > 0) {
            for (int index = 0; index < educationList.length; index++) {
                for (int index1 = 0; index1 < educationOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = educationOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + educationList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }

        String[] occupationList = occupationView.getText().toString().split(",");
        if (occupationList.length > 0) {
            for (int index = 0; index < occupationList.length; index++) {
                for (int index1 = 0; index1 < occupationOptions.size(); index1++) {
                    DialogCheckableOptionItem dialogCheckableOptionItem = occupationOptions.get(index1);

                    if (dialogCheckableOptionItem.getOption_subtitle().trim().equalsIgnoreCase("" + occupationList[index].trim())) {
                        dialogCheckableOptionItem.setOption_checked(true);
                    }
                }
            }
        }
    }

    /**
     * Sends the save request behind a progress dialog. On a server result of "true" it reports
     * success to the caller and closes the screen.
     */
    class UpdatePreference_Async extends AsyncTask<String, Void, String> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(EditPreferenceActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Saving preference details");
            // Touching outside does not cancel, but the back key still can, and cancelling stops
            // the task through the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background call. AsyncTask then skips
                    // onPostExecute, so the dialog's own cancel has already closed it.
                    updateTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Null or blank results are handled in onPostExecute as "no response".
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Any other value keeps the screen open with no message. A missing "result"
                    // key throws JSONException, which is only printed.
                    if (jsonObject.getString("result").equals("true")) {
                        Toast.makeText(EditPreferenceActivity.this, "Preference details successfully updated", Toast.LENGTH_SHORT).show();

                        Intent data = new Intent();
                        // RESULT_OK with an empty intent tells the calling screen that the
                        // preference changed.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditPreferenceActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills casteOptions from the server: an "Any" row whose id is "Any", then one row per caste.
     * Rows whose id appears in casteIds are checked.
     */
    class GetAllCastes_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);

                    if (resultObject.getString("result").equals("true")) {
                        JSONArray castesArray = resultObject.getJSONArray("data");

                        JSONObject casteObject;
                        String casteId, casteName;

                        // String.split always returns at least one element, so "" gives [""] and
                        // "Any" gives ["Any"]. The id loop below then checks the "Any" row in the
                        // second case.
                        String[] casteList = casteIds.split(",");

                        if (casteList.length > 0) {
                            casteOptions.add(new DialogCheckableOptionItem("Any", "", "Any", false));
                        } else {
                            casteOptions.add(new DialogCheckableOptionItem("Any", "", "Any", true));
                        }

                        for (int index = 0; index < castesArray.length(); index++) {
                            casteObject = castesArray.getJSONObject(index);
                            casteId = casteObject.getString("caste_id");
                            casteName = casteObject.getString("caste_name");

                            casteOptions.add(new DialogCheckableOptionItem(casteId, "", casteName, false));
                        }

                        if (casteList.length > 0) {
                            for (int index = 0; index < casteOptions.size(); index++) {
                                DialogCheckableOptionItem dialogCheckableOptionItem = casteOptions.get(index);
                                String optionId = dialogCheckableOptionItem.getOption_id();

                                for (int index1 = 0; index1 < casteList.length; index1++) {
                                    // With casteIds "4,9" the rows with ids 4 and 9 are checked.
                                    // Each row stops at its first match.
                                    if (("" + casteList[index1]).trim().equalsIgnoreCase("" + optionId)) {
                                        dialogCheckableOptionItem.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Refreshes whichever adapter the dialog now shows. That is the caste
                        // adapter unless another field was opened before the reply arrived.
                        checkableAdapter.notifyDataSetChanged();
                    } else {
                        // A non-true result empties the list, closes the dialog and blanks the
                        // field, so save asks for castes again and the next tap retries the fetch.
                        casteOptions.clear();
                        checkableDialog.dismiss();

                        casteView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One country response fills both the country and the citizenship lists, each starting with an
     * "Any" row of id "0". That row is pre-checked when the matching id string is empty.
     */
    class GetAllCountries_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);

                    if (resultObject.getString("result").equals("true")) {
                        JSONArray countriesArray = resultObject.getJSONArray("data");

                        JSONObject countryObject;
                        String countryId, countryName;

                        // Split once before the loops. The empty id string yields [""], which
                        // matches no server id, leaving only the flag-set "Any" check.
                        String[] countryList = countryIds.split(",");
                        String[] citizenshipList = citizenshipIds.split(",");

                        if (countryIds.length() > 0) {
                            countryOptions.add(new DialogCheckableOptionItem("0", "", "Any", false));
                        } else {
                            countryOptions.add(new DialogCheckableOptionItem("0", "", "Any", true));
                        }

                        if (citizenshipIds.length() > 0) {
                            citizenshipOptions.add(new DialogCheckableOptionItem("0", "", "Any", false));
                        } else {
                            citizenshipOptions.add(new DialogCheckableOptionItem("0", "", "Any", true));
                        }

                        for (int index = 0; index < countriesArray.length(); index++) {
                            countryObject = countriesArray.getJSONObject(index);
                            countryId = countryObject.getString("country_id");
                            countryName = countryObject.getString("country_name");

                            countryOptions.add(new DialogCheckableOptionItem(countryId, "", countryName, false));
                            citizenshipOptions.add(new DialogCheckableOptionItem(countryId, "", countryName, false));
                        }

                        // Checks each country row whose id is in countryIds; for example "1,5"
                        // checks rows 1 and 5.
                        for (int index = 0; index < countryOptions.size(); index++) {
                            DialogCheckableOptionItem dialogCheckableOptionItem = countryOptions.get(index);
                            String optionId = dialogCheckableOptionItem.getOption_id();

                            if (countryList.length > 0) {
                                for (int index1 = 0; index1 < countryList.length; index1++) {
                                    if (("" + countryList[index1]).trim().equalsIgnoreCase("" + optionId)) {
                                        dialogCheckableOptionItem.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Citizenship rows are checked from citizenshipIds in the same way,
                        // independently of the country selection.
                        for (int index = 0; index < citizenshipOptions.size(); index++) {
                            DialogCheckableOptionItem dialogCheckableOptionItem = citizenshipOptions.get(index);
                            String optionId = dialogCheckableOptionItem.getOption_id();

                            if (citizenshipList.length > 0) {
                                for (int index1 = 0; index1 < citizenshipList.length; index1++) {
                                    if (("" + citizenshipList[index1]).trim().equalsIgnoreCase("" + optionId)) {
                                        dialogCheckableOptionItem.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // There is no failure branch: a non-true result leaves both lists empty,
                        // so the next country or citizenship tap fetches again.
                        checkableAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads states for the current country ids with an "Any" row of id "0", checked when stateIds
     * is empty, and checks rows whose ids appear in stateIds.
     */
    class GetAllStates_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);

                    if (resultObject.getString("result").equals("true")) {
                        JSONArray statesArray = resultObject.getJSONArray("data");

                        JSONObject stateObject;
                        String stateId, stateName;

                        String[] stateList = stateIds.split(",");

                        if (stateIds.length() > 0) {
                            stateOptions.add(new DialogCheckableOptionItem("0", "", "Any", false));
                        } else {
                            stateOptions.add(new DialogCheckableOptionItem("0", "", "Any", true));
                        }

                        for (int index = 0; index < statesArray.length(); index++) {
                            stateObject = statesArray.getJSONObject(index);
                            stateId = stateObject.getString("state_id");
                            stateName = stateObject.getString("state_name");

                            stateOptions.add(new DialogCheckableOptionItem(stateId, "", stateName, false));
                        }

                        for (int index = 0; index < stateOptions.size(); index++) {
                            DialogCheckableOptionItem dialogCheckableOptionItem = stateOptions.get(index);
                            String optionId = dialogCheckableOptionItem.getOption_id();

                            if (stateList.length > 0) {
                                for (int index1 = 0; index1 < stateList.length; index1++) {
                                    if (("" + stateList[index1]).trim().equalsIgnoreCase("" + optionId)) {
                                        dialogCheckableOptionItem.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        checkableAdapter.notifyDataSetChanged();
                    } else {
                        // A non-true result empties states and the cities below them, closes the
                        // dialog and blanks both fields, so save blocks until states are chosen
                        // again.
                        stateOptions.clear();
                        cityOptions.clear();
                        checkableDialog.dismiss();

                        stateView.setText("");
                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads cities for the current state ids in the same way, pre-checking from cityIds and
     * putting the "Any" row first.
     */
    class GetAllCities_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);

                    if (resultObject.getString("result").equals("true")) {
                        JSONArray citiesArray = resultObject.getJSONArray("data");

                        JSONObject cityObject;
                        String cityId, cityName;

                        String[] cityList = cityIds.split(",");

                        if (cityIds.length() > 0) {
                            cityOptions.add(new DialogCheckableOptionItem("0", "", "Any", false));
                        } else {
                            cityOptions.add(new DialogCheckableOptionItem("0", "", "Any", true));
                        }

                        for (int index = 0; index < citiesArray.length(); index++) {
                            cityObject = citiesArray.getJSONObject(index);
                            cityId = cityObject.getString("city_id");
                            cityName = cityObject.getString("city_name");

                            cityOptions.add(new DialogCheckableOptionItem(cityId, "", cityName, false));
                        }

                        for (int index = 0; index < cityOptions.size(); index++) {
                            DialogCheckableOptionItem dialogCheckableOptionItem = cityOptions.get(index);
                            String optionId = dialogCheckableOptionItem.getOption_id();

                            if (cityList.length > 0) {
                                for (int index1 = 0; index1 < cityList.length; index1++) {
                                    if (("" + cityList[index1]).trim().equalsIgnoreCase("" + optionId)) {
                                        dialogCheckableOptionItem.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        checkableAdapter.notifyDataSetChanged();
                    } else {
                        // A non-true result clears only the city list and text; states keep their
                        // selection.
                        cityOptions.clear();
                        checkableDialog.dismiss();

                        cityView.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
