/*
 * Fetches, from the server action get_member_shortlisted_me_profiles, the profiles for the id that
 * DBHelper.getId() returns, and shows them in a ListView through MemberProfileAdapter.
 * onCreateView builds the view once, starts the first GetMemberProfiles_Async fetch and wires up
 * taps and pull-to-refresh. refreshData and onRequestPermissionsResult start later fetches. Every
 * fetch refills the shared members list on the main thread in onPostExecute, and a tap packs the
 * chosen item into a Bundle for MemberProfileDetailsFragment. refreshData and the permission
 * callback use connectionDetector and dbHelper, so they rely on onCreateView having run first.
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

import androidx.annotation.NonNull;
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

public class ShortlistedMeFragment extends Fragment {

    /**
     * Kept across view re-creation so a second onCreateView call returns the same tree, with its
     * list and adapter, instead of inflating again.
     */
    View rootView;

    StartNewFragment fragmentStarter;

    Activity activity;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    JSONParser jsonParser = new JSONParser();

    ListView listView;
    MemberProfileAdapter adapter;
    ArrayList<MemberProfileItem> members = new ArrayList<>();

    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds only the most recently started fetch, so onDestroy can cancel just that one.
     */
    AsyncTask<String, Void, String> membersTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View may have only one parent, so the cached tree is detached from its old container
        // before it is handed back. This path skips all the setup below, so no new fetch starts.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);

            return rootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_matches, container, false);

        activity = getActivity();
        // The host activity must implement StartNewFragment, otherwise this cast throws
        // ClassCastException.
        fragmentStarter = (StartNewFragment) getActivity();
        dbHelper = new DBHelper(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());

        progressBar = rootView.findViewById(R.id.pbLoading);
        refreshLayout = rootView.findViewById(R.id.pullToRefresh);
        listView = rootView.findViewById(R.id.lvMemberProfiles);
        // The click handler reads members by position, so it depends on the adapter's clear and
        // add acting on this same list.
        adapter = new MemberProfileAdapter(getActivity(), members);
        listView.setAdapter(adapter);

        // The first load does not check storage permissions; only refreshData does. When offline,
        // the toast is shown and the whole host activity is finished, not just this fragment.
        if(connectionDetector.isConnectingToInternet()) {
            // For example, if getId() gave 42, the text
            // action=get_member_shortlisted_me_profiles&my_id=42 is appended directly to
            // Config.get_url.
            String url = Config.get_url + "action=get_member_shortlisted_me_profiles&my_id=" + dbHelper.getId();
            membersTask = new GetMemberProfiles_Async();
            membersTask.execute(url);
        }
        else {
            if(getActivity() != null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberProfileItem item = members.get(position);

                Fragment fragment = new MemberProfileDetailsFragment();
                Bundle bundle = new Bundle();
                // Appending an empty string turns a null getter result into the text null, so
                // every key is always present in the Bundle.
                bundle.putString("member_id", item.getMember_id() + "");
                bundle.putString("member_name", item.getMember_name() + "");
                bundle.putString("member_dob", item.getMember_dob() + "");
                bundle.putString("member_height", item.getMember_height() + "");
                bundle.putString("member_education", item.getMember_education() + "");
                bundle.putString("member_occupation", item.getMember_occupation() + "");
                bundle.putString("member_religion", item.getMember_religion() + "");
                bundle.putString("member_caste", item.getMember_caste() + "");
                bundle.putString("member_subcaste", item.getMember_subcaste() + "");
                bundle.putString("member_city", item.getMember_city() + "");
                bundle.putString("member_state", item.getMember_state() + "");
                bundle.putString("member_country", item.getMember_country() + "");
                bundle.putString("member_profile_photo", item.getMember_profile_photo() + "");
                fragment.setArguments(bundle);
                // Navigation goes through the host activity via fragmentStarter rather than
                // through a transaction made here.
                fragmentStarter.startFragment(fragment, true, "");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // The swipe spinner is hidden at once, before the fetch returns, so progress
                // during a refresh is shown only by progressBar in onPreExecute.
                refreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // One denied entry is enough to skip the fetch: for results {GRANTED, DENIED}
                    // the loop leaves allPermitted false. An empty array, which means the request
                    // was cancelled, skips it too.
                    boolean allPermitted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                            allPermitted = false;
                        }
                    }

                    if (allPermitted) {
                        // Same offline handling as in onCreateView, except that the toast uses
                        // LENGTH_SHORT.
                        if(connectionDetector.isConnectingToInternet()) {
                            String url = Config.get_url + "action=get_member_shortlisted_me_profiles&my_id=" + dbHelper.getId();
                            membersTask = new GetMemberProfiles_Async();
                            membersTask.execute(url);
                        }
                        else {
                            if(getActivity() != null) {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                }
                return;
            }

        }
    }

    /**
     * Restarts the fetch on pull-to-refresh. It needs both the write and the read storage
     * permission. If either is missing, it asks for both, and a fetch for code 100 then happens in
     * onRequestPermissionsResult when every permission comes back granted.
     */
    public void refreshData() {
        // With no attached activity nothing happens, since the permission checks and the toast
        // need a Context.
        if(getActivity() != null) {
            if (connectionDetector.isConnectingToInternet()) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String url = Config.get_url + "action=get_member_shortlisted_me_profiles&my_id=" + dbHelper.getId();
                    // A new task is created every time because an AsyncTask instance can be
                    // executed only once; the earlier task is not cancelled here.
                    membersTask = new GetMemberProfiles_Async();
                    membersTask.execute(url);
                }
                else {
                    String[] permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(getActivity(), permissions, 100);
                }
            }
            else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask does not call
        // onPostExecute, so the views of the destroyed fragment are not updated.
        if (membersTask != null) {
            membersTask.cancel(true);
        }
    }

    // AsyncTask for getting member profiles
    class GetMemberProfiles_Async extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread before doInBackground and shows the loading bar; onPostExecute
         * hides it again whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on a worker thread. strings[0] is the URL given to execute, and whatever
         * doGetRequest returns, including null, is passed to onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Getting json response
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // A null or blank body leaves the list as it was and only shows a toast.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject response = new JSONObject(s);

                    // A missing result or data key throws JSONException, which is caught below;
                    // any result other than true leaves the list untouched.
                    if (response.getString("result").equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        // The old rows are cleared only after a successful result, so a failed
                        // response keeps the previous list on screen.
                        if (adapter != null) {
                            adapter.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject listObject = jsonArray.getJSONObject(i);

                            // Each field is read with getString, which throws when a key is
                            // absent. If the third object lacks member_caste, the first two rows
                            // stay in the list and the rest are dropped.
                            String memberId = listObject.getString("member_id");
                            String memberName = listObject.getString("member_name");
                            String memberDob = listObject.getString("member_dob");
                            String memberHeight = listObject.getString("member_height");
                            String memberEducation = listObject.getString("member_education");
                            String memberOccupation = listObject.getString("member_occupation");
                            String memberReligion = listObject.getString("member_religion");
                            String memberCaste = listObject.getString("member_caste");
                            String memberSubcaste = listObject.getString("member_subcaste");
                            // Location fields come from city_name, state_name and country_name
                            // rather than from member_-prefixed keys.
                            String memberCity = listObject.getString("city_name");
                            String memberState = listObject.getString("state_name");
                            String memberCountry = listObject.getString("country_name");
                            String memberPhoto = listObject.getString("member_profile_photo");
                            String memberShortlistStatus = listObject.getString("member_shortlist_status");
                            String memberChatStatus = listObject.getString("member_chat_status");

                            if (adapter != null) {
                                adapter.add(new MemberProfileItem(
                                        memberId, memberName, memberDob, memberHeight, memberEducation, memberOccupation, memberReligion
                                        , memberCaste, memberSubcaste, memberCity, memberState, memberCountry, memberPhoto
                                        , memberShortlistStatus, memberChatStatus
                                ));
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are only written to the stack trace; no message reaches the
                    // user.
                    e.printStackTrace();
                }
            }
            else {
                // The task can finish after the fragment is detached, when getActivity() returns
                // null, so the toast is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
