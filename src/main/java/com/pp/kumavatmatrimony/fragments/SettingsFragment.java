/*
 * Builds the account settings screen, where six text rows act as buttons and one click handler
 * routes each row to a detail fragment through the host activity, to the password screen, or to a
 * confirm dialog. When the screen is created and the device is online, a background GET asks the
 * server whether this member may delete the account, and the JSON "result" flag shows or hides the
 * delete row. Confirming deletion runs a second GET behind a modal progress dialog. On success, as
 * with logout, it clears the local session through DBHelper and restarts at SplashActivity in a
 * fresh task.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.EditPasswordActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.SplashActivity;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    Activity activity;
    TextView profileTab, preferenceTab, contactTab, passwordTab, deleteAccountTab, logoutTab;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();
    StartNewFragment fragmentStarter;
    /**
     * Both tasks are kept in fields because the progress dialog's cancel listener reads
     * deleteAccountTask to stop the running delete request.
     */
    AsyncTask<String, Void, String> deletionStatusTask, deleteAccountTask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        activity = getActivity();
        // The host activity must implement StartNewFragment or this cast throws
        // ClassCastException; every later title change and fragment switch goes through this
        // reference.
        fragmentStarter = (StartNewFragment) getActivity();
        fragmentStarter.setActionBarTitle("Settings");

        profileTab = (TextView) rootView.findViewById(R.id.tvProfile);
        preferenceTab = (TextView) rootView.findViewById(R.id.tvPreference);
        contactTab = (TextView) rootView.findViewById(R.id.tvContact);
        passwordTab = (TextView) rootView.findViewById(R.id.tvPassword);
        deleteAccountTab = (TextView) rootView.findViewById(R.id.tvDeleteAccount);
        logoutTab = (TextView) rootView.findViewById(R.id.tvLogout);

        dbHelper = new DBHelper(activity);
        connectionDetector = new ConnectionDetector(activity);

        profileTab.setOnClickListener(this);
        preferenceTab.setOnClickListener(this);
        contactTab.setOnClickListener(this);
        passwordTab.setOnClickListener(this);
        deleteAccountTab.setOnClickListener(this);
        logoutTab.setOnClickListener(this);

        // Until the status reply arrives, the delete row keeps the visibility set in the layout.
        // When offline, no request is sent, no message is shown, and the row stays as laid out.
        if (connectionDetector.isConnectingToInternet()) {
            String[] input_to_url = new String[1];
            // The member id from the local DB is appended as is, so an id of 42 gives
            // Config.get_url followed by "action=get_deletion_status&member_id=42".
            input_to_url[0] = Config.get_url + "action=get_deletion_status&member_id=" + dbHelper.getId();

            deletionStatusTask = new GetDeletionStatus_Async();
            deletionStatusTask.execute(input_to_url);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by object identity against the fields set in onCreateView, and a click
        // from any other view falls through every branch and does nothing.
        if (v == profileTab) {
            fragmentStarter.startFragment(new MyProfileDetailsFragment(), true, "My Profile");
        }
        else if(v == preferenceTab) {
            fragmentStarter.startFragment(new MyPreferenceDetailsFragment(), true, "My Preferences");
        }
        else if(v ==contactTab) {
            fragmentStarter.startFragment(new MyContactDetailsFragment(), true, "My Contact Details");
        }
        else if(v == passwordTab){
            Intent editPasswordActivity = new Intent(activity, EditPasswordActivity.class);
            startActivity(editPasswordActivity);
        }
        else if(v == deleteAccountTab) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Delete account?");
            builder.setMessage("We hope you found your life partner and that is the reason to delete account.\n\n " +
                    "Please note that deleting account will have following effects.\n\n" +
                    "1. All your data such as your profile, credit points, viewed, shortlisted and unlocked profiles will be destroyed\n" +
                    "2. All your photos associated with your profile will be deleted\n" +
                    "3. Once deleted the account you can not retrieve your destroyed data\n\n" +
                    "Are you sure to delete your account?");
            // The connection is checked again when Yes is pressed, because it can change while the
            // dialog is open. When offline, a toast is shown and no request is sent.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (connectionDetector.isConnectingToInternet()) {
                        String[] input_to_url = new String[1];
                        input_to_url[0] = Config.get_url + "action=delete_account&member_id=" + dbHelper.getId();

                        deleteAccountTask = new DeleteAccount_Async();
                        deleteAccountTask.execute(input_to_url);
                    }
                    else {
                        Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The No handler is empty because the AlertDialog closes itself when a button is
            // pressed, which is all that declining needs.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        else if(v == logoutTab){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure to logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The local session is cleared before SplashActivity starts. NEW_TASK together
                    // with CLEAR_TASK drops every activity in the task, so Back cannot return to
                    // settings, and finish() also ends this activity directly.
                    dbHelper.logout();
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    activity.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Only toggles the delete row's visibility. A null or blank reply, malformed JSON, or a
     * missing "result" key leaves the row as it was. Any result other than the text "true" hides
     * the row.
     */
    class GetDeletionStatus_Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            if (output != null && output.trim().length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(output);
                    if (jResponse.getString("result").equals("true")) {
                        deleteAccountTab.setVisibility(View.VISIBLE);
                    }
                    else {
                        deleteAccountTab.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class DeleteAccount_Async extends AsyncTask<String, Void, String> {
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute, so it covers
         * the whole span of the request.
         */
        Dialog progressDialog ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvMessage.setText("Deleting account");
            // Outside taps cannot close the dialog, but the Back key still cancels it, and that
            // cancel is what stops the request below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background call. A cancelled AsyncTask skips
                    // onPostExecute, so no result toast appears and no logout happens.
                    deleteAccountTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            // The screen may have been rebuilt meanwhile; its old window is gone with it.
            if (!activity.isDestroyed()) {
                progressDialog.dismiss();
            }
            // The dialog is dismissed before the reply is parsed, so it never stays over the
            // restart to SplashActivity or over a failure toast.
            if (output != null && output.trim().length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(output);
                    // Only the exact text "true" counts as deleted. A different value, a missing
                    // key, or bad JSON all lead to the same failure toast.
                    if (jResponse.getString("result").equals("true")) {
                        Toast.makeText(activity, "Your account is successfully deleted", Toast.LENGTH_SHORT).show();
                        dbHelper.logout();
                        Intent intent = new Intent(activity, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The saved activity reference starts the next screen and then finishes.
                        // The flags match the logout path, so the deleted account's screens cannot
                        // be reached with Back.
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    else {
                        Toast.makeText(activity, "Failed to delete account, Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Failed to delete account, Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(activity, "No response from server, Please check your internet connection" ,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
