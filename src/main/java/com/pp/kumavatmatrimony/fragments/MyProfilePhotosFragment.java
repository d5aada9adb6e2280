/*
 * Shows the signed-in member's profile photos in a grid and lets the member view, delete or add
 * them, using the member id stored in DBHelper. onCreateView builds the grid and starts
 * GetMemberProfilePhotos_Async. A tap opens the photo full screen, and a long press asks for
 * confirmation and then starts DeleteProfilePhoto_Async. A successful delete starts a fresh fetch,
 * so the grid always matches the server rather than being edited locally. Both tasks show a
 * blocking progress dialog whose cancel listener cancels the task held in the matching field, and
 * a lost connection makes the fragment pop itself through StartNewFragment.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.ProfilePhotoFullScreenActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.MemberProfilePhotoAdapter;
import com.pp.kumavatmatrimony.data_modules.MemberProfilePhotoItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the fragment can be passed straight to tvAddPhoto as
 * its click listener.
 */
public class MyProfilePhotosFragment extends Fragment implements View.OnClickListener {

    Activity activity;
    JSONParser jsonParser = new JSONParser();
    StartNewFragment startNewFragment;
    GridView gvProfilePhotos;
    TextView tvAddPhoto;
    /**
     * List handed to the adapter at construction; both item click handlers read photos from it by
     * grid position.
     */
    ArrayList<MemberProfilePhotoItem> photoItems = new ArrayList<>();
    MemberProfilePhotoAdapter photoAdapter;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    /**
     * Hold the most recently started tasks so each progress dialog's cancel listener can cancel
     * its own running request.
     */
    AsyncTask<String, Void, String> getPhotosTask, deletePhotoTask;

    public MyProfilePhotosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_profile_photos, container, false);
        activity = getActivity();
        // The host activity must implement StartNewFragment, or this cast throws
        // ClassCastException; the title, navigation and popping back all go through it.
        startNewFragment = (StartNewFragment) getActivity();

        startNewFragment.setActionBarTitle("My Photos");

        gvProfilePhotos = (GridView) view.findViewById(R.id.gvProfilePhotos);
        tvAddPhoto = (TextView) view.findViewById(R.id.tvAddPhoto);

        photoAdapter = new MemberProfilePhotoAdapter(activity, photoItems);
        gvProfilePhotos.setAdapter(photoAdapter);

        dbHelper = new DBHelper(activity);
        connectionDetector = new ConnectionDetector(activity);

        if (connectionDetector.isConnectingToInternet()) {
            // The member id is appended as the last query value, so an id of 42 ends the URL with
            // action=get_member_profile_photos&member_id=42.
            String getDataUrl = Config.get_url + "action=get_member_profile_photos&member_id=" + dbHelper.getId();
            getPhotosTask = new GetMemberProfilePhotos_Async();
            getPhotosTask.execute(getDataUrl);
        } else {
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // With no connection the screen is left at once instead of showing an empty grid.
            startNewFragment.popBack("", 0);
        }

        tvAddPhoto.setOnClickListener(this);
        gvProfilePhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes photoItems directly, the same list the adapter was built
                // with.
                MemberProfilePhotoItem photoItem = photoItems.get(i);
                Intent showPhoto = new Intent(activity, ProfilePhotoFullScreenActivity.class);
                showPhoto.putExtra("profile_photo", photoItem.getProfile_photo());
                startActivity(showPhoto);
            }
        });

        gvProfilePhotos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Final so the confirm button's listener below can still read it after this method
                // has returned.
                final MemberProfilePhotoItem photoItem = photoItems.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Want to delete photo?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (connectionDetector.isConnectingToInternet()) {
                            // Deletion is keyed by the photo's profile_id, not by the member id
                            // used for fetching.
                            String deleteUrl = Config.get_url + "action=delete_profile_photo&profile_id=" + photoItem.getProfile_id();
                            deletePhotoTask = new DeleteProfilePhoto_Async();
                            deletePhotoTask.execute(deleteUrl);
                        } else {
                            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
                // Returning true consumes the long press, so the tap listener does not also open
                // the photo.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Identity check, because tvAddPhoto is the only view given this fragment as its listener.
        if (view == tvAddPhoto) {
            // Passes true as the second argument here, whereas the empty-fetch path below passes
            // false.
            startNewFragment.startFragment(new AddProfilePhotosFragment(), true, "Add Photo");
        }
    }

    class GetMemberProfilePhotos_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first so the dialog closes on every outcome, including the error branches
            // below.
            progressDialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject responseObj = new JSONObject(s);
                    String result = responseObj.getString("result");
                    if (result.equals("true")) {
                        // Cleared before refilling so a refetch after a delete replaces the grid
                        // instead of appending to it.
                        photoAdapter.clear();
                        JSONArray photoArray = responseObj.getJSONArray("data");
                        for (int i = 0; i < photoArray.length(); i++) {
                            JSONObject photoObj = photoArray.getJSONObject(i);
                            String profile_id = photoObj.getString("profile_id");
                            String profile_photo = photoObj.getString("profile_photo");
                            photoAdapter.add(new MemberProfilePhotoItem(profile_id, profile_photo));
                        }
                        // An empty data array sends the member straight to
                        // AddProfilePhotosFragment, since there is nothing to show.
                        if (photoArray.length() <= 0) {
                            startNewFragment.startFragment(new AddProfilePhotosFragment(), false, "Add Photo");
                        }
                        // The raw photo array is cached locally, even when it is empty, but only
                        // after the grid has been rebuilt.
                        dbHelper.updateMemberPhotos(photoArray.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                // An empty or null response leaves the screen, the same as having no connection at
                // the start.
                startNewFragment.popBack("", 0);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Getting profile photos");
            // Outside touches cannot close the dialog, so only the back key cancels the fetch.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels through the field, which points at the latest fetch; a cancelled
                    // AsyncTask skips onPostExecute.
                    getPhotosTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }

    class DeleteProfilePhoto_Async extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject responseObj = new JSONObject(s);
                    String result = responseObj.getString("result");
                    // On success the grid is rebuilt by a full refetch instead of removing the
                    // tapped item locally.
                    if (result.equals("true")) {
                        Toast.makeText(activity, "Photo successfully deleted", Toast.LENGTH_SHORT).show();
                        if (connectionDetector.isConnectingToInternet()) {
                            String getDataUrl = Config.get_url + "action=get_member_profile_photos&member_id=" + dbHelper.getId();
                            getPhotosTask = new GetMemberProfilePhotos_Async();
                            getPhotosTask.execute(getDataUrl);
                        } else {
                            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            // Losing the connection between the delete and the refetch leaves the
                            // screen rather than showing a stale grid.
                            startNewFragment.popBack("", 0);
                        }
                    } else {
                        // The server refused the delete, so the grid keeps its current contents.
                        Toast.makeText(activity, "Failed to delete photo", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Failed to delete photo", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Unlike the fetch task, a missing delete response keeps the screen open so the
                // member can retry.
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            ((TextView) progressDialog.findViewById(R.id.tvTextMessage)).setText("Deleting profile photos");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels the delete request; a cancelled task never reaches onPostExecute, so
                    // no refetch follows.
                    deletePhotoTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
