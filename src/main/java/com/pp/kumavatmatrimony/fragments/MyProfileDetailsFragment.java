/*
 * Shows the signed-in member's own profile and sends edits of each section to EditProfileActivity.
 * onCreateView binds the views and, when a connection is detected, starts
 * GetMemberProfileDetails_Async with a URL that carries the stored member id. Its onPostExecute
 * parses the JSON reply into the String fields, fills the views, and hides optional rows based on
 * those values. onClick reads the same fields to build the edit intent for the tapped section
 * heading and launches it with request code 100. onActivityResult repeats the fetch when an edit
 * returns RESULT_OK, so the screen shows the saved data; tapping the photo opens
 * MyProfilePhotosFragment instead.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.EditProfileActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.ImageLoader;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the photo and the seven section headings, and
 * onClick tells them apart by object reference.
 */
public class MyProfileDetailsFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Cached from getActivity() in onCreateView and used as the Context for dialogs, toasts,
	 * intents and helpers, so it is null until onCreateView has run.
	 */
	Activity activity;
	/**
	 * The host activity cast to StartNewFragment; it supplies the action bar title, fragment
	 * navigation and popping back.
	 */
	StartNewFragment navigator;
	ImageView profileImage;
	/**
	 * Most of these show one profile value each. fewWordsAboutText, basicDetailsText,
	 * religiousInformationText, professionalInformationText, locationText, familyDetailsText and
	 * aboutFamilyLinkText are the clickable section headings that onClick matches. aboutFamilyText
	 * only displays the family description.
	 */
	TextView nameText, genderText, ageText, heightText, weightText, maritalStatusText, childrenText, childrenLivingWithText,
			motherTongueText, physicalStatusText, bodyTypeText, complexionText, profileCreatedByText, eatingHabitsText,
			drinkingHabitsText, smokingHabitsText, religionText, casteText, subcasteText, gothramText, starText, raasiText,
			zodiacText, doshamText, educationCategoryText, collegeInstitutionText, educationDetailsText, occupationText, 
			occupationDetailsText, employedInText, annualIncomeText, countryText, stateText, cityText, citizenshipText, 
			residentialStatusText, familyValuesText, familyTypeText, familyStatusText, fathersOccupationText,
			mothersOccupationText, brothersText, brothersMarriedText, sistersText, sistersMarriedText, ancestralOriginText,
			aboutFamilyText, aboutText, basicDetailsText, religiousInformationText, professionalInformationText,
			locationText, familyDetailsText, aboutFamilyLinkText, fewWordsAboutText;
	/**
	 * Row containers whose visibility onPostExecute switches, so an empty or non-applicable value
	 * hides its label as well as its text.
	 */
	LinearLayout weightLayout, childrenLayout, childrenLivingWithLayout, bodyTypeLayout, complexionLayout,
			collegeInstitutionLayout, employedInLayout, annualIncomeLayout, residentialStatusLayout, brothersLayout,
			sistersLayout, zodiacLayout, occupationDetailsLayout;
	
	ImageLoader imageLoader;
	DBHelper dbHelper;
	ConnectionDetector connectionDetector;
	/**
	 * Held in a field so the progress dialog's cancel listener can reach the running task; each
	 * fetch replaces it with a new instance.
	 */
	AsyncTask<String, Void, String> profileTask;
	/**
	 * Shared by every fetch; its request is made on the background thread in doInBackground.
	 */
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * The last values loaded from the server, exactly as getString returned them. They stay null
	 * until the first successful load, and onClick forwards whatever they hold at that moment. Ids
	 * such as casteId, countryId, stateId, cityId and citizenship are kept next to the display
	 * names because the editor receives both.
	 */
	String about, name, gender, dob, height, weight, maritalStatus, children, childrenLivingWith, motherTongue, physicalStatus,
		bodyType, complexion, profileFor, eatingHabits, drinkingHabits, smokingHabits, religion, casteId, casteName, subcaste,
		gothram, star, raasi, zodiac, dosham, education, collegeInstitution, educationDetails, occupation, occupationDetails,
		employedIn, annualIncome, countryId, country, stateId, state, cityId, cityName, citizenship, citizenshipCountry,
		residentialStatus, familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation, brothers,
		brothersMarried, sisters, sistersMarried, ancestralOrigin, aboutFamily, doshamDetails, heightDetails, weightDetails,
		ancestralOriginDetails;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used by every edit launch in onClick, so only returns from those
		// launches are handled here.
		if(requestCode == 100){
			// Only a confirmed save reloads the data; a cancelled edit leaves the shown values as
			// they are.
			if(resultCode == Activity.RESULT_OK)
			{
				if(connectionDetector.isConnectingToInternet())
				{
					// This builds the same request as onCreateView, and the two URLs must stay in
					// step.
					String [] url = new String[1];
					try {
						// The stored member id is URL-encoded so characters such as spaces or
						// ampersands cannot break the query string.
						url[0] = Config.get_url+"action=get_my_profile_details&member_id="+URLEncoder.encode(dbHelper.getId(), "utf-8");
						// A fresh task is created because an AsyncTask instance can be executed
						// only once.
						profileTask = new GetMemberProfileDetails_Async();
						profileTask.execute(url);
					} catch (UnsupportedEncodingException e) {
						// Every Java platform must support UTF-8, so this branch is not expected
						// to run; if it did, no reload would start.
						e.printStackTrace();
					}
				}else{
					// When offline, the edit is already saved but the screen keeps showing the
					// values it had before the edit.
					Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {	
		// The photo leads to a fragment, not the edit screen, so it is handled before the intent
		// branches.
		if(v == profileImage)
		{
			navigator.startFragment(new MyProfilePhotosFragment(), false, "My Photos");
		}else
		{
			// The intent is assigned in each matching branch and the final else returns, so it is
			// always set by the time startActivityForResult runs.
			Intent intent;
			if(v == fewWordsAboutText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				// The "type" extra tells EditProfileActivity which section to edit; the remaining
				// member_* extras carry that section's current values.
				intent.putExtra("type", "few_words_about");
				intent.putExtra("member_about", about);
			}else if(v == basicDetailsText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "basic_details");
				// Both the raw height and weight and their ...Details forms are sent, although
				// onPostExecute displays only the details forms.
				intent.putExtra("member_profile_for", profileFor);
				intent.putExtra("member_name", name);
				intent.putExtra("member_gender", gender);
				intent.putExtra("member_dob", dob);
				intent.putExtra("member_height", height);
				intent.putExtra("member_height_details", heightDetails);
				intent.putExtra("member_weight", weight);
				intent.putExtra("member_weight_details", weightDetails);
				intent.putExtra("member_marital_status", maritalStatus);
				intent.putExtra("member_children", children);
				intent.putExtra("member_children_livingwith", childrenLivingWith);
				intent.putExtra("member_body_type", bodyType);
				intent.putExtra("member_complexion", complexion);
				intent.putExtra("member_mother_tongue", motherTongue);
				intent.putExtra("member_physical_status", physicalStatus);
				intent.putExtra("member_eating_habits", eatingHabits);
				intent.putExtra("member_drinking_habits", drinkingHabits);
				intent.putExtra("member_smoking_habits", smokingHabits);
			}else if(v == religiousInformationText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "religious_information");
				intent.putExtra("member_religion", religion);
				// Caste is passed as both the id and the display name; the location branch does
				// the same for city, state and country.
				intent.putExtra("member_caste_id", casteId);
				intent.putExtra("member_caste", casteName);
				intent.putExtra("member_subcaste", subcaste);
				intent.putExtra("member_gothram", gothram);
				intent.putExtra("member_star", star);
				intent.putExtra("member_raasi", raasi);
				intent.putExtra("member_zodiac", zodiac);
				intent.putExtra("member_dosham", dosham);
				// Dosham and its details travel together; onPostExecute shows the details unless
				// dosham is exactly "No".
				intent.putExtra("member_dosham_details", doshamDetails);
			}else if(v == professionalInformationText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "professional_information");
				intent.putExtra("member_education", education);
				intent.putExtra("member_college_institution", collegeInstitution);
				intent.putExtra("member_education_details", educationDetails);
				intent.putExtra("member_occupation", occupation);
				intent.putExtra("member_occupation_details", occupationDetails);
				intent.putExtra("member_employed_in", employedIn);
				// These values are sent even when the occupation is student or not working and
				// their rows are hidden on screen.
				intent.putExtra("member_annual_income", annualIncome);
			}else if(v == locationText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "location");
				intent.putExtra("member_city_id", cityId);
				intent.putExtra("member_city", cityName);
				intent.putExtra("member_state_id", stateId);
				intent.putExtra("member_state", state);
				intent.putExtra("member_country_id", countryId);
				intent.putExtra("member_country", country);
				// citizenship holds an id, the same value onPostExecute compares with countryId to
				// decide whether residential status is shown.
				intent.putExtra("member_citizenship_id", citizenship);
				// Android's org.json getString turns a JSON null into the text "null", so that
				// text means no citizenship country was given and the residence country is used
				// instead, as is a field still null before the profile has loaded. This must match
				// the fallback used for the displayed citizenship in onPostExecute.
				intent.putExtra("member_citizenship", ("" + citizenshipCountry).equalsIgnoreCase("null") ? country : citizenshipCountry);
				intent.putExtra("member_residential_status", residentialStatus);
			}else if(v == familyDetailsText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "family_details");
				intent.putExtra("member_family_values", familyValues);
				intent.putExtra("member_family_type", familyType);
				intent.putExtra("member_family_status", familyStatus);
				intent.putExtra("member_fathers_occupation", fathersOccupation);
				intent.putExtra("member_mothers_occupation", mothersOccupation);
				intent.putExtra("member_brothers", brothers);
				intent.putExtra("member_brothers_married", brothersMarried);
				intent.putExtra("member_sisters", sisters);
				intent.putExtra("member_sisters_married", sistersMarried);
				intent.putExtra("member_ancestral_origin", ancestralOrigin);
				// The details are sent alongside the origin because the display switches to them
				// when the origin is "others".
				intent.putExtra("member_ancestral_origin_details", ancestralOriginDetails);
			}else if(v == aboutFamilyLinkText)
			{
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("type", "about_family");
				// Only this heading opens the family description editor; aboutFamilyText itself
				// takes no clicks.
				intent.putExtra("member_about_family", aboutFamily);
			}else
			{
				// Any other view that reaches this listener is ignored and nothing is launched.
				return;
			}
			// Request code 100 routes the editor's result back to onActivityResult.
			startActivityForResult(intent, 100);
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_my_profile_details, container, false);
		
		activity = getActivity();
		// If the host activity does not implement StartNewFragment, this cast throws
		// ClassCastException.
		navigator = (StartNewFragment)getActivity();
		navigator.setActionBarTitle("My Profile");
		
		profileImage = (ImageView)rootView.findViewById(R.id.ivMemberProfile);
		aboutText = (TextView)rootView.findViewById(R.id.tvMemberAbout);
		nameText = (TextView)rootView.findViewById(R.id.tvMemberName);
		genderText = (TextView)rootView.findViewById(R.id.tvMemberGender);
		ageText = (TextView)rootView.findViewById(R.id.tvMemberAge);
		heightText = (TextView)rootView.findViewById(R.id.tvMemberHeight);
		// Each row layout is looked up next to its value view; onPostExecute toggles the layout
		// and sets text on the view inside it.
		weightLayout = (LinearLayout) rootView.findViewById(R.id.llWeight);
		weightText = (TextView)rootView.findViewById(R.id.tvMemberWeight);
		maritalStatusText = (TextView)rootView.findViewById(R.id.tvMemberMaritalStatus);
		childrenText = (TextView)rootView.findViewById(R.id.tvMemberChildren);
		childrenLivingWithText = (TextView)rootView.findViewById(R.id.tvMemberChildrenLivingWith);
		motherTongueText = (TextView)rootView.findViewById(R.id.tvMemberMotherTongue);
		physicalStatusText = (TextView)rootView.findViewById(R.id.tvMemberPhysicalStatus);
		bodyTypeLayout = (LinearLayout) rootView.findViewById(R.id.llBodyType);
		bodyTypeText = (TextView)rootView.findViewById(R.id.tvMemberBodyType);
		complexionLayout = (LinearLayout) rootView.findViewById(R.id.llComplexion);
		complexionText = (TextView)rootView.findViewById(R.id.tvMemberComplexion);
		profileCreatedByText = (TextView)rootView.findViewById(R.id.tvMemberProfileCreatedBy);
		eatingHabitsText = (TextView)rootView.findViewById(R.id.tvMemberEatingHabits);
		drinkingHabitsText = (TextView)rootView.findViewById(R.id.tvMemberDrinkingHabits);
		smokingHabitsText = (TextView)rootView.findViewById(R.id.tvMemberSmokingHabits);
		religionText = (TextView)rootView.findViewById(R.id.tvMemberReligion);
		casteText = (TextView)rootView.findViewById(R.id.tvMemberCaste);
		subcasteText = (TextView)rootView.findViewById(R.id.tvMemberSubcaste);
		gothramText = (TextView)rootView.findViewById(R.id.tvMemberGothram);
		starText = (TextView)rootView.findViewById(R.id.tvMemberStar);
		raasiText = (TextView)rootView.findViewById(R.id.tvMemberRaasi);
		zodiacLayout = (LinearLayout) rootView.findViewById(R.id.llZodiac);
		zodiacText = (TextView)rootView.findViewById(R.id.tvMemberZodiac);
		doshamText = (TextView)rootView.findViewById(R.id.tvMemberDosham);
		educationCategoryText = (TextView)rootView.findViewById(R.id.tvMemberEducationCategory);
		collegeInstitutionLayout = (LinearLayout) rootView.findViewById(R.id.llCollegeInstitution);
		collegeInstitutionText = (TextView)rootView.findViewById(R.id.tvMemberCollegeInstitution);
		educationDetailsText = (TextView)rootView.findViewById(R.id.tvMemberEducationDetails);
		occupationText = (TextView)rootView.findViewById(R.id.tvMemberOccupation);
		occupationDetailsText = (TextView)rootView.findViewById(R.id.tvMemberOccupationDetails);
		occupationDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llOccupationDetails);
		employedInLayout = (LinearLayout) rootView.findViewById(R.id.llEmployedIn);
		employedInText = (TextView)rootView.findViewById(R.id.tvMemberEmployedIn);
		annualIncomeLayout = (LinearLayout) rootView.findViewById(R.id.llAnnualIncome);
		annualIncomeText = (TextView)rootView.findViewById(R.id.tvMemberAnnualIncome);
		countryText = (TextView)rootView.findViewById(R.id.tvMemberCountry);
		stateText = (TextView)rootView.findViewById(R.id.tvMemberState);
		cityText = (TextView)rootView.findViewById(R.id.tvMemberCity);
		citizenshipText = (TextView)rootView.findViewById(R.id.tvMemberCitizenship);
		residentialStatusLayout = (LinearLayout) rootView.findViewById(R.id.llResidentialStatus);
		residentialStatusText = (TextView)rootView.findViewById(R.id.tvMemberResidentialStatus);
		familyValuesText = (TextView)rootView.findViewById(R.id.tvMemberFamilyValues);
		familyTypeText = (TextView)rootView.findViewById(R.id.tvMemberFamilyType);
		familyStatusText = (TextView)rootView.findViewById(R.id.tvMemberFamilyStatus);
		fathersOccupationText = (TextView)rootView.findViewById(R.id.tvMemberFathersOccupation);
		mothersOccupationText = (TextView)rootView.findViewById(R.id.tvMemberMothersOccupation);
		brothersLayout = (LinearLayout) rootView.findViewById(R.id.llMemberBrothers);
		brothersText = (TextView)rootView.findViewById(R.id.tvMemberBrothers);
		brothersMarriedText = (TextView)rootView.findViewById(R.id.tvMemberBrothersMarried);
		sistersLayout = (LinearLayout) rootView.findViewById(R.id.llMemberSisters);
		sistersText = (TextView)rootView.findViewById(R.id.tvMemberSisters);
		sistersMarriedText = (TextView)rootView.findViewById(R.id.tvMemberSistersMarried);
		ancestralOriginText = (TextView)rootView.findViewById(R.id.tvMemberAncestralOrigin);
		aboutFamilyText = (TextView)rootView.findViewById(R.id.tvMemberAboutFamily);
		// Section heading views follow; these become the edit links registered as click targets
		// below.
		fewWordsAboutText = (TextView)rootView.findViewById(R.id.tvFewWordsAbout);
		basicDetailsText = (TextView)rootView.findViewById(R.id.tvBasicDetails);
		religiousInformationText = (TextView)rootView.findViewById(R.id.tvReligiousInformation);
		professionalInformationText = (TextView)rootView.findViewById(R.id.tvProfessionalInformation);
		locationText = (TextView)rootView.findViewById(R.id.tvLocation);
		familyDetailsText = (TextView)rootView.findViewById(R.id.tvFamilyDetails);
		aboutFamilyLinkText = (TextView)rootView.findViewById(R.id.tvAboutFamily);
		
		childrenLayout = (LinearLayout) rootView.findViewById(R.id.llChildren);
		childrenLivingWithLayout = (LinearLayout) rootView.findViewById(R.id.llChildrenLivingWith);
		
		// The helpers are built before the connectivity check because dbHelper supplies the member
		// id for the URL, and all three are reused later by onActivityResult and onPostExecute.
		imageLoader = new ImageLoader(activity);
		connectionDetector = new ConnectionDetector(activity);
		dbHelper = new DBHelper(activity);
		// Connectivity is checked only once at creation; the only later fetch happens through
		// onActivityResult after a saved edit.
		if(connectionDetector.isConnectingToInternet())
		{
			String [] url = new String[1];
			try {
				url[0] = Config.get_url+"action=get_my_profile_details&member_id="+URLEncoder.encode(dbHelper.getId(), "utf-8");				
				profileTask = new GetMemberProfileDetails_Async();
				profileTask.execute(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Listeners are attached only on the online path, and they are set right after the
			// task starts, so a heading tapped before the reply arrives forwards null fields.
			profileImage.setOnClickListener(this);
			fewWordsAboutText.setOnClickListener(this);
			basicDetailsText.setOnClickListener(this);
			religiousInformationText.setOnClickListener(this);
			professionalInformationText.setOnClickListener(this);
			locationText.setOnClickListener(this);
			familyDetailsText.setOnClickListener(this);
			aboutFamilyLinkText.setOnClickListener(this);
		}else{
			Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
			// When offline, the fragment is removed from the screen right away instead of showing
			// an empty profile.
			navigator.popBack("", 0);
		}
		return rootView;
	}
	
	/**
	 * Fetches the profile JSON off the UI thread and then fills the views on the UI thread;
	 * params[0] is the complete request URL.
	 */
	class GetMemberProfileDetails_Async extends AsyncTask<String, Void, String>
	{
		/**
		 * A new dialog is created on each run of the task and is shown while the request is in
		 * progress.
		 */
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(activity);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.layout_progress_dialog);
			((TextView)progressDialog.findViewById(R.id.tvTextMessage)).setText("Getting profile details");
			// Touching outside the dialog does not dismiss it, but the back key can still cancel
			// it, which triggers the listener below.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt the request thread. A cancelled AsyncTask calls
					// onCancelled instead of onPostExecute, so the views keep their previous
					// contents.
					profileTask.cancel(true);
				}
			});
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response body; a null or blank reply is handled in onPostExecute.
			return jsonParser.doGetRequest(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any parsing so it closes on every outcome, including
			// a JSON failure.
			progressDialog.dismiss();
			// Whitespace-only replies count as empty, so they show the no-response toast instead
			// of reaching the JSON parser.
			if(result != null && result.trim().length() > 0)
			{
				try {
					JSONObject jsonObj = new JSONObject(result);
					// The result flag is compared as text. Any value other than "true" leaves the
					// screen unchanged and shows no message.
					if(jsonObj.getString("result").equals("true")){
						JSONObject obj = jsonObj.getJSONObject("data");
						
						// The photos field is a string that holds a JSON array. It is parsed only
						// after all text fields have been shown.
						String photos = obj.getString("member_profile_photos");
						
						// getString throws JSONException for a missing key. Fields are assigned in
						// this order, so a key missing further down leaves the earlier fields
						// updated but no view changed, because every setText comes after the
						// reads.
						about = obj.getString("member_about");
						name = obj.getString("member_name");
						gender = obj.getString("member_gender");
						dob = obj.getString("member_dob");
						height = obj.getString("member_height");
						heightDetails = obj.getString("member_height_details");
						weight = obj.getString("member_weight");
						weightDetails = obj.getString("member_weight_details");
						maritalStatus = obj.getString("member_marital_status");
						children = obj.getString("member_children");
						childrenLivingWith = obj.getString("member_children_livingwith");
						motherTongue = obj.getString("member_mother_tongue");
						physicalStatus = obj.getString("member_physical_status");
						bodyType = obj.getString("member_body_type");
						complexion = obj.getString("member_complexion");
						profileFor = obj.getString("member_profile_for");
						eatingHabits = obj.getString("member_eating_habits");
						drinkingHabits = obj.getString("member_drinking_habits");
						smokingHabits = obj.getString("member_smoking_habits");
						// The freshly loaded name is stored locally before the remaining keys are
						// read, so it is saved even when a later key is missing.
						dbHelper.updateProfile(name);
						religion = obj.getString("member_religion");
						casteId = obj.getString("member_caste");
						casteName = obj.getString("caste_name");
						subcaste = obj.getString("member_subcaste");
						gothram = obj.getString("member_gothram");
						star = obj.getString("member_star");
						raasi = obj.getString("member_raasi");
						zodiac = obj.getString("member_zodiac");
						dosham = obj.getString("member_dosham");
						doshamDetails = obj.getString("member_dosham_details");
						education = obj.getString("member_education");
						collegeInstitution = obj.getString("member_college_institution");
						educationDetails = obj.getString("member_education_details");
						occupation = obj.getString("member_occupation");
						occupationDetails = obj.getString("member_occupation_details");
						employedIn = obj.getString("member_employed_in");
						annualIncome = obj.getString("member_annual_income");
						countryId = obj.getString("member_country");
						country = obj.getString("country_name");
						stateId = obj.getString("member_state");
						state = obj.getString("state_name");
						cityId = obj.getString("member_city");
						cityName = obj.getString("city_name");
						citizenship = obj.getString("member_citizenship");
						citizenshipCountry = obj.getString("member_citizenship_country");
						residentialStatus = obj.getString("member_residential_status");
						familyValues = obj.getString("member_family_values");
						familyType = obj.getString("member_family_type");
						familyStatus = obj.getString("member_family_status");
						fathersOccupation = obj.getString("member_fathers_occupation");
						mothersOccupation = obj.getString("member_mothers_occupation");
						brothers = obj.getString("member_brothers");
						brothersMarried = obj.getString("member_brothers_married");
						sisters = obj.getString("member_sisters");
						sistersMarried = obj.getString("member_sisters_married");
						ancestralOrigin = obj.getString("member_ancestral_origin");
						ancestralOriginDetails = obj.getString("member_ancestral_origin_details");
						aboutFamily = obj.getString("member_about_family");
						
						// date of birth is sent as epoch milliseconds
						long longDOB = Long.parseLong(dob);
						
						// Calendar.getInstance uses the device's default time zone, so the day,
						// month and year shown follow local time.
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(longDOB);
						
						aboutText.setText(""+about);
						nameText.setText(""+name);
						genderText.setText(""+gender);
						// Calendar.MONTH is zero-based, hence the +1, and no zero padding is
						// added. A birth date of 5 March 1990 therefore ends the text with
						// "5-3-1990", preceded by the first element of Config.calculateAge and "
						// Years / ".
						ageText.setText(""+Config.calculateAge(new Date(calendar.getTimeInMillis()))[0]+" Years / "+calendar.get(Calendar.DAY_OF_MONTH)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR));
						// The ...Details form is what the user sees, while the raw height is only
						// forwarded to the editor.
						heightText.setText(""+heightDetails);
						weightText.setText(""+weightDetails);
						// Visibility follows the raw weight but the row shows weightDetails; a raw
						// weight that is blank or whitespace hides the whole row.
						if(weight.trim().length() > 0)
							weightLayout.setVisibility(View.VISIBLE);
						else
							weightLayout.setVisibility(View.GONE);
						maritalStatusText.setText(""+maritalStatus);
						// For "Never Married" (in any case), both children rows are hidden and
						// their texts cleared, so values from an earlier load do not remain.
						if(maritalStatus.equalsIgnoreCase("Never Married"))
						{
							childrenLayout.setVisibility(View.GONE);
							childrenLivingWithLayout.setVisibility(View.GONE);
							childrenText.setText("");
							childrenLivingWithText.setText("");
						}else
						{
							childrenLayout.setVisibility(View.VISIBLE);
							childrenText.setText(""+children);
							// "No Children" hides only the living-with row and leaves its previous
							// text in place.
							if(children.equalsIgnoreCase("No Children"))
								childrenLivingWithLayout.setVisibility(View.GONE);
							else
							{
								childrenLivingWithLayout.setVisibility(View.VISIBLE);
								childrenLivingWithText.setText(""+childrenLivingWith);
							}
						}
						motherTongueText.setText(""+motherTongue);
						physicalStatusText.setText(""+physicalStatus);
						bodyTypeText.setText(""+bodyType);
						// The blank-hides-row rule used for body type applies the same way to
						// complexion, zodiac and college below.
						if(bodyType.trim().length() > 0)
							bodyTypeLayout.setVisibility(View.VISIBLE);
						else
							bodyTypeLayout.setVisibility(View.GONE);
						complexionText.setText(""+complexion);
						if(complexion.trim().length() > 0)
							complexionLayout.setVisibility(View.VISIBLE);
						else
							complexionLayout.setVisibility(View.GONE);
						profileCreatedByText.setText(""+profileFor);
						eatingHabitsText.setText(""+eatingHabits);
						drinkingHabitsText.setText(""+drinkingHabits);
						smokingHabitsText.setText(""+smokingHabits);
						religionText.setText(""+religion);
						casteText.setText(""+casteName);
						subcasteText.setText(""+subcaste);
						gothramText.setText(""+gothram);
						starText.setText(""+star);
						raasiText.setText(""+raasi);
						zodiacText.setText(""+zodiac);
						if(zodiac.trim().length() > 0)
							zodiacLayout.setVisibility(View.VISIBLE);
						else
							zodiacLayout.setVisibility(View.GONE);
						// The comparison is case-sensitive: only exactly "No" is shown as itself,
						// and any other value, including "no", shows doshamDetails.
						doshamText.setText(""+(dosham.equals("No") ? dosham : doshamDetails));
						educationCategoryText.setText(""+education);
						collegeInstitutionText.setText(""+collegeInstitution);
						if(collegeInstitution.trim().length() > 0)
							collegeInstitutionLayout.setVisibility(View.VISIBLE);
						else
							collegeInstitutionLayout.setVisibility(View.GONE);
						educationDetailsText.setText(""+educationDetails);
						occupationText.setText(""+occupation);
						
						// For example, "Student" or "NOT WORKING" hides the occupation details,
						// employed-in and income rows. Their texts are still set below and only
						// stay out of view.
						if(occupation.equalsIgnoreCase("student") || occupation.equalsIgnoreCase("not working"))
						{
							occupationDetailsLayout.setVisibility(View.GONE);
							employedInLayout.setVisibility(View.GONE);
							annualIncomeLayout.setVisibility(View.GONE);
						}else
						{
							occupationDetailsLayout.setVisibility(View.VISIBLE);
							employedInLayout.setVisibility(View.VISIBLE);
							annualIncomeLayout.setVisibility(View.VISIBLE);
						}
						occupationDetailsText.setText(""+occupationDetails);
						employedInText.setText(""+employedIn);
						annualIncomeText.setText(""+annualIncome);
						countryText.setText(""+country);
						stateText.setText(""+state);
						cityText.setText(""+cityName);
						// This uses the same "null" fallback to the residence country that onClick
						// applies to the citizenship extra.
						citizenshipText.setText(""+(citizenshipCountry.equalsIgnoreCase("null") ? country : citizenshipCountry));
						// A stored "select" means no choice was made and is shown blank.
						residentialStatusText.setText(""+(residentialStatus.equalsIgnoreCase("select") ? "" : residentialStatus));
						// Ids are compared as text, ignoring case. With countryId "101", a
						// citizenship of "101" hides the row, while "5" shows it; an empty
						// citizenship always hides it.
						if(citizenship != null && citizenship.trim().length() > 0
								&& !countryId.equalsIgnoreCase(citizenship))
							residentialStatusLayout.setVisibility(View.VISIBLE);
						else
							residentialStatusLayout.setVisibility(View.GONE);
						familyValuesText.setText(""+familyValues);
						familyTypeText.setText(""+familyType);
						familyStatusText.setText(""+familyStatus);
						fathersOccupationText.setText(""+fathersOccupation);
						mothersOccupationText.setText(""+mothersOccupation);
						
						// Counts are compared as text: "2" shows the row, while "", "0" and "None"
						// hide it. The text is set either way.
						if(brothers.trim().length() > 0 && !brothers.equalsIgnoreCase("0") && !brothers.equalsIgnoreCase("none"))
							brothersLayout.setVisibility(View.VISIBLE);
						else
							brothersLayout.setVisibility(View.GONE);
						brothersText.setText(""+brothers);
						brothersMarriedText.setText(""+brothersMarried);

						// Sisters follow the same visibility rule as brothers.
						if(sisters.trim().length() > 0 && !sisters.equalsIgnoreCase("0") && !sisters.equalsIgnoreCase("none"))
							sistersLayout.setVisibility(View.VISIBLE);
						else
							sistersLayout.setVisibility(View.GONE);
						sistersText.setText(""+sisters);
						sistersMarriedText.setText(""+sistersMarried);
						
						// An origin of "Others" (in any case) is replaced by the free-text
						// details; any other origin is shown as it is.
						ancestralOriginText.setText(""+(ancestralOrigin.equalsIgnoreCase("others") ? ancestralOriginDetails : ancestralOrigin));
						aboutFamilyText.setText(""+aboutFamily);
						
						// Only the first photo is used. An empty array leaves whatever image the
						// view already had.
						JSONArray arrayPhotos = new JSONArray(photos);
						if(arrayPhotos.length() > 0)
						{
							JSONObject objMemberProfile = arrayPhotos.getJSONObject(0);
							// The photo path from the reply is appended to Config.media_url, and
							// ImageLoader loads it into the profile image.
							imageLoader.DisplayImage(Config.media_url+objMemberProfile.getString("profile_photo"), profileImage);
						}
						
					}
				} catch (JSONException e) {
					// Parse errors are only logged.
					e.printStackTrace();
				}
			}	
			else
			{
				// A null or blank body is reported as no response, and the screen keeps what it
				// showed before.
				Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
