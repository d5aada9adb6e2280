/*
 * Shows one member's profile photos in a grid. The member id and name come from the launching
 * intent, and GetMemberProfilePhotos_Async fetches the photos by member id behind a modal progress
 * dialog. Tapping a photo opens ProfilePhotoFullScreenActivity with that photo's value. The window
 * is marked secure, a banner ad is loaded into the layout, and the activity finishes when there is
 * no connection or the server returns no photos.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.kumavatmatrimony.ProfilePhotoFullScreenActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.MemberProfilePhotoAdapter;
import com.pp.kumavatmatrimony.data_modules.MemberProfilePhotoItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfilePhotosFragment extends AppCompatActivity {

    GridView photoGrid;

    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    JSONParser jsonParser = new JSONParser();
    /**
     * Kept so onDestroy and the dialog's cancel listener can stop the fetch.
     */
    AsyncTask<String, Void, String> photosTask;

    String memberId;
    String memberName;

    MemberProfilePhotoAdapter photoAdapter;
    ArrayList<MemberProfilePhotoItem> photoItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.fragment_member_profile_photos);

        photoGrid = (GridView)findViewById(R.id.gvProfilePhotos);
        photoAdapter = new MemberProfilePhotoAdapter(this, photoItems);
        photoGrid.setAdapter(photoAdapter);

        // Both extras come from the launching intent; if either is absent it is null here.
        memberId = getIntent().getStringExtra("member_id");
        memberName = getIntent().getStringExtra("member_name");
        // A null name appears as the title "null", because ""+ turns null into that text.
        setTitle(""+memberName);

        dbHelper = new DBHelper(this);
        connectionDetector = new ConnectionDetector(this);

        if(connectionDetector.isConnectingToInternet()){
            // The photos are requested by the viewed member's id, not by the signed-in user's id.
            String url = Config.get_url+"action=get_member_profile_photos&member_id="+memberId;
            photosTask = new GetMemberProfilePhotos_Async().execute(url);
        }else{
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // finish() only schedules closing, so the rest of onCreate, including the click
            // listener and ad load, still runs.
            finish();
        }

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes photoItems, the list given to the adapter.
                MemberProfilePhotoItem item = photoItems.get(position);

                Intent intent = new Intent(MemberProfilePhotosFragment.this, ProfilePhotoFullScreenActivity.class);
                intent.putExtra("profile_photo", item.getProfile_photo());
                startActivity(intent);
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads a banner into the adView declared in the layout, using a default AdRequest.
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(photosTask != null){
            photosTask.cancel(true);
        }
    }

    class GetMemberProfilePhotos_Async extends AsyncTask<String, Void, String>{

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so each task shows its own
         * single dialog.
         */
        Dialog progressDialog;

        @Override
        protected String doInBackground(String... val) {
            return jsonParser.doGetRequest(val[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(MemberProfilePhotosFragment.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Getting profile photos");
            // Outside taps are ignored, but the back key can still cancel the dialog, which
            // cancels the fetch through the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // photosTask is read when the user cancels, after execute() has returned and
                    // stored this task in the field.
                    photosTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the reply is checked, so every reply path clears it.
            progressDialog.dismiss();
            if(response != null && response.trim().length() > 0){
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "result" of true rebuilds the grid; any other value leaves it as it
                    // was with no message.
                    if(jsonObject.getString("result").equals("true")){

                        // Cleared first, so a reload replaces the photos instead of appending to
                        // them.
                        photoAdapter.clear();

                        JSONArray jArray = jsonObject.getJSONArray("data");
                        for(int a=0; a<jArray.length(); a++){
                            JSONObject jObj = jArray.getJSONObject(a);

                            String profile_id = jObj.getString("profile_id");
                            String profile_photo = jObj.getString("profile_photo");

                            photoAdapter.add(new MemberProfilePhotoItem(profile_id, profile_photo));
                        }
                        // An empty data array means there are no photos, so a toast is shown and
                        // the activity closes instead of showing an empty grid.
                        if(jArray.length() <= 0){
                            Toast.makeText(MemberProfilePhotosFragment.this, "No profile photos to show", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A missing key or malformed reply ends parsing here; photos added before the
                    // failure stay in the grid.
                    Toast.makeText(MemberProfilePhotosFragment.this, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(MemberProfilePhotosFragment.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
