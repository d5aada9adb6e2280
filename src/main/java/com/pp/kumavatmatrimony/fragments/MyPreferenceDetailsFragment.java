/*
 * Shows the signed-in member's partner preferences in five sections (basic, religious,
 * professional, location, looking for) and opens an editor for a section when its header is
 * tapped. When the view is created, connectivity is checked and a background task fetches the
 * member's profile using the id from DBHelper. The task stores each preference value in a field
 * and fills the matching text views. A header tap starts EditPreferenceActivity with that
 * section's stored values under request code 100, and a RESULT_OK for that code runs the same
 * fetch again to refresh the screen. With no connectivity or an empty response, a toast is shown
 * and the host is asked to pop back.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.EditPreferenceActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferenceDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView, so onActivityResult relies on onCreateView having run first.
     */
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;
    /**
     * Holds the latest fetch task; the progress dialog's cancel listener cancels through this
     * field, so it is assigned before execute is called.
     */
    AsyncTask<String, Void, String> asyncTask;
    /**
     * One parser instance shared by every fetch task this fragment starts.
     */
    JSONParser jsonParser = new JSONParser();
    Activity activity;
    /**
     * The hosting activity cast to StartNewFragment; it sets the action bar title and handles
     * every pop back in this fragment. An activity that does not implement it makes the cast throw
     * ClassCastException.
     */
    StartNewFragment host;

    TextView basicPreferenceView;
    TextView ageView;
    TextView heightView;
    TextView maritalStatusView;
    TextView motherTongueView;
    TextView physicalStatusView;
    TextView eatingHabitsView;
    TextView smokingHabitsView;
    TextView drinkingHabitsView;
    /**
     * Raw preference values from the server, set in onPostExecute and passed unchanged to the
     * editor by onClick; they stay null until a fetch succeeds.
     */
    String ageFrom;
    String ageTo;
    String heightFrom;
    /**
     * Display text for the height bounds; heightFrom and heightTo are the codes that decide
     * whether this text or "Any" is shown.
     */
    String heightFromDetails;
    String heightTo;
    String heightToDetails;
    String maritalStatus;
    String motherTongue;
    String physicalStatus;
    String eatingHabits;
    String smokingHabits;
    String drinkingHabits;

    TextView religiousPreferenceView;
    TextView religionView;
    TextView casteView;
    TextView starView;
    TextView gothramView;
    TextView manglikView;
    String religion;
    /**
     * Holds the raw JSON array text as received, not the displayed names, so the editor gets the
     * same array text.
     */
    String caste;
    String star;
    String gothram;
    String manglik;

    TextView professionalPreferenceView;
    TextView educationView;
    TextView occupationView;
    TextView annualIncomeView;
    String education;
    String occupation;
    /**
     * The text "Any" here means no income range, and then annualIncomeTo is not shown.
     */
    String annualIncomeFrom;
    String annualIncomeTo;

    TextView locationPreferenceView;
    TextView countryView;
    TextView stateView;
    TextView cityView;
    TextView citizenshipView;
    TextView residentialStatusView;
    /**
     * Like caste, each of country, state, city and citizenship holds raw JSON array text.
     */
    String country;
    String state;
    String city;
    String citizenship;
    String residentialStatus;

    TextView lookingForView;
    TextView lookingForValueView;
    String lookingForValue;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to the editor started from onClick with code 100 and only on RESULT_OK; a
        // cancelled edit leaves the shown values as they were.
        if((requestCode == 100) && (resultCode == Activity.RESULT_OK)){

            if(connectionDetector.isConnectingToInternet()){

                try {
                    String[] requestData = new String[1];
                    // Same request as onCreateView; the member id is URL-encoded so characters
                    // such as '&' cannot break the query.
                    requestData[0] = Config.get_url + "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");

                    // A fresh task is needed for each fetch because an AsyncTask instance can be
                    // executed only once.
                    asyncTask = new GetMemberProfileDetails_Async();
                    asyncTask.execute(requestData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                // Offline after an edit, the fragment is left just as it is in onCreateView.
                host.popBack("", 0);
            }
        }

    }

    @Override
    public void onClick(View view) {

        // Stays null only for views other than the five headers, which return before any activity
        // is started.
        Intent intent = null;

        // Views are compared by identity against the five header views stored in onCreateView.
        if(view == basicPreferenceView){
            intent = new Intent(activity, EditPreferenceActivity.class);
            // The "type" extra tells EditPreferenceActivity which section's fields to edit; each
            // branch sends only that section's keys.
            intent.putExtra("type", "basic_preference");
            intent.putExtra("member_pref_age_from", ageFrom);
            intent.putExtra("member_pref_age_to", ageTo);
            intent.putExtra("member_pref_height_from", heightFrom);
            intent.putExtra("member_pref_height_from_details", heightFromDetails);
            intent.putExtra("member_pref_height_to", heightTo);
            intent.putExtra("member_pref_height_to_details", heightToDetails);
            intent.putExtra("member_pref_marital_status", maritalStatus);
            intent.putExtra("member_pref_physical_status", physicalStatus);
            intent.putExtra("member_pref_eating_habits", eatingHabits);
            intent.putExtra("member_pref_smoking_habits", smokingHabits);
            intent.putExtra("member_pref_drinking_habits", drinkingHabits);

        } else if(view == religiousPreferenceView){
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "religious_preference");
            intent.putExtra("member_pref_religion", religion);
            // Mother tongue is sent with the religious section even though its value is shown in
            // the basic section.
            intent.putExtra("member_pref_mother_tongue", motherTongue);
            intent.putExtra("member_pref_caste", caste);
            intent.putExtra("member_pref_star", star);
            intent.putExtra("member_pref_gothram", gothram);
            intent.putExtra("member_pref_manglik", manglik);

        } else if(view == professionalPreferenceView){
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "professional_preference");
            intent.putExtra("member_pref_education", education);
            intent.putExtra("member_pref_occupation", occupation);
            intent.putExtra("member_pref_annual_income_from", annualIncomeFrom);
            intent.putExtra("member_pref_annual_income_to", annualIncomeTo);

        } else if(view == locationPreferenceView){
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "location_preference");
            intent.putExtra("member_pref_country", country);
            intent.putExtra("member_pref_state", state);
            intent.putExtra("member_pref_city", city);
            intent.putExtra("member_pref_citizenship", citizenship);
            intent.putExtra("member_pref_residential_status", residentialStatus);

        } else if(view == lookingForView) {
            intent = new Intent(activity, EditPreferenceActivity.class);
            intent.putExtra("type", "looking_for");
            intent.putExtra("member_pref_looking_for", lookingForValue);

        } else {
            return;
        }

        // Started from the fragment so the result comes back to this fragment's onActivityResult;
        // the code 100 must match the check there.
        this.startActivityForResult(intent, 100);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_my_preference_details, container, false);

        // Both fields refer to the same activity; host is the same object seen through the
        // StartNewFragment interface.
        activity = getActivity();
        host = (StartNewFragment) getActivity();

        host.setActionBarTitle("My Preferences");

        //Basic preference
        basicPreferenceView = (TextView) rootView.findViewById(R.id.tvBasicPreference);
        ageView = (TextView) rootView.findViewById(R.id.tvMemberPrefAge);
        heightView = (TextView) rootView.findViewById(R.id.tvMemberPrefHeight);
        maritalStatusView = (TextView) rootView.findViewById(R.id.tvMemberPrefMaritalStatus);
        motherTongueView = (TextView) rootView.findViewById(R.id.tvMemberPrefMotherTongue);
        physicalStatusView = (TextView) rootView.findViewById(R.id.tvMemberPrefPhysicalStatus);
        eatingHabitsView = (TextView) rootView.findViewById(R.id.tvMemberPrefEatingHabits);
        smokingHabitsView = (TextView) rootView.findViewById(R.id.tvMemberPrefSmokingHabits);
        drinkingHabitsView = (TextView) rootView.findViewById(R.id.tvMemberPrefDrinkingHabits);

        //Religious preference
        religiousPreferenceView = (TextView) rootView.findViewById(R.id.tvReligiousPreference);
        religionView = (TextView) rootView.findViewById(R.id.tvMemberPrefReligion);
        casteView = (TextView) rootView.findViewById(R.id.tvMemberPrefCaste);
        starView = (TextView) rootView.findViewById(R.id.tvMemberPrefStar);
        gothramView = (TextView) rootView.findViewById(R.id.tvMemberPrefGothram);
        manglikView = (TextView) rootView.findViewById(R.id.tvMemberPrefManglik);

        //Professional preference
        professionalPreferenceView = (TextView) rootView.findViewById(R.id.tvProfessionalPreference);
        educationView = (TextView) rootView.findViewById(R.id.tvMemberPrefEducation);
        occupationView = (TextView) rootView.findViewById(R.id.tvMemberPrefOccupation);
        annualIncomeView = (TextView) rootView.findViewById(R.id.tvMemberPrefAnnualIncome);

        //Location preference
        locationPreferenceView = (TextView) rootView.findViewById(R.id.tvLocationPreference);
        countryView = (TextView) rootView.findViewById(R.id.tvMemberPrefCountry);
        stateView = (TextView) rootView.findViewById(R.id.tvMemberPrefState);
        cityView = (TextView) rootView.findViewById(R.id.tvMemberPrefCity);
        citizenshipView = (TextView) rootView.findViewById(R.id.tvMemberPrefCitizenship);
        residentialStatusView = (TextView) rootView.findViewById(R.id.tvMemberPrefResidentialStatus);

        //Looking for
        lookingForView = (TextView) rootView.findViewById(R.id.tvLookingFor);
        lookingForValueView = (TextView) rootView.findViewById(R.id.tvMemberPrefLookingFor);


        // The helpers are built after the views are found because the fetch below needs both, and
        // onActivityResult uses them later.
        connectionDetector = new ConnectionDetector(activity);
        dbHelper = new DBHelper(activity);

        // Header listeners are set only on this online path; offline, the fragment pops back
        // without making its headers tappable.
        if(connectionDetector.isConnectingToInternet()){

            try {
                String[] requestData = new String[1];
                requestData[0] = Config.get_url + "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");

                asyncTask = new GetMemberProfileDetails_Async();
                asyncTask.execute(requestData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Listeners are attached as soon as the fetch starts, so a tap before it finishes
            // sends the still-null fields as extras.
            basicPreferenceView.setOnClickListener(this);
            religiousPreferenceView.setOnClickListener(this);
            professionalPreferenceView.setOnClickListener(this);
            locationPreferenceView.setOnClickListener(this);
            lookingForView.setOnClickListener(this);
        }else{
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            host.popBack("", 0);

        }

        return rootView;
    }

    /**
     * Fetch cycle: onPreExecute shows a progress dialog on the UI thread, doInBackground runs the
     * GET off it, and onPostExecute dismisses the dialog and fills fields and views back on the UI
     * thread.
     */
    class GetMemberProfileDetails_Async extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it exists only while a fetch
         * is running.
         */
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // The response text from the single URL in params is handed unchanged to
            // onPostExecute.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before any check so the dialog closes on the success, empty and
            // parse-error paths alike.
            progressDialog.dismiss();

            // A null or whitespace-only response counts as no response and goes to the else
            // branch.
            if ((result != null) && (result.trim().length() > 0)) {
                try {

                    // A malformed body or any missing key throws JSONException, which stops the
                    // work at that point: fields and views already set keep their new values, and
                    // the rest keep their old ones.
                    JSONObject jsonObject = new JSONObject(result);

                    // Any "result" other than "true" leaves the fields and the views
                    // unchanged, and no message is shown.
                    if (jsonObject.getString("result").equals("true")) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        // getString throws for a missing key, and a JSON null comes back as the
                        // four-letter text "null", which is why several values below are checked
                        // against "null".
                        ageFrom = data.getString("member_pref_age_from");
                        ageTo = data.getString("member_pref_age_to");
                        heightFrom = data.getString("member_pref_height_from");
                        heightFromDetails = data.getString("member_pref_height_from_details");
                        heightTo = data.getString("member_pref_height_to");
                        heightToDetails = data.getString("member_pref_height_to_details");
                        maritalStatus = data.getString("member_pref_marital_status");
                        motherTongue = data.getString("member_pref_mother_tongue");
                        physicalStatus = data.getString("member_pref_physical_status");
                        eatingHabits = data.getString("member_pref_eating_habits");
                        smokingHabits = data.getString("member_pref_smoking_habits");
                        drinkingHabits = data.getString("member_pref_drinking_habits");

                        religion = data.getString("member_pref_religion");
                        caste = data.getString("member_pref_caste");
                        star = data.getString("member_pref_star");
                        gothram = data.getString("member_pref_gothram");
                        manglik = data.getString("member_pref_manglik");

                        education = data.getString("member_pref_education");
                        occupation = data.getString("member_pref_occupation");
                        annualIncomeFrom = data.getString("member_pref_annual_income_from");
                        annualIncomeTo = data.getString("member_pref_annual_income_to");

                        country = data.getString("member_pref_country");
                        state = data.getString("member_pref_state");
                        city = data.getString("member_pref_city");
                        citizenship = data.getString("member_pref_citizenship");
                        residentialStatus = data.getString("member_pref_residential_status");

                        lookingForValue = data.getString("member_pref_looking_for");

                        //Basic Preferences
                        ageView.setText("" + ageFrom + " - " + ageTo + " Yrs");
                        // Either height code equal to "-1" shows "Any"; for example, heightFrom
                        // "-1" with heightTo "10" shows "Any". Otherwise the two detail texts are
                        // joined with " - ".
                        heightView.setText("" + ((heightFrom.equalsIgnoreCase("-1") || heightTo.equalsIgnoreCase("-1")) ? "Any" : heightFromDetails + " - " + heightToDetails));
                        maritalStatusView.setText("" + maritalStatus);
                        // A stored null is shown as an empty string rather than the text "null".
                        motherTongueView.setText("" + (motherTongue.equalsIgnoreCase("null") ? "" : motherTongue));
                        physicalStatusView.setText("" + physicalStatus);
                        eatingHabitsView.setText("" + eatingHabits);
                        smokingHabitsView.setText("" + smokingHabits);
                        drinkingHabitsView.setText("" + drinkingHabits);

                        //Religious preference
                        religionView.setText("" + (religion.equalsIgnoreCase("null") ? "" : religion));

                        // Caste arrives as text that holds a JSON array of objects with
                        // "caste_name", or as the text "null" when none was ever stored, which
                        // reads as an empty list. The other lists below arrive the same way.
                        JSONArray casteJsonArray = new JSONArray(caste.equalsIgnoreCase("null") ? "[]" : caste);

                        // The list is built as "name, " per entry, and the final separator is cut
                        // off afterwards.
                        String tempCaste = "";
                        int casteCount = 0;

                        // getJSONObject throws if an element is not an object, and getString
                        // throws if it lacks "caste_name"; either ends parsing through the catch
                        // below.
                        for(int i = 0; i < casteJsonArray.length(); i++){
                            tempCaste += casteJsonArray.getJSONObject(i).getString("caste_name") + ", ";
                            casteCount++;
                        }

                        if(casteCount > 0){
                            // Removes the trailing ", ": entries A and B build "A, B, ", which
                            // becomes "A, B". This runs only when there is at least one entry, so
                            // an empty string is never cut.
                            tempCaste = tempCaste.substring(0, tempCaste.length() - 2);
                        }

                        // An empty list shows "Any", whereas blanked single values such as
                        // religion show an empty string.
                        casteView.setText("" + (casteCount > 0 ? tempCaste : "Any"));

                        // Star and gothram are shown as plain text, not parsed as arrays like
                        // caste.
                        starView.setText("" + (star.equalsIgnoreCase("null") ? "" : star));

                        gothramView.setText("" + (gothram.equalsIgnoreCase("null") ? "" : gothram));

                        manglikView.setText("" + manglik);

                        //Professional preference
                        educationView.setText("" + (education.equalsIgnoreCase("null") ? "" : education));

                        occupationView.setText("" + (occupation.equalsIgnoreCase("null") ? "" : occupation));

                        // Only the lower bound is checked, case-sensitively: "Any" shows "Any"
                        // whatever the upper bound is; otherwise, for example, from "X" and to "Y"
                        // show "X To Y".
                        annualIncomeView.setText("" + (annualIncomeFrom.equals("Any") ? "Any" : annualIncomeFrom + " To " + annualIncomeTo));

                        //Location preference

                        //Country
                        JSONArray countryJsonArray = new JSONArray(country.equalsIgnoreCase("null") ? "[]" : country);

                        // Same pattern as caste: the array text is parsed, "country_name" values
                        // are joined with ", ", and an empty list shows "Any".
                        String tempCountry = "";
                        int countryCount = 0;

                        for(int i = 0; i < countryJsonArray.length(); i++){
                            tempCountry += countryJsonArray.getJSONObject(i).getString("country_name") + ", ";
                            countryCount++;
                        }

                        if(countryCount > 0){
                            tempCountry = tempCountry.substring(0, tempCountry.length() - 2);
                        }

                        countryView.setText("" + (countryCount > 0 ? tempCountry : "Any"));

                        //State
                        JSONArray stateJsonArray = new JSONArray(state.equalsIgnoreCase("null") ? "[]" : state);

                        // State entries are read by the key "state_name".
                        String tempState = "";
                        int stateCount = 0;

                        for(int i = 0; i < stateJsonArray.length(); i++){
                            tempState += stateJsonArray.getJSONObject(i).getString("state_name") + ", ";
                            stateCount++;
                        }

                        if(stateCount > 0){
                            tempState = tempState.substring(0, tempState.length() - 2);
                        }

                        stateView.setText("" + (stateCount > 0 ? tempState : "Any"));

                        //City
                        JSONArray cityJsonArray = new JSONArray(city.equalsIgnoreCase("null") ? "[]" : city);

                        // City entries are read by the key "city_name".
                        String tempCity = "";
                        int cityCount = 0;

                        for(int i = 0; i < cityJsonArray.length(); i++){
                            tempCity += cityJsonArray.getJSONObject(i).getString("city_name") + ", ";
                            cityCount++;
                        }

                        if(cityCount > 0){
                            tempCity = tempCity.substring(0, tempCity.length() - 2);
                        }

                        cityView.setText("" + (cityCount > 0 ? tempCity : "Any"));

                        //Citizenship
                        JSONArray citizenshipJsonArray = new JSONArray(citizenship.equalsIgnoreCase("null") ? "[]" : citizenship);

                        String tempCitizenship = "";
                        int citizenshipCount = 0;

                        for(int i = 0; i < citizenshipJsonArray.length(); i++){
                            // Citizenship entries use the same "country_name" key as the country
                            // list.
                            tempCitizenship += citizenshipJsonArray.getJSONObject(i).getString("country_name") + ", ";
                            citizenshipCount++;
                        }

                        if(citizenshipCount > 0){
                            tempCitizenship = tempCitizenship.substring(0, tempCitizenship.length() - 2);
                        }

                        citizenshipView.setText("" + (citizenshipCount > 0 ? tempCitizenship : "Any"));

                        // Residential status and manglik are shown as received, with no "null"
                        // blanking.
                        residentialStatusView.setText("" + residentialStatus);

                        //Looking for
                        lookingForValueView.setText("" + (lookingForValue.equalsIgnoreCase("null") ? "" : lookingForValue));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // An empty response closes the screen, unlike a parse failure, which stays silent
                // and leaves the screen open.
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                host.popBack("", 0);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the activity held in the fragment field, with the shared progress layout
            // and a section-specific message.
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textMessage.setText("Getting preference details");
            // A touch outside does not close the dialog, but Back still cancels it, which runs the
            // listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels the running fetch through the fragment field, so onPostExecute does
                    // not run for it; the dialog is already closed by the cancel itself.
                    asyncTask.cancel(true);

                    // Leaving on cancel means the screen never stays open without its data loaded.
                    host.popBack("", 0);
                }
            });
            progressDialog.show();
        }
    }
}
