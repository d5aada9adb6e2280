/*
 * Shows the signed-in member's list of match profiles. On the first view creation it asks the
 * server for member profiles using the locally stored user id. It parses the JSON reply into
 * MemberProfileItem rows for MemberProfileAdapter, and opens MemberProfileDetailsFragment through
 * the host's StartNewFragment when a row is tapped. Swipe-to-refresh calls refreshData, which
 * reloads only when external storage read and write permissions are already granted and otherwise
 * requests them under code 100, the code onRequestPermissionsResult handles. The inflated root
 * view is kept and reused, so a recreated view keeps its rows without reloading, and onDestroy
 * cancels the latest load.
 */
package com.pp.kumavatmatrimony.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.MemberProfileAdapter;
import com.pp.kumavatmatrimony.data_modules.MemberProfileItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends Fragment {

    /**
     * Cached across view recreation; once non-null, the view is already set up and its first load
     * has already been started.
     */
    View rootView;
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;

    Activity activity;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    JSONParser jsonParser = new JSONParser();
    /**
     * Holds the most recent load so onDestroy can cancel it; each new load overwrites the
     * reference, so only the newest task is cancelled.
     */
    AsyncTask<String, Void, String> loadTask;

    ListView listView;
    /**
     * The list handed to the adapter; the click handler indexes into it by the tapped position.
     */
    ArrayList<MemberProfileItem> memberItems = new ArrayList<>();
    MemberProfileAdapter memberAdapter;

    /**
     * The host activity cast to StartNewFragment; a host that does not implement it makes the cast
     * in onCreateView throw ClassCastException.
     */
    StartNewFragment startNewFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is detached from its old parent, because a view can
        // have only one parent, and returned as is, skipping all setup and the network load below.
        if(rootView != null){
            if(rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_matches, container, false);

        startNewFragment = (StartNewFragment)getActivity();

        activity = getActivity();
        dbHelper = new DBHelper(activity);
        connectionDetector = new ConnectionDetector(activity);

        progressBar = (ProgressBar)rootView.findViewById(R.id.pbLoading);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.pullToRefresh);
        listView = (ListView)rootView.findViewById(R.id.lvMemberProfiles);
        memberAdapter = new MemberProfileAdapter(activity, memberItems);
        listView.setAdapter(memberAdapter);

        if(connectionDetector.isConnectingToInternet()){
            // The URL is Config.get_url followed by the action and the stored id; for an id of 42
            // it ends in action=get_member_profiles&my_id=42.
            String url = Config.get_url+"action=get_member_profiles&my_id="+dbHelper.getId();
            loadTask = new GetMemberProfiles_Async().execute(url);
        }else{
            if(activity != null){
                Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
                // Without a connection the whole hosting activity is finished, not just this
                // fragment.
                getActivity().finish();
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in the ListView, used directly as the index into
                // memberItems.
                MemberProfileItem item = memberItems.get(position);

                Fragment fragment = new MemberProfileDetailsFragment();
                Bundle bundle = new Bundle();
                // Each value is turned into text with ""+, so a null getter result arrives in the
                // bundle as the text "null".
                bundle.putString("member_id", ""+item.getMember_id());
                bundle.putString("member_name", ""+item.getMember_name());
                bundle.putString("member_dob", ""+item.getMember_dob());
                bundle.putString("member_height", ""+item.getMember_height());
                bundle.putString("member_education", ""+item.getMember_education());
                bundle.putString("member_occupation", ""+item.getMember_occupation());
                bundle.putString("member_religion", ""+item.getMember_religion());
                bundle.putString("member_caste", ""+item.getMember_caste());
                bundle.putString("member_subcaste", ""+item.getMember_subcaste());
                bundle.putString("member_city", ""+item.getMember_city());
                bundle.putString("member_state", ""+item.getMember_state());
                bundle.putString("member_country", ""+item.getMember_country());
                bundle.putString("member_profile_photo", ""+item.getMember_profile_photo());
                fragment.setArguments(bundle);
                startNewFragment.startFragment(fragment, true, "");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // The swipe spinner is stopped at once; the new load shows progress through
                // progressBar in onPreExecute instead.
                refreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled, the same code refreshData passes when asking for the
        // storage permissions.
        switch (requestCode){
            case 100:
            {
                // The load runs only if every entry is granted; for example {GRANTED, DENIED}
                // leaves hasGranted false and nothing happens. An empty array, as after an
                // interrupted request, also does nothing.
                if(grantResults.length > 0){
                    boolean hasGranted = true;
                    for(int i=0; i<grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            hasGranted = false;
                        }
                    }
                    if(hasGranted){
                        if(connectionDetector.isConnectingToInternet()){
                            String url = Config.get_url+"action=get_member_profiles&my_id="+dbHelper.getId();
                            loadTask = new GetMemberProfiles_Async().execute(url);
                        }else{
                            if(getActivity() != null){
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the list from the server when connected and both storage permissions are held. It
     * asks for the permissions with code 100 when either is missing, and finishes the activity
     * when offline.
     */
    public void refreshData(){
        if(getActivity() != null){
            if(connectionDetector.isConnectingToInternet()){
                // Both permissions must be granted; if either check fails, both are requested
                // together.
                if(
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ){
                    String url = Config.get_url+"action=get_member_profiles&my_id="+dbHelper.getId();
                    loadTask = new GetMemberProfiles_Async().execute(url);
                }else{
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 100);
                }
            }else{
                if(getActivity() != null){
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running request, and a cancelled AsyncTask does not call
        // onPostExecute, so a late reply is not applied.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Performs the GET off the main thread and rebuilds the list on the main thread. As an inner
     * class it uses the fragment's jsonParser, progressBar and memberAdapter.
     */
    class GetMemberProfiles_Async extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... val) {
            // val[0] is the full request URL; the reply text goes to onPostExecute, which also
            // handles a null or blank reply.
            return jsonParser.doGetRequest(val[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            // A null or whitespace-only reply skips parsing and shows the no-response toast
            // instead.
            if(response != null && response.trim().length() > 0){
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply is expected as an object whose "result" is the text true and whose
                    // "data" is an array of profiles; any other result leaves the current rows in
                    // place with no message.
                    if(jsonObject.getString("result").equals("true")){
                        JSONArray jArray = jsonObject.getJSONArray("data");

                        if(memberAdapter != null){
                            // Old rows are cleared before parsing, so if a later row lacks a key,
                            // the JSONException stops the loop and only the rows added before it
                            // remain.
                            memberAdapter.clear();
                        }

                        for(int a=0;a<jArray.length(); a++){
                            JSONObject jObj = jArray.getJSONObject(a);

                            String member_id = jObj.getString("member_id");
                            String member_name = jObj.getString("member_name");
                            String member_dob = jObj.getString("member_dob");
                            String member_height = jObj.getString("member_height");
                            String member_education = jObj.getString("member_education");
                            String member_occupation = jObj.getString("member_occupation");
                            String member_religion = jObj.getString("member_religion");
                            String member_caste = jObj.getString("member_caste");
                            String member_subcaste = jObj.getString("member_subcaste");
                            // Location arrives under city_name, state_name and country_name, not
                            // with the member_ prefix the other keys use.
                            String city_name = jObj.getString("city_name");
                            String state_name = jObj.getString("state_name");
                            String country_name = jObj.getString("country_name");
                            String member_profile_photo = jObj.getString("member_profile_photo");
                            // The shortlist and chat status are read into the item here; the click
                            // handler does not copy them into the details bundle.
                            String member_shortlist_status = jObj.getString("member_shortlist_status");
                            String member_chat_status = jObj.getString("member_chat_status");

                            if(memberAdapter != null){
                                memberAdapter.add(new MemberProfileItem(
                                        member_id,
                                        member_name,
                                        member_dob,
                                        member_height,
                                        member_education,
                                        member_occupation,
                                        member_religion,
                                        member_caste,
                                        member_subcaste,
                                        city_name,
                                        state_name,
                                        country_name,
                                        member_profile_photo,
                                        member_shortlist_status,
                                        member_chat_status
                                ));
                            }
                        }
                    }
                }catch(JSONException e){
                    // Parse failures are only logged; the user sees no message.
                    e.printStackTrace();
                }
            }else{
                if(getActivity() != null){
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
