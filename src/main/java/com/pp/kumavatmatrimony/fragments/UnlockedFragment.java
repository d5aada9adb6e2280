/*
 * Lists the profiles returned by the server action get_unlocked_member_profiles for the id stored
 * in DBHelper, using a ListView backed by the members list and MemberProfileAdapter. onCreateView
 * inflates once, launches the first GetMemberProfiles_Async request and attaches the tap and swipe
 * handlers. refreshData and onRequestPermissionsResult launch the same request again. Each
 * response replaces the rows on the main thread, and tapping a row forwards its fields to
 * MemberProfileDetailsFragment through the host activity. The later entry points use dbHelper and
 * connectionDetector, which exist only after onCreateView has run.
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

public class UnlockedFragment extends Fragment {

    /**
     * Cached so that a repeated onCreateView call reuses the already built view and adapter rather
     * than inflating and fetching again.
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
     * Only the latest request is kept, and only that one is cancelled in onDestroy.
     */
    AsyncTask<String, Void, String> membersTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view must leave its previous container first, because a View cannot be added
        // to two parents. Returning here bypasses the setup and the fetch below.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);

            return rootView;
        }

        // The container is not attached to here; the fragment manager inserts the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_matches, container, false);

        activity = getActivity();
        // Throws ClassCastException unless the hosting activity implements StartNewFragment.
        fragmentStarter = (StartNewFragment) getActivity();
        dbHelper = new DBHelper(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());

        progressBar = rootView.findViewById(R.id.pbLoading);
        refreshLayout = rootView.findViewById(R.id.pullToRefresh);
        listView = rootView.findViewById(R.id.lvMemberProfiles);
        // Taps look up members.get(position), so the rows shown must stay in step with this list
        // as the adapter clears and adds items.
        adapter = new MemberProfileAdapter(getActivity(), members);
        listView.setAdapter(adapter);

        // Unlike refreshData, this first request checks no storage permission. Without a
        // connection the host activity itself is finished after the toast.
        if(connectionDetector.isConnectingToInternet()) {
            // With an id of 42, for example, the text action=get_unlocked_member_profiles&my_id=42
            // is concatenated directly onto Config.get_url.
            String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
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
                // The trailing empty string means a null field is stored as the text null, so the
                // details fragment always finds each key.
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
                // The details fragment is opened by the host activity through fragmentStarter; no
                // transaction is made in this class.
                fragmentStarter.startFragment(fragment, true, "");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // The swipe indicator is turned off immediately, while the request is still
                // running, leaving progressBar as the only loading sign.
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
                    // The fetch runs only if every entry is granted; for {GRANTED, DENIED}
                    // allPermitted ends false. A cancelled request yields an empty array and also
                    // runs nothing.
                    boolean allPermitted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                            allPermitted = false;
                        }
                    }

                    if (allPermitted) {
                        // Mirrors the offline branch of onCreateView, but with a LENGTH_SHORT
                        // toast.
                        if(connectionDetector.isConnectingToInternet()) {
                            String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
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
     * Called by the swipe handler. Both storage permissions must already be held for the request
     * to start. Otherwise both are requested with code 100, and the fetch is left to
     * onRequestPermissionsResult receiving all grants.
     */
    public void refreshData() {
        // Does nothing while the fragment has no activity, because the checks and the toast
        // require a Context.
        if(getActivity() != null) {
            if (connectionDetector.isConnectingToInternet()) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
                    // An AsyncTask can run only once, so each refresh builds a fresh task. The
                    // previous one keeps running and is no longer referenced by membersTask.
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
        // Cancelling with true can interrupt doInBackground, and a cancelled task skips
        // onPostExecute, so views are not touched after destruction.
        if (membersTask != null) {
            membersTask.cancel(true);
        }
    }

    // AsyncTask for getting member profiles
    class GetMemberProfiles_Async extends AsyncTask<String, Void, String> {

        /**
         * Shows the loading bar on the main thread before the request starts; onPostExecute always
         * hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Executes on a background thread with the URL passed to execute as strings[0]. The raw
         * response, possibly null, goes straight to onPostExecute.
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

            // An empty, blank or null response only shows a toast and keeps the current rows.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject response = new JSONObject(s);

                    // Absent result or data keys raise JSONException, handled below; a result
                    // value other than true changes nothing.
                    if (response.getString("result").equals("true")) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        // Clearing waits for a true result, so an unsuccessful reply leaves the
                        // earlier rows visible.
                        if (adapter != null) {
                            adapter.clear();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject listObject = jsonArray.getJSONObject(i);

                            // getString throws for any missing key. If, say, the second object has
                            // no member_chat_status, only the first row is added and the loop
                            // stops there.
                            String memberId = listObject.getString("member_id");
                            String memberName = listObject.getString("member_name");
                            String memberDob = listObject.getString("member_dob");
                            String memberHeight = listObject.getString("member_height");
                            String memberEducation = listObject.getString("member_education");
                            String memberOccupation = listObject.getString("member_occupation");
                            String memberReligion = listObject.getString("member_religion");
                            String memberCaste = listObject.getString("member_caste");
                            String memberSubcaste = listObject.getString("member_subcaste");
                            // City, state and country are read from city_name, state_name and
                            // country_name, not from member_ keys.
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
                    // A malformed reply is only logged through printStackTrace; the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
            else {
                // getActivity() is null if the fragment was detached before the reply arrived, and
                // the toast is skipped then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
