/*
 * Shows one member's full profile and the actions a viewer can take on it. onCreateView first
 * fills a few fields from the fragment arguments, then GetMemberProfileDetails_Async fetches the
 * full record. It stores each value in a fragment field and sets the text and visibility of every
 * section. The call, mail and chat actions are gated by the shared callStatus and chatStatus
 * strings. These start from the server reply and become "true" after a successful unlock or a
 * positive result from PackagesActivity. Unlocking runs as a chain: the unlock button first
 * reports any locally pending transaction through UpdatePaymentStatus_Async.
 * GetMemberCreditPoints_Async then opens the credit dialog, whose consume button runs
 * UnlockMemberDetails_Async, while shortlist, block and report each send one GET and set their
 * icon from the reply.
 */
package com.pp.kumavatmatrimony.fragments;

import static com.pp.kumavatmatrimony.utilities.Config.get_url;
import static com.pp.kumavatmatrimony.utilities.Config.media_url;
import static com.pp.kumavatmatrimony.utilities.Config.post_url;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pp.kumavatmatrimony.DashboardActivity;
import com.pp.kumavatmatrimony.PackagesActivity;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every action view and for the credit dialog's buttons, and
 * as the purchase listener for the BillingClient it builds in onCreateView.
 */
public class MemberProfileDetailsFragment extends Fragment implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Handles the return from PackagesActivity, which is started with request code 100 both from
     * the upgrade button and after a failed unlock. A positive result reveals contact details the
     * same way UnlockMemberDetails_Async does. It reuses the mobile and email fields filled
     * earlier by the details task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both checks are needed: a cancelled or other result, or a different request code, leaves
        // the profile locked and the views untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            callStatus = intent.getStringExtra("member_call_status");
            chatStatus = intent.getStringExtra("member_call_status");
            // The returned status is compared case-insensitively, so "TRUE" also unlocks; any
            // other value leaves the icons and the hidden contact section as they were.
            if (callStatus.equalsIgnoreCase("true")) {
                // Hiding contactDetailsLayout removes the unlock prompt, and the mobile and email
                // shown below are the values stored by GetMemberProfileDetails_Async.
                contactDetailsLayout.setVisibility(View.GONE);
                mobileText.setText("" + mobile);
                mailText.setText("" + email);
                chatStatusText.setText("ACTIVE");
                mailText.setMovementMethod(LinkMovementMethod.getInstance());
                callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);
            }
        }
    }

    /**
     * Dispatches by comparing the clicked view against the stored references. A row layout and its
     * text map to the same action, so the whole row is tappable. Only views given this listener in
     * onCreateView, plus the two credit dialog buttons, reach this method.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view == memberProfileImage) {
            intent = new Intent(hostActivity, MemberProfilePhotosFragment.class);
            intent.putExtra("member_id", memberId);
            intent.putExtra("member_name", memberName);
            startActivity(intent);
        } else if (view == shortlistLayout || view == shortlistText) {
            if (connectionDetector.isConnectingToInternet()) {
                // The same request either shortlists or unlists. The server decides the new state
                // and reports it back in member_shortlist_status.
                String[] updateShortlistStatusUrl = {
                        get_url + "action=update_shortlist_status&member_id=" + memberId + "&my_id=" + dbHelper.getId()
                };
                // Local AsyncTask whose onPostExecute runs on the main thread, so it can touch
                // shortlistText and show toasts through hostActivity directly.
                class ShortListMember_Async extends AsyncTask<String, Void, String> {

                    @Override
                    protected String doInBackground(String... urls) {
                        return jsonParser.doGetRequest(urls[0]);
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                        // A null or blank reply is treated as a network failure and shown as a
                        // toast; a reply whose result is not exactly "true" is ignored without
                        // feedback.
                        if (response != null && response.trim().length() > 0) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                if (responseObject.getString("result").equals("true")) {
                                    // The icon follows the state the server reports rather than
                                    // flipping locally, so repeated taps stay consistent with the
                                    // server even if one reply was lost.
                                    if (responseObject.getString("member_shortlist_status").equalsIgnoreCase("true")) {
                                        Toast.makeText(hostActivity, "You shortlisted member", Toast.LENGTH_SHORT).show();
                                        shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);
                                    } else {
                                        Toast.makeText(hostActivity, "You unlisted member", Toast.LENGTH_SHORT).show();
                                        shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);
                                    }
                                }
                            } catch (JSONException exception) {
                                // Malformed JSON is only logged, and the icon keeps whatever state
                                // it had before the tap.
                                exception.printStackTrace();
                            }
                        } else {
                            Toast.makeText(hostActivity, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                new ShortListMember_Async().execute(updateShortlistStatusUrl);
            } else {
                Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == callNowLayout || view == mobileText) {
            // Dialing works only after contact details are unlocked; with callStatus null or not
            // "true" the tap does nothing. ACTION_DIAL opens the dialer with the number filled in
            // and does not place the call itself.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
            }
        } else if (view == chatNowLayout || view == chatStatusText || view == chatNowText) {
            // Chat is allowed only when chatStatus is "true". It receives the member id and name
            // plus the photo path currently held in memberPhoto. That path comes from the
            // arguments at first and is replaced by the first server photo once details load.
            if (chatStatus != null && chatStatus.equalsIgnoreCase("true")) {
                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("member_id", "" + memberId);
                bundle.putString("member_name", "" + memberName);
                bundle.putString("member_profile_photo", "" + memberPhoto);
                fragment.setArguments(bundle);
                fragmentNavigator.startFragment(fragment, true, "");
            }
        } else if (view == blockLayout || view == blockText) {
            if (connectionDetector.isConnectingToInternet()) {
                // The URL is built before the dialog is shown. Nothing is sent unless the user
                // confirms with Yes.
                String[] blockMemberUrl = {
                        get_url + "action=update_blocked_status&member_id=" + memberId + "&my_id=" + dbHelper.getId()};
                AlertDialog.Builder blockMemberAlert = new AlertDialog.Builder(hostActivity);
                blockMemberAlert.setTitle("Block Member?");
                blockMemberAlert.setMessage("Are you sure to block this member? Once blocked, you and blocked member cannot see each others profile or perform chat.");
                // The request is created and started only inside the positive button handler, so
                // cancelling the dialog leaves the block state unchanged.
                blockMemberAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class BlockMember_Async extends AsyncTask<String, Void, String> {
                            @Override
                            protected String doInBackground(String... urls) {
                                return jsonParser.doGetRequest(urls[0]);
                            }

                            @Override
                            protected void onPostExecute(String response) {
                                super.onPostExecute(response);
                                if (response != null && response.trim().length() > 0) {
                                    try {
                                        JSONObject responseObject = new JSONObject(response);
                                        if (responseObject.getString("result").equals("true")) {
                                            // Once blocked, the user is sent back to
                                            // DashboardActivity and this fragment is popped,
                                            // because the dialog text says the two members can no
                                            // longer see each other's profile.
                                            if (responseObject.getString("member_blocked_status").equalsIgnoreCase("true")) {
                                                Toast.makeText(hostActivity, "You blocked member", Toast.LENGTH_SHORT).show();
                                                blockText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_blocked, 0, 0, 0);

                                                Intent intent = new Intent(hostActivity, DashboardActivity.class);
                                                // CLEAR_TOP finishes any activities above an
                                                // existing DashboardActivity instance in the task,
                                                // so the user lands on that dashboard instead of a
                                                // new copy stacked on top.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                fragmentNavigator.popBack("", 0);
                                            } else {
                                                // The server toggles this state as well, so a second
                                                // confirmed request can report an unblocked state,
                                                // which only resets the icon and keeps the profile
                                                // open.
                                                Toast.makeText(hostActivity, "You unblocked member", Toast.LENGTH_SHORT).show();
                                                blockText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block, 0, 0, 0);
                                            }
                                        }
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(hostActivity, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        new BlockMember_Async().execute(blockMemberUrl);
                    }
                });
                // A null listener simply closes the dialog without sending anything.
                blockMemberAlert.setNegativeButton("No", null);
                blockMemberAlert.show();
            } else {
                Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == reportLayout || view == reportText) {
            if (connectionDetector.isConnectingToInternet()) {
                // The report flow mirrors the block flow: confirm in a dialog, send one GET, then
                // follow the state the server reports.
                String[] reportMemberUrl = {
                        get_url + "action=update_reported_status&member_id=" + memberId + "&my_id=" + dbHelper.getId()};
                AlertDialog.Builder reportMemberAlert = new AlertDialog.Builder(hostActivity);
                reportMemberAlert.setTitle("Report/Flag Member?");
                reportMemberAlert.setMessage("Are you sure to report this member? Once reported can not be undone.");
                reportMemberAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        class ReportMember_Async extends AsyncTask<String, Void, String> {
                            @Override
                            protected String doInBackground(String... urls) {
                                return jsonParser.doGetRequest(urls[0]);
                            }

                            @Override
                            protected void onPostExecute(String response) {
                                super.onPostExecute(response);
                                if (response != null && response.trim().length() > 0) {
                                    try {
                                        JSONObject responseObject = new JSONObject(response);
                                        if (responseObject.getString("result").equals("true")) {
                                            // A reported state returns the user to the dashboard
                                            // and pops this fragment, just like blocking; any
                                            // other reported state only resets the icon.
                                            if (responseObject.getString("member_reported_status").equalsIgnoreCase("true")) {
                                                Toast.makeText(hostActivity, "You reported member", Toast.LENGTH_SHORT).show();
                                                reportText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reported, 0, 0, 0);
                                                Intent intent = new Intent(hostActivity, DashboardActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                fragmentNavigator.popBack("", 0);
                                            } else {
                                                Toast.makeText(hostActivity, "You unreported member", Toast.LENGTH_SHORT).show();
                                                reportText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_report, 0, 0, 0);
                                            }
                                        }
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(hostActivity, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        new ReportMember_Async().execute(reportMemberUrl);
                    }
                });
                reportMemberAlert.setNegativeButton("No", null);
                reportMemberAlert.show();
            } else {
                Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == mailText) {
            // Mail uses the same callStatus flag as dialing, so the address can be acted on only
            // after contact details are unlocked.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {
                // setData called after setType clears that type, so the chooser is matched by the
                // mailto: scheme, which limits it to apps that handle email; the recipient goes in
                // EXTRA_EMAIL.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"" + email});
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        } else if (view == unlockContactButton) {
            // Logs the pending flag before branching, so the log shows which of the two unlock
            // paths was taken.
            Log.e("pending transactions", "" + dbHelper.isTransactionPending());
            // A transaction stored locally takes priority over unlocking. Its first row is
            // reported to the server, and the credit points are fetched only after the server
            // accepts it. With nothing pending, the credit points are fetched straight away.
            if (dbHelper.isTransactionPending()) {
                if (connectionDetector.isConnectingToInternet()) {
                    Cursor transactions = dbHelper.getTransactions();
                    // If the cursor has no first row, nothing is sent and no dialog appears, even
                    // though the pending check returned true.
                    if (transactions.moveToFirst()) {
                        String transactionId = transactions.getString(transactions.getColumnIndex("transaction_id"));
                        String packageId = transactions.getString(transactions.getColumnIndex("package_id"));
                        String transactionAmount = transactions.getString(transactions.getColumnIndex("transaction_amount"));
                        String purpose = transactions.getString(transactions.getColumnIndex("transaction_purpose"));
                        Log.e("transaction details", transactionId + " " + packageId + " " + transactionAmount + " " + purpose);
                        paymentStatusTask = new UpdatePaymentStatus_Async();
                        // The three values are passed in a fixed order: transaction id, package
                        // id, amount. UpdatePaymentStatus_Async reads them by index 0, 1 and 2.
                        paymentStatusTask.execute("" + transactionId, "" + packageId, "" + transactionAmount);
                    }
                } else {
                    Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (connectionDetector.isConnectingToInternet()) {
                    String[] creditPointsUrl = {
                            get_url + "action=get_member_credit_points&member_id=" + dbHelper.getId()
                    };
                    creditPointsTask = new GetMemberCreditPoints_Async();
                    creditPointsTask.execute(creditPointsUrl);
                } else {
                    Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
            // The credit dialog is dismissed on every unlock tap; it reappears only when
            // GetMemberCreditPoints_Async gets a successful reply.
            creditPointsDialog.dismiss();
        } else if (view == consumePointsButton) {
            if (connectionDetector.isConnectingToInternet()) {
                // Here member_id is the current user and member_unlocked is the viewed profile.
                // This is the reverse of the roles in the shortlist, block and report URLs, where
                // member_id is the viewed profile.
                String[] unlockContactUrl = {
                        get_url + "action=unlock_member_details&member_id=" + dbHelper.getId() + "&member_unlocked=" + memberId
                };
                unlockDetailsTask = new UnlockMemberDetails_Async();
                unlockDetailsTask.execute(unlockContactUrl);
            } else {
                Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            // Closing the dialog right away keeps the consume button from being tapped again while
            // the unlock request is running.
            creditPointsDialog.dismiss();
        } else if (view == upgradeAccountButton) {
            intent = new Intent(hostActivity, PackagesActivity.class);
            // Request code 100 is the value onActivityResult checks, so a successful purchase
            // there unlocks this profile without another tap.
            startActivityForResult(intent, 100);
            creditPointsDialog.dismiss();
        }
    }

    /**
     * Binds every view and shows the summary passed in the arguments at once. When online, it then
     * starts the details fetch, wires click listeners, builds the credit dialog and creates the
     * BillingClient. When offline, it shows a toast and pops itself, so listeners stay unset and
     * creditPointsDialog and billingClient stay null.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        View view = layoutInflater.inflate(R.layout.fragment_member_profile_details, viewGroup, false);
        // hostActivity is used by every task, toast, dialog and intent in this class. The cast
        // below needs the host activity to implement StartNewFragment, or it throws
        // ClassCastException.
        hostActivity = getActivity();
        fragmentNavigator = (StartNewFragment) getActivity();

        memberProfileImage = (ImageView) view.findViewById(R.id.ivMemberProfile);

        shortlistLayout = (LinearLayout) view.findViewById(R.id.llShortlist);
        callNowLayout = (LinearLayout) view.findViewById(R.id.llCallNow);
        chatNowLayout = (LinearLayout) view.findViewById(R.id.llChatNow);
        blockLayout = (LinearLayout) view.findViewById(R.id.llBlock);
        reportLayout = (LinearLayout) view.findViewById(R.id.llReport);

        shortlistText = (TextView) view.findViewById(R.id.tvShortlist);
        callNowText = (TextView) view.findViewById(R.id.tvCallNow);
        chatNowText = (TextView) view.findViewById(R.id.tvChatNow);
        blockText = (TextView) view.findViewById(R.id.tvBlock);
        reportText = (TextView) view.findViewById(R.id.tvReport);

        aboutText = (TextView) view.findViewById(R.id.tvMemberAbout);
        nameText = (TextView) view.findViewById(R.id.tvMemberName);
        genderText = (TextView) view.findViewById(R.id.tvMemberGender);
        ageText = (TextView) view.findViewById(R.id.tvMemberAge);
        heightText = (TextView) view.findViewById(R.id.tvMemberHeight);
        weightLayout = (LinearLayout) view.findViewById(R.id.llWeight);
        weightText = (TextView) view.findViewById(R.id.tvMemberWeight);
        maritalStatusText = (TextView) view.findViewById(R.id.tvMemberMaritalStatus);
        childrenLayout = (LinearLayout) view.findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) view.findViewById(R.id.llChildrenLivingWith);
        childrenText = (TextView) view.findViewById(R.id.tvMemberChildren);
        childrenLivingWithText = (TextView) view.findViewById(R.id.tvMemberChildrenLivingWith);
        motherTongueText = (TextView) view.findViewById(R.id.tvMemberMotherTongue);
        physicalStatusText = (TextView) view.findViewById(R.id.tvMemberPhysicalStatus);
        bodyTypeLayout = (LinearLayout) view.findViewById(R.id.llBodyType);
        bodyTypeText = (TextView) view.findViewById(R.id.tvMemberBodyType);
        complexionLayout = (LinearLayout) view.findViewById(R.id.llComplexion);
        complexionText = (TextView) view.findViewById(R.id.tvMemberComplexion);
        profileCreatedByText = (TextView) view.findViewById(R.id.tvMemberProfileCreatedBy);
        eatingHabitsText = (TextView) view.findViewById(R.id.tvMemberEatingHabits);
        drinkingHabitsText = (TextView) view.findViewById(R.id.tvMemberDrinkingHabits);
        smokingHabitsText = (TextView) view.findViewById(R.id.tvMemberSmokingHabits);
        mobileText = (TextView) view.findViewById(R.id.tvMemberMobile);
        chatStatusText = (TextView) view.findViewById(R.id.tvMemberChatStatus);
        mailText = (TextView) view.findViewById(R.id.tvMemberMail);
        dobText = (TextView) view.findViewById(R.id.tvMemberDob);
        contactDetailsLayout = (LinearLayout) view.findViewById(R.id.llContactDetails);
        unlockContactButton = (Button) view.findViewById(R.id.btnUnlockContact);

        religionText = (TextView) view.findViewById(R.id.tvMemberReligion);
        casteText = (TextView) view.findViewById(R.id.tvMemberCaste);
        subcasteText = (TextView) view.findViewById(R.id.tvMemberSubcaste);
        gothramText = (TextView) view.findViewById(R.id.tvMemberGothram);
        starText = (TextView) view.findViewById(R.id.tvMemberStar);
        raasiText = (TextView) view.findViewById(R.id.tvMemberRaasi);
        zodiacLayout = (LinearLayout) view.findViewById(R.id.llZodiac);
        zodiacText = (TextView) view.findViewById(R.id.tvMemberZodiac);
        doshamText = (TextView) view.findViewById(R.id.tvMemberDosham);

        educationCategoryText = (TextView) view.findViewById(R.id.tvMemberEducationCategory);
        collegeInstitutionLayout = (LinearLayout) view.findViewById(R.id.llCollegeInstitution);
        collegeInstitutionText = (TextView) view.findViewById(R.id.tvMemberCollegeInstitution);
        educationDetailsText = (TextView) view.findViewById(R.id.tvMemberEducationDetails);
        occupationText = (TextView) view.findViewById(R.id.tvMemberOccupation);
        occupationDetailsText = (TextView) view.findViewById(R.id.tvMemberOccupationDetails);
        occupationDetailsLayout = (LinearLayout) view.findViewById(R.id.llOccupationDetails);
        employedInLayout = (LinearLayout) view.findViewById(R.id.llEmployedIn);
        employedInText = (TextView) view.findViewById(R.id.tvMemberEmployedIn);
        annualIncomeLayout = (LinearLayout) view.findViewById(R.id.llAnnualIncome);
        annualIncomeText = (TextView) view.findViewById(R.id.tvMemberAnnualIncome);

        countryText = (TextView) view.findViewById(R.id.tvMemberCountry);
        stateText = (TextView) view.findViewById(R.id.tvMemberState);
        cityText = (TextView) view.findViewById(R.id.tvMemberCity);
        citizenshipText = (TextView) view.findViewById(R.id.tvMemberCitizenship);
        residentialStatusLayout = (LinearLayout) view.findViewById(R.id.llResidentialStatus);
        residentialStatusText = (TextView) view.findViewById(R.id.tvMemberResidentialStatus);

        familyValuesText = (TextView) view.findViewById(R.id.tvMemberFamilyValues);
        familyTypeText = (TextView) view.findViewById(R.id.tvMemberFamilyType);
        familyStatusText = (TextView) view.findViewById(R.id.tvMemberFamilyStatus);
        fathersOccupationText = (TextView) view.findViewById(R.id.tvMemberFathersOccupation);
        mothersOccupationText = (TextView) view.findViewById(R.id.tvMemberMothersOccupation);
        brothersLayout = (LinearLayout) view.findViewById(R.id.llMemberBrothers);
        brothersText = (TextView) view.findViewById(R.id.tvMemberBrothers);
        brothersMarriedText = (TextView) view.findViewById(R.id.tvMemberBrothersMarried);
        sistersLayout = (LinearLayout) view.findViewById(R.id.llMemberSisters);
        sistersText = (TextView) view.findViewById(R.id.tvMemberSisters);
        sistersMarriedText = (TextView) view.findViewById(R.id.tvMemberSistersMarried);
        ancestralOriginText = (TextView) view.findViewById(R.id.tvMemberAncestralOrigin);
        aboutFamilyText = (TextView) view.findViewById(R.id.tvMemberAboutFamily);

        prefAgeText = (TextView) view.findViewById(R.id.tvMemberPrefAge);
        prefHeightText = (TextView) view.findViewById(R.id.tvMemberPrefHeight);
        prefMaritalStatusText = (TextView) view.findViewById(R.id.tvMemberPrefMaritalStatus);
        prefMotherTongueText = (TextView) view.findViewById(R.id.tvMemberPrefMotherTongue);
        prefPhysicalStatusText = (TextView) view.findViewById(R.id.tvMemberPrefPhysicalStatus);
        prefEatingHabitsText = (TextView) view.findViewById(R.id.tvMemberPrefEatingHabits);
        prefSmokingHabitsText = (TextView) view.findViewById(R.id.tvMemberPrefSmokingHabits);
        prefDrinkingHabitsText = (TextView) view.findViewById(R.id.tvMemberPrefDrinkingHabits);
        prefReligionText = (TextView) view.findViewById(R.id.tvMemberPrefReligion);
        prefCasteText = (TextView) view.findViewById(R.id.tvMemberPrefCaste);
        prefStarText = (TextView) view.findViewById(R.id.tvMemberPrefStar);
        prefGothramText = (TextView) view.findViewById(R.id.tvMemberPrefGothram);
        prefManglikText = (TextView) view.findViewById(R.id.tvMemberPrefManglik);
        prefEducationText = (TextView) view.findViewById(R.id.tvMemberPrefEducation);
        prefOccupationText = (TextView) view.findViewById(R.id.tvMemberPrefOccupation);
        prefAnnualIncomeText = (TextView) view.findViewById(R.id.tvMemberPrefAnnualIncome);
        prefCountryText = (TextView) view.findViewById(R.id.tvMemberPrefCountry);
        prefStateText = (TextView) view.findViewById(R.id.tvMemberPrefState);
        prefCityText = (TextView) view.findViewById(R.id.tvMemberPrefCity);
        prefCitizenshipText = (TextView) view.findViewById(R.id.tvMemberPrefCitizenship);
        prefResidentialStatusText = (TextView) view.findViewById(R.id.tvMemberPrefResidentialStatus);
        prefLookingForText = (TextView) view.findViewById(R.id.tvMemberPrefLookingFor);

        // The fragment requires arguments carrying at least member_id. Without a bundle the next
        // line throws, and a missing member_id later makes URLEncoder.encode fail.
        Bundle args = getArguments();

        memberId = args.getString("member_id");
        // These locals shadow the fields of the same names. Only memberId is stored straight away
        // and memberPhoto is copied later; the rest are replaced when the server details arrive.
        String memberName = args.getString("member_name");
        String dob = args.getString("member_dob");
        String height = args.getString("member_height");
        String education = args.getString("member_education");
        String occupation = args.getString("member_occupation");
        String religion = args.getString("member_religion");
        String caste = args.getString("member_caste");
        String subcaste = args.getString("member_subcaste");
        String city = args.getString("member_city");
        String state = args.getString("member_state");
        String country = args.getString("member_country");
        String memberPhoto = args.getString("member_profile_photo");

        fragmentNavigator.setActionBarTitle(memberName + "");

        // member_dob is expected as epoch milliseconds in a string. If it is missing or not
        // numeric, the exception is swallowed and the age view keeps its layout text until the
        // details task sets it.
        long dobInMillis;
        try {
            dobInMillis = Long.parseLong(dob);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dobInMillis);
            // Only the first element of Config.calculateAge's result is shown, followed by " Yrs".
            ageText.setText("" + Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Yrs");
        } catch (Exception exception) {
        }

        // String concatenation turns a missing argument into the literal text "null", so absent
        // values show "null" until the full details replace them.
        nameText.setText("" + memberName);
        heightText.setText("" + height);
        educationCategoryText.setText("" + education);
        occupationText.setText("" + occupation);
        religionText.setText("" + religion);
        casteText.setText("" + caste);
        subcasteText.setText("" + subcaste);
        countryText.setText("" + country);
        stateText.setText("" + state);
        cityText.setText("" + city);

        // These helpers are created only here, after the views are bound. Every click handler and
        // task assumes they already exist.
        imageLoader = new ImageLoader(hostActivity);
        connectionDetector = new ConnectionDetector(hostActivity);
        dbHelper = new DBHelper(hostActivity);

        if (connectionDetector.isConnectingToInternet()) {
            try {
                // Both ids are URL-encoded here. If encoding fails, the error is only logged and
                // the fetch is skipped, but the listeners and dialog below are still set up.
                String[] memberProfileDetailsUrl = {
                        get_url + "action=get_profile_details&member_id=" + URLEncoder.encode(memberId, "utf-8") + "&my_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8")
                };
                profileDetailsTask = new GetMemberProfileDetails_Async();
                profileDetailsTask.execute(memberProfileDetailsUrl);
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
            // The photo passed in the arguments is shown at once; GetMemberProfileDetails_Async
            // replaces it with the first photo in the server's photo list.
            imageLoader.DisplayImage(media_url + memberPhoto, memberProfileImage);
            // The field is assigned through this because the local variable of the same name
            // shadows it.
            this.memberPhoto = memberPhoto;

            memberProfileImage.setOnClickListener(this);

            shortlistLayout.setOnClickListener(this);
            callNowLayout.setOnClickListener(this);
            chatNowLayout.setOnClickListener(this);
            blockLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
            mobileText.setOnClickListener(this);
            chatNowText.setOnClickListener(this);
            blockText.setOnClickListener(this);
            reportText.setOnClickListener(this);
            chatStatusText.setOnClickListener(this);

            mailText.setOnClickListener(this);
            unlockContactButton.setOnClickListener(this);

            // Built once and reused for every unlock attempt. GetMemberCreditPoints_Async shows
            // it, and its two buttons are routed back into onClick.
            creditPointsDialog = new Dialog(hostActivity);
            creditPointsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            creditPointsDialog.setContentView(R.layout.dialog_credit_points_alert);
            // Touching outside does not close it, so the user leaves through one of its buttons or
            // the back key.
            creditPointsDialog.setCanceledOnTouchOutside(false);

            alertMessageText = (TextView) creditPointsDialog.findViewById(R.id.tvAlertMessage);
            consumePointsButton = (Button) creditPointsDialog.findViewById(R.id.btnConsumePoints);
            upgradeAccountButton = (Button) creditPointsDialog.findViewById(R.id.btnUpgradeAccount);

            consumePointsButton.setOnClickListener(this);
            upgradeAccountButton.setOnClickListener(this);

            // The BillingClient reports purchases to onPurchasesUpdated on this fragment; the
            // library requires enablePendingPurchases before build.
            billingClient = BillingClient.newBuilder(hostActivity).setListener(this).enablePendingPurchases().build();

        } else {
            Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            // Without a connection the profile cannot load, so the fragment removes itself right
            // after showing the toast.
            fragmentNavigator.popBack("", 0);
        }

        return view;
    }

    /**
     * Shows a cancellable progress dialog and fetches the full profile with one GET. It copies
     * every field of the data object into fragment fields, then sets the text and visibility of
     * every section from them.
     */
    class GetMemberProfileDetails_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(hostActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Getting profile details");
            progressDialog.setCanceledOnTouchOutside(false);
            // Backing out of the progress dialog cancels the task through profileDetailsTask. A
            // cancelled AsyncTask skips onPostExecute, so no views are updated.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    profileDetailsTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return jsonParser.doGetRequest(args[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before parsing so it closes on every outcome, including
            // failures.
            progressDialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        // Every getString below throws if its key is missing, and all of them run
                        // before any view is touched. So a single missing key means nothing from
                        // this reply is shown, and callStatus and chatStatus keep their previous
                        // values.
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        String memberPhotos = dataObject.getString("member_profile_photos");

                        about = dataObject.getString("member_about");
                        memberName = dataObject.getString("member_name");
                        gender = dataObject.getString("member_gender");
                        dob = dataObject.getString("member_dob");
                        height = dataObject.getString("member_height");
                        heightDetails = dataObject.getString("member_height_details");
                        weight = dataObject.getString("member_weight");
                        weightDetails = dataObject.getString("member_weight_details");
                        maritalStatus = dataObject.getString("member_marital_status");
                        children = dataObject.getString("member_children");
                        childrenLivingWith = dataObject.getString("member_children_livingwith");
                        motherTongue = dataObject.getString("member_mother_tongue");
                        physicalStatus = dataObject.getString("member_physical_status");
                        bodyType = dataObject.getString("member_body_type");
                        complexion = dataObject.getString("member_complexion");
                        profileFor = dataObject.getString("member_profile_for");
                        eatingHabits = dataObject.getString("member_eating_habits");
                        drinkingHabits = dataObject.getString("member_drinking_habits");
                        smokingHabits = dataObject.getString("member_smoking_habits");
                        // Mobile and email are always stored but shown only when unlocked. Later
                        // unlock paths can display them without a second fetch.
                        mobile = dataObject.getString("member_mobile");
                        email = dataObject.getString("member_email");

                        religion = dataObject.getString("member_religion");
                        caste = dataObject.getString("member_caste");
                        casteName = dataObject.getString("caste_name");
                        subcaste = dataObject.getString("member_subcaste");
                        gothram = dataObject.getString("member_gothram");
                        star = dataObject.getString("member_star");
                        raasi = dataObject.getString("member_raasi");
                        zodiac = dataObject.getString("member_zodiac");
                        dosham = dataObject.getString("member_dosham");
                        doshamDetails = dataObject.getString("member_dosham_details");

                        education = dataObject.getString("member_education");
                        collegeInstitution = dataObject.getString("member_college_institution");
                        educationDetails = dataObject.getString("member_education_details");
                        occupation = dataObject.getString("member_occupation");
                        occupationDetails = dataObject.getString("member_occupation_details");
                        employedIn = dataObject.getString("member_employed_in");
                        annualIncome = dataObject.getString("member_annual_income");

                        country = dataObject.getString("member_country");
                        countryName = dataObject.getString("country_name");
                        state = dataObject.getString("member_state");
                        stateName = dataObject.getString("state_name");
                        city = dataObject.getString("member_city");
                        cityName = dataObject.getString("city_name");
                        citizenship = dataObject.getString("member_citizenship");
                        citizenshipCountry = dataObject.getString("member_citizenship_country");
                        residentialStatus = dataObject.getString("member_residential_status");

                        familyValues = dataObject.getString("member_family_values");
                        familyType = dataObject.getString("member_family_type");
                        familyStatus = dataObject.getString("member_family_status");
                        fathersOccupation = dataObject.getString("member_fathers_occupation");
                        mothersOccupation = dataObject.getString("member_mothers_occupation");
                        brothers = dataObject.getString("member_brothers");
                        brothersMarried = dataObject.getString("member_brothers_married");
                        sisters = dataObject.getString("member_sisters");
                        sistersMarried = dataObject.getString("member_sisters_married");
                        ancestralOrigin = dataObject.getString("member_ancestral_origin");
                        ancestralOriginDetails = dataObject.getString("member_ancestral_origin_details");
                        aboutFamily = dataObject.getString("member_about_family");

                        prefAgeFrom = dataObject.getString("member_pref_age_from");
                        prefAgeTo = dataObject.getString("member_pref_age_to");
                        prefHeightFrom = dataObject.getString("member_pref_height_from");
                        prefHeightFromDetails = dataObject.getString("member_pref_height_from_details");
                        prefHeightTo = dataObject.getString("member_pref_height_to");
                        prefHeightToDetails = dataObject.getString("member_pref_height_to_details");
                        prefMaritalStatus = dataObject.getString("member_pref_marital_status");
                        prefMotherTongue = dataObject.getString("member_pref_mother_tongue");
                        prefPhysicalStatus = dataObject.getString("member_pref_physical_status");
                        prefEatingHabits = dataObject.getString("member_pref_eating_habits");
                        prefSmokingHabits = dataObject.getString("member_pref_smoking_habits");
                        prefDrinkingHabits = dataObject.getString("member_pref_drinking_habits");

                        prefReligion = dataObject.getString("member_pref_religion");
                        prefCaste = dataObject.getString("member_pref_caste");
                        prefStar = dataObject.getString("member_pref_star");
                        prefGothram = dataObject.getString("member_pref_gothram");
                        prefManglik = dataObject.getString("member_pref_manglik");
                        prefEducation = dataObject.getString("member_pref_education");
                        prefOccupation = dataObject.getString("member_pref_occupation");
                        prefAnnualIncomeFrom = dataObject.getString("member_pref_annual_income_from");
                        prefAnnualIncomeTo = dataObject.getString("member_pref_annual_income_to");
                        prefCountry = dataObject.getString("member_pref_country");
                        prefState = dataObject.getString("member_pref_state");
                        prefCity = dataObject.getString("member_pref_city");
                        prefCitizenship = dataObject.getString("member_pref_citizenship");
                        prefResidentialStatus = dataObject.getString("member_pref_residential_status");
                        prefLookingFor = dataObject.getString("member_pref_looking_for");

                        shortlistStatus = dataObject.getString("member_shortlist_status");
                        // Status fields arrive as strings and are tested against "true"
                        // case-insensitively, both here and in onClick.
                        callStatus = dataObject.getString("member_call_status");
                        chatStatus = dataObject.getString("member_chat_status");

                        // The server's dob is also epoch milliseconds. The Calendar built from it
                        // feeds both the age and, when unlocked, the full date.
                        long dobInMillis = Long.parseLong(dob);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(dobInMillis);

                        if (shortlistStatus.equalsIgnoreCase("true")) {
                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);
                        } else {
                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);
                        }

                        // The exact date of birth is shown only to a viewer who has unlocked
                        // contact details; otherwise the unlock prompt stays visible and the call
                        // icon shows the blocked state.
                        if (callStatus.equalsIgnoreCase("true")) {
                            contactDetailsLayout.setVisibility(View.GONE);
                            mobileText.setText("" + mobile);
                            mailText.setText("" + email);
                            mailText.setMovementMethod(LinkMovementMethod.getInstance());
                            // Calendar.MONTH is zero-based, hence the +1. Day 5 with MONTH 2 is
                            // shown as "5/3/" followed by the year.
                            dobText.setText("" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
                            callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                        } else {
                            contactDetailsLayout.setVisibility(View.VISIBLE);
                            callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_blocked, 0, 0, 0);
                        }

                        if (chatStatus.equalsIgnoreCase("true")) {
                            chatStatusText.setText("ACTIVE");
                            chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);
                        } else {
                            chatStatusText.setText("INACTIVE");
                            chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_blocked, 0, 0, 0);
                        }

                        aboutText.setText("" + about);
                        nameText.setText("" + memberName);
                        genderText.setText("" + gender);
                        ageText.setText("" + Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Yrs");
                        heightText.setText("" + heightDetails);
                        weightText.setText("" + weightDetails);
                        // Optional rows are hidden when the server value is blank after trimming.
                        // The text is set anyway, so the view always holds the current value.
                        if (weight.trim().length() > 0) {
                            weightLayout.setVisibility(View.VISIBLE);
                        } else {
                            weightLayout.setVisibility(View.GONE);
                        }
                        maritalStatusText.setText("" + maritalStatus);
                        // Children rows apply only when the marital status is not "Never Married".
                        // For example, a "Divorced" member with "No Children" shows the children
                        // row but hides the living-with row.
                        if (maritalStatus.equalsIgnoreCase("Never Married")) {
                            childrenLayout.setVisibility(View.GONE);
                            childrenLivingWithLayout.setVisibility(View.GONE);
                            childrenText.setText("");
                            childrenLivingWithText.setText("");
                        } else {
                            childrenLayout.setVisibility(View.VISIBLE);
                            childrenText.setText("" + children);
                            if (children.equalsIgnoreCase("No Children")) {
                                childrenLivingWithLayout.setVisibility(View.GONE);
                            } else {
                                childrenLivingWithLayout.setVisibility(View.VISIBLE);
                                childrenLivingWithText.setText("" + childrenLivingWith);
                            }
                        }
                        motherTongueText.setText("" + motherTongue);
                        physicalStatusText.setText("" + physicalStatus);
                        bodyTypeText.setText("" + bodyType);
                        if (bodyType.trim().length() > 0) {
                            bodyTypeLayout.setVisibility(View.VISIBLE);
                        } else {
                            bodyTypeLayout.setVisibility(View.GONE);
                        }
                        complexionText.setText("" + complexion);
                        if (complexion.trim().length() > 0) {
                            complexionLayout.setVisibility(View.VISIBLE);
                        } else {
                            complexionLayout.setVisibility(View.GONE);
                        }
                        profileCreatedByText.setText("" + profileFor);
                        eatingHabitsText.setText("" + eatingHabits);
                        drinkingHabitsText.setText("" + drinkingHabits);
                        smokingHabitsText.setText("" + smokingHabits);

                        religionText.setText("" + religion);
                        casteText.setText("" + casteName);
                        subcasteText.setText("" + subcaste);
                        gothramText.setText("" + gothram);
                        starText.setText("" + star);
                        raasiText.setText("" + raasi);
                        zodiacText.setText("" + zodiac);
                        if (zodiac.trim().length() > 0) {
                            zodiacLayout.setVisibility(View.VISIBLE);
                        } else {
                            zodiacLayout.setVisibility(View.GONE);
                        }
                        // Only the exact, case-sensitive value "No" is shown as is; any other
                        // dosham value shows the details text instead.
                        doshamText.setText("" + (dosham.equals("No") ? dosham : doshamDetails));

                        educationCategoryText.setText("" + education);
                        collegeInstitutionText.setText("" + collegeInstitution);
                        if (collegeInstitution.trim().length() > 0) {
                            collegeInstitutionLayout.setVisibility(View.VISIBLE);
                        } else {
                            collegeInstitutionLayout.setVisibility(View.GONE);
                        }
                        educationDetailsText.setText("" + educationDetails);
                        occupationText.setText("" + occupation);
                        // For "student" or "not working", in any case, the occupation details,
                        // employed-in and income rows are hidden, though their text is still set
                        // below.
                        if (occupation.equalsIgnoreCase("student") || occupation.equalsIgnoreCase("not working")) {
                            occupationDetailsLayout.setVisibility(View.GONE);
                            employedInLayout.setVisibility(View.GONE);
                            annualIncomeLayout.setVisibility(View.GONE);
                        } else {
                            occupationDetailsLayout.setVisibility(View.VISIBLE);
                            employedInLayout.setVisibility(View.VISIBLE);
                            annualIncomeLayout.setVisibility(View.VISIBLE);
                        }
                        occupationDetailsText.setText("" + occupationDetails);
                        employedInText.setText("" + employedIn);
                        annualIncomeText.setText("" + annualIncome);

                        countryText.setText("" + countryName);
                        stateText.setText("" + stateName);
                        cityText.setText("" + cityName);
                        // The server sends the literal text "null" for an absent citizenship
                        // country. In that case the member's own country name is shown.
                        citizenshipText.setText("" + (citizenshipCountry.equalsIgnoreCase("null") ? countryName : citizenshipCountry));
                        // The placeholder "select" is shown as an empty string instead of the raw
                        // value.
                        residentialStatusText.setText("" + (residentialStatus.equalsIgnoreCase("select") ? "" : residentialStatus));
                        // This compares the country and citizenship values themselves, not the
                        // display names. The residential status row appears only when citizenship
                        // is present and differs from the country.
                        if (citizenship != null && citizenship.trim().length() > 0 && !country.equalsIgnoreCase(citizenship)) {
                            residentialStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            residentialStatusLayout.setVisibility(View.GONE);
                        }

                        familyValuesText.setText("" + familyValues);
                        familyTypeText.setText("" + familyType);
                        familyStatusText.setText("" + familyStatus);
                        fathersOccupationText.setText("" + fathersOccupation);
                        mothersOccupationText.setText("" + mothersOccupation);
                        // A sibling row is hidden for a blank count, "0" or "none"; any other
                        // text, numeric or not, shows it.
                        if (brothers.trim().length() > 0 && !brothers.equalsIgnoreCase("0") && !brothers.equalsIgnoreCase("none")) {
                            brothersLayout.setVisibility(View.VISIBLE);
                        } else {
                            brothersLayout.setVisibility(View.GONE);
                        }
                        brothersText.setText("" + brothers);
                        brothersMarriedText.setText("" + brothersMarried);
                        if (sisters.trim().length() > 0 && !sisters.equalsIgnoreCase("0") && !sisters.equalsIgnoreCase("none")) {
                            sistersLayout.setVisibility(View.VISIBLE);
                        } else {
                            sistersLayout.setVisibility(View.GONE);
                        }
                        sistersText.setText("" + sisters);
                        sistersMarriedText.setText("" + sistersMarried);
                        // "others" switches to the free-text details field; every other origin is
                        // shown as sent.
                        ancestralOriginText.setText("" + (ancestralOrigin.equalsIgnoreCase("others") ? ancestralOriginDetails : ancestralOrigin));
                        aboutFamilyText.setText("" + aboutFamily);

                        // Age bounds are joined as sent. "21" and "30" give "21 - 30 Yrs".
                        prefAgeText.setText(prefAgeFrom + " - " + prefAgeTo + " Yrs");
                        // If either bound is "-1", the preference is shown as "Any". Otherwise the
                        // human-readable detail strings are joined, not the raw bounds.
                        prefHeightText.setText(prefHeightFrom.equalsIgnoreCase("-1") || prefHeightTo.equalsIgnoreCase("-1") ? "Any" : prefHeightFromDetails + " - " + prefHeightToDetails);
                        prefMaritalStatusText.setText("" + prefMaritalStatus);
                        prefMotherTongueText.setText("" + (prefMotherTongue.equalsIgnoreCase("null") ? "" : prefMotherTongue));
                        prefPhysicalStatusText.setText("" + prefPhysicalStatus);
                        prefEatingHabitsText.setText("" + prefEatingHabits);
                        prefSmokingHabitsText.setText("" + prefSmokingHabits);
                        prefDrinkingHabitsText.setText("" + prefDrinkingHabits);
                        prefReligionText.setText("" + (prefReligion.equalsIgnoreCase("null") ? "" : prefReligion));
                        // List preferences arrive as JSON array strings of objects, and the text
                        // "null" is treated as an empty array. Names are joined with ", " and the
                        // last two characters are cut. Two castes A and B give "A, B, " and then
                        // "A, B"; an empty array shows "Any".
                        JSONArray casteArray = new JSONArray(prefCaste.equalsIgnoreCase("null") ? "[]" : prefCaste);
                        String casteNames = "";
                        int nameCount = 0;
                        for (int i = 0; i < casteArray.length(); i++) {
                            // responseObject is reused as the loop variable; the original reply
                            // object is not read again after the data object was taken from it.
                            responseObject = casteArray.getJSONObject(i);
                            casteNames += responseObject.getString("caste_name") + ", ";
                            nameCount++;
                        }
                        if (nameCount > 0) {
                            casteNames = casteNames.substring(0, casteNames.length() - 2);
                        }
                        prefCasteText.setText("" + (nameCount > 0 ? casteNames : "Any"));
                        prefStarText.setText("" + (prefStar.equalsIgnoreCase("null") ? "" : prefStar));
                        prefGothramText.setText("" + (prefGothram.equalsIgnoreCase("null") ? "" : prefGothram));
                        prefManglikText.setText("" + prefManglik);
                        prefEducationText.setText("" + (prefEducation.equalsIgnoreCase("null") ? "" : prefEducation));
                        prefOccupationText.setText("" + (prefOccupation.equalsIgnoreCase("null") ? "" : prefOccupation));
                        // Only the exact value "Any" shows "Any"; otherwise the two income bounds
                        // are joined with " To ".
                        prefAnnualIncomeText.setText("" + (prefAnnualIncomeFrom.equals("Any") ? "Any" : prefAnnualIncomeFrom + " To " + prefAnnualIncomeTo));
                        JSONArray countryArray = new JSONArray(prefCountry.equalsIgnoreCase("null") ? "[]" : prefCountry);
                        String countryNames = "";
                        nameCount = 0;
                        for (int i = 0; i < countryArray.length(); i++) {
                            responseObject = countryArray.getJSONObject(i);
                            countryNames += responseObject.getString("country_name") + ", ";
                            nameCount++;
                        }
                        if (nameCount > 0) {
                            countryNames = countryNames.substring(0, countryNames.length() - 2);
                        }
                        prefCountryText.setText("" + (nameCount > 0 ? countryNames : "Any"));
                        JSONArray statesArray = new JSONArray(prefState.equalsIgnoreCase("null") ? "[]" : prefState);
                        String stateNames = "";
                        nameCount = 0;
                        for (int i = 0; i < statesArray.length(); i++) {
                            responseObject = statesArray.getJSONObject(i);
                            stateNames += responseObject.getString("state_name") + ", ";
                            nameCount++;
                        }
                        if (nameCount > 0) {
                            stateNames = stateNames.substring(0, stateNames.length() - 2);
                        }
                        prefStateText.setText("" + (nameCount > 0 ? stateNames : "Any"));
                        JSONArray citiesArray = new JSONArray(prefCity.equalsIgnoreCase("null") ? "[]" : prefCity);
                        String cityNames = "";
                        nameCount = 0;
                        for (int i = 0; i < citiesArray.length(); i++) {
                            responseObject = citiesArray.getJSONObject(i);
                            cityNames += responseObject.getString("city_name") + ", ";
                            nameCount++;
                        }
                        if (nameCount > 0) {
                            cityNames = cityNames.substring(0, cityNames.length() - 2);
                        }
                        prefCityText.setText("" + (nameCount > 0 ? cityNames : "Any"));
                        // Citizenship preferences hold country objects, so their names come from
                        // country_name just like the country list.
                        JSONArray citizenshipArray = new JSONArray(prefCitizenship.equalsIgnoreCase("null") ? "[]" : prefCitizenship);
                        String citizenshipNames = "";
                        nameCount = 0;
                        for (int i = 0; i < citizenshipArray.length(); i++) {
                            responseObject = citizenshipArray.getJSONObject(i);
                            citizenshipNames += responseObject.getString("country_name") + ", ";
                            nameCount++;
                        }
                        if (nameCount > 0) {
                            citizenshipNames = citizenshipNames.substring(0, citizenshipNames.length() - 2);
                        }
                        prefCitizenshipText.setText("" + (nameCount > 0 ? citizenshipNames : "Any"));
                        prefResidentialStatusText.setText("" + prefResidentialStatus);
                        prefLookingForText.setText("" + (prefLookingFor.equalsIgnoreCase("null") ? "" : prefLookingFor));

                        // Only the first entry of the photo list is used. It replaces the image
                        // shown from the arguments and becomes the photo passed to ChatFragment.
                        JSONArray photosArray = new JSONArray(memberPhotos);
                        if (photosArray.length() > 0) {
                            responseObject = photosArray.getJSONObject(0);
                            imageLoader.DisplayImage(media_url + responseObject.getString("profile_photo"), memberProfileImage);
                            memberPhoto = "" + responseObject.getString("profile_photo");
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else {
                // Unlike the other tasks, an empty reply here also pops the fragment, because the
                // profile could not be loaded.
                Toast.makeText(hostActivity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                fragmentNavigator.popBack("", 0);
            }
        }
    }

    /**
     * Callback from the BillingClient built in onCreateView. USER_CANCELED shows a cancellation
     * toast. Any other non-OK code, and an OK code that comes with a null list, shows the generic
     * error toast.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(hostActivity, "Payment was cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(hostActivity, "Payment cancelled, due to another error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports the first locally stored transaction to the server as successful and removes the
     * local row using the id the server returns. It then fetches credit points, which reopens the
     * credit dialog.
     */
    class UpdatePaymentStatus_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(hostActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView messageText = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            messageText.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);
            // The progress dialog cannot be cancelled by touch or back, matching its message, so
            // the report always runs to completion.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The arguments are read by position in the order set in onClick and are sent as a
            // POST form together with the current member's id, mobile and email.
            HashMap<String, String> params = new HashMap<>();

            params.put("action", "add_paytm_transaction");
            params.put("CUST_ID", "" + dbHelper.getId());
            params.put("ORDER_ID", "" + args[0]);
            params.put("package_id", args[1]);
            params.put("TXN_AMOUNT", "" + args[2]);
            params.put("WEBSITE", "DEFAULT");
            params.put("MOBILE_NO", "" + dbHelper.getMemberMobile());
            params.put("EMAIL", "" + dbHelper.getMemberEmail());
            // The status sent is always TXN_SUCCESS; the transaction is reported as successful
            // whatever produced the stored row.
            params.put("transaction_status", "TXN_SUCCESS");

            return jsonParser.doPostRequest(post_url, params);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Guarded because onPreExecute may not have created the dialog if the task failed
            // early.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (response != null && response.trim().length() > 0) {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        String transactionId = responseObject.getString("transaction_id");
                        // The row is deleted by the id the server returns, not the one sent. Once
                        // it is gone, the next unlock tap moves on to the next pending row or to
                        // the normal credit check.
                        dbHelper.deleteTransaction("" + transactionId);
                        if (connectionDetector.isConnectingToInternet()) {
                            String[] creditPointsUrl = {
                                    get_url + "action=get_member_credit_points&member_id=" + dbHelper.getId()
                            };
                            creditPointsTask = new GetMemberCreditPoints_Async();
                            creditPointsTask.execute(creditPointsUrl);
                        } else {
                            Toast.makeText(hostActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a rejection the local row is kept, so the next tap on the unlock
                        // button reports it again.
                        Toast.makeText(hostActivity, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(hostActivity, "No response form server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the current member's remaining credit points and opens the credit dialog with that
     * count. A count of zero or less hides the consume button, so only the upgrade path remains.
     */
    class GetMemberCreditPoints_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return jsonParser.doGetRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equalsIgnoreCase("true")) {
                        String credits = responseObject.getString("member_credit_points");
                        // The shared dialog is shown first and then filled, so any message left
                        // from an earlier attempt is replaced right away.
                        creditPointsDialog.show();
                        alertMessageText.setText("You have left " + credits + " contacts to be unlocked");
                        // The count is parsed as a double. "0" or "-1" hide the consume button;
                        // "3" or "0.5" show both buttons.
                        if (Double.parseDouble(credits) <= 0) {
                            consumePointsButton.setVisibility(View.GONE);
                            upgradeAccountButton.setVisibility(View.VISIBLE);
                        } else {
                            consumePointsButton.setVisibility(View.VISIBLE);
                            upgradeAccountButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(hostActivity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to spend a credit on the viewed profile. On success it unlocks the profile
     * on screen without refetching; otherwise it sends the user to PackagesActivity with request
     * code 100.
     */
    class UnlockMemberDetails_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return jsonParser.doGetRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                    if (responseObject.getString("result").equals("true")) {
                        contactDetailsLayout.setVisibility(View.GONE);
                        // Uses the dob field stored by GetMemberProfileDetails_Async, so this step
                        // depends on the details having loaded first.
                        long dobInMillis = Long.parseLong(dob);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(dobInMillis);
                        dobText.setText("" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
                        mobileText.setText("" + mobile);
                        // Setting both flags here lets the call, mail and chat handlers in onClick
                        // work at once, without another details fetch.
                        callStatus = "true";
                        chatStatus = "true";
                        chatStatusText.setText("ACTIVE");
                        mailText.setText("" + email);
                        mailText.setMovementMethod(LinkMovementMethod.getInstance());
                        callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                        chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);
                    } else {
                        Intent intent = new Intent(hostActivity, PackagesActivity.class);
                        // A refused unlock leads to the packages screen; a successful purchase
                        // there comes back through onActivityResult and unlocks the profile.
                        startActivityForResult(intent, 100);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(hostActivity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //defining views

    AsyncTask<String, Void, String> profileDetailsTask, paymentStatusTask, creditPointsTask, unlockDetailsTask;
    /**
     * Set in onCreateView and used as the context for every toast, dialog, intent and helper in
     * this class.
     */
    Activity hostActivity;
    ConnectionDetector connectionDetector;
    /**
     * One parser instance is shared by every task in this fragment for both GET and POST requests.
     */
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    ImageLoader imageLoader;
    /**
     * The host activity, cast in onCreateView. It is used to set the action bar title, open
     * ChatFragment and pop this fragment.
     */
    StartNewFragment fragmentNavigator;

    ImageView memberProfileImage;
    LinearLayout shortlistLayout, callNowLayout, chatNowLayout, blockLayout, reportLayout;
    TextView shortlistText, callNowText, chatNowText, blockText, reportText, aboutText, nameText, genderText, ageText, heightText, weightText, maritalStatusText, childrenText, childrenLivingWithText, motherTongueText, physicalStatusText, bodyTypeText, complexionText,
            profileCreatedByText, eatingHabitsText, drinkingHabitsText, smokingHabitsText, mobileText, chatStatusText, mailText, dobText;
    LinearLayout contactDetailsLayout, weightLayout, childrenLayout, childrenLivingWithLayout, bodyTypeLayout, complexionLayout;
    Button unlockContactButton;

    TextView religionText, casteText, subcasteText, gothramText, starText, raasiText, zodiacText, doshamText;
    LinearLayout zodiacLayout;

    TextView educationCategoryText, collegeInstitutionText, educationDetailsText, occupationText, occupationDetailsText, employedInText, annualIncomeText;
    LinearLayout collegeInstitutionLayout, occupationDetailsLayout, employedInLayout, annualIncomeLayout;

    TextView countryText, stateText, cityText, citizenshipText, residentialStatusText;
    LinearLayout residentialStatusLayout;

    TextView familyValuesText, familyTypeText, familyStatusText, fathersOccupationText, mothersOccupationText, brothersText, brothersMarriedText, sistersText, sistersMarriedText, ancestralOriginText, aboutFamilyText;
    LinearLayout brothersLayout, sistersLayout;

    TextView prefAgeText, prefHeightText, prefMaritalStatusText, prefMotherTongueText, prefPhysicalStatusText, prefEatingHabitsText, prefSmokingHabitsText, prefDrinkingHabitsText,
            prefReligionText, prefCasteText, prefStarText, prefGothramText, prefManglikText, prefEducationText, prefOccupationText,
            prefAnnualIncomeText, prefCountryText, prefStateText, prefCityText, prefCitizenshipText, prefResidentialStatusText, prefLookingForText;

    /**
     * Raw preference values from the details reply. The list-type entries hold JSON array text or
     * the literal "null" and are turned into display strings in onPostExecute.
     */
    String prefCountry, prefState, prefCity, prefCitizenship, prefAgeFrom, prefAgeTo, prefHeightFrom, prefHeightTo, prefReligion, prefCaste, prefStar, prefGothram,
            prefManglik, prefDrinkingHabits, prefSmokingHabits, prefEatingHabits, prefPhysicalStatus, prefMotherTongue, prefMaritalStatus, prefOccupation, prefHeightFromDetails, prefHeightToDetails, prefResidentialStatus, prefLookingFor, prefAnnualIncomeFrom, prefAnnualIncomeTo;
    String memberId, height, memberName, dob, country, countryName, state, stateName, city, cityName, profileFor, casteName, prefEducation;
    String raasi, zodiac, dosham, star, gothram, subcaste, complexion, bodyType, children, childrenLivingWith;
    String familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation, brothers, brothersMarried, sisters, sistersMarried, ancestralOrigin, ancestralOriginDetails, aboutFamily;
    String gender, maritalStatus, memberPhoto, about, physicalStatus, mobile, email;
    /**
     * callStatus and chatStatus hold "true" when contact details are unlocked. They gate dialing,
     * mail and chat in onClick, and all three unlock paths write them.
     */
    String education, collegeInstitution, educationDetails, occupation, occupationDetails, employedIn, annualIncome, citizenship, citizenshipCountry, residentialStatus, callStatus, chatStatus, shortlistStatus;
    String religion, caste, doshamDetails, heightDetails, weightDetails, weight;
    String motherTongue, eatingHabits, drinkingHabits, smokingHabits;

    /**
     * Created only when the device was online in onCreateView; otherwise it stays null.
     */
    BillingClient billingClient;

    TextView alertMessageText;
    Button consumePointsButton, upgradeAccountButton;

    /**
     * Created only on the online path of onCreateView and shared by the credit and unlock flows.
     * Its buttons reach onClick, which dismisses it.
     */
    Dialog creditPointsDialog;
}
