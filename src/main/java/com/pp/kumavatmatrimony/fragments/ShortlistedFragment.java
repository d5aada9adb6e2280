/*
 * Shows the member's shortlisted profiles in a list with pull-to-refresh. The inflated view and
 * its state are kept in fields across onCreateView calls, so returning to the fragment reuses the
 * same list instead of fetching it again. A GET built from Config.get_url and the local member id
 * returns JSON whose "data" array becomes MemberProfileItem rows added through the adapter, and
 * tapping a row copies that item's fields into a Bundle for MemberProfileDetailsFragment. A
 * refresh first needs storage read and write permission and asks for it with code 100 when it is
 * missing; being offline shows a toast and finishes the host activity.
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

public class ShortlistedFragment extends Fragment {
    /**
     * Stays non-null after the first build, and onCreateView uses it to tell a first creation from
     * a reuse.
     */
    View rootView;
    Activity activity;
    ListView memberProfilesList;
    MemberProfileAdapter memberProfileAdapter;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    AsyncTask<String, Void, String> memberProfilesTask;
    ProgressBar loadingProgressBar;
    SwipeRefreshLayout refreshLayout;
    /**
     * The click handler reads this list by position, so it must stay the same list the adapter was
     * built with and now displays.
     */
    ArrayList<MemberProfileItem> memberProfiles = new ArrayList<>();
    StartNewFragment fragmentStarter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView != null) {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        else {
            // Everything in this branch runs only once per fragment instance, so the first load
            // and the listeners are not set up again when the view is reused.
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);
            activity = getActivity();
            fragmentStarter = (StartNewFragment) getActivity();
            dbHelper = new DBHelper(getActivity());
            connectionDetector = new ConnectionDetector(getActivity());
            loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
            memberProfilesList = (ListView) rootView.findViewById(R.id.lvMemberProfiles);
            memberProfileAdapter = new MemberProfileAdapter(getActivity(), memberProfiles);
            memberProfilesList.setAdapter(memberProfileAdapter);

            // The first load checks only connectivity. The storage permission check applies only
            // to refreshes started through refreshData.
            if (connectionDetector.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_shortlisted_member_profiles&my_id=" + dbHelper.getId();
                memberProfilesTask = new GetMemberProfiles_Async();
                memberProfilesTask.execute(url);
            }
            else {
                // Offline on first display, the host activity is finished after the toast, which
                // closes this screen rather than showing an empty list.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }

            memberProfilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position maps directly to an index in memberProfiles, which holds
                    // the rows in the order the server returned them.
                    MemberProfileItem memberProfile = memberProfiles.get(position);
                    MemberProfileDetailsFragment memberProfileDetailsFragment = new MemberProfileDetailsFragment();
                    Bundle args = new Bundle();
                    // Prefixing "" turns each value into a String, so a null getter result is
                    // passed on as the text "null" instead of a null argument.
                    args.putString("member_id", ""+memberProfile.getMember_id());
                    args.putString("member_name", ""+memberProfile.getMember_name());
                    args.putString("member_dob", ""+memberProfile.getMember_dob());
                    args.putString("member_height", ""+memberProfile.getMember_height());
                    args.putString("member_education", ""+memberProfile.getMember_education());
                    args.putString("member_occupation", ""+memberProfile.getMember_occupation());
                    args.putString("member_religion", ""+memberProfile.getMember_religion());
                    args.putString("member_caste", ""+memberProfile.getMember_caste());
                    args.putString("member_subcaste", ""+memberProfile.getMember_subcaste());
                    args.putString("member_city", ""+memberProfile.getMember_city());
                    args.putString("member_state", ""+memberProfile.getMember_state());
                    args.putString("member_country", ""+memberProfile.getMember_country());
                    args.putString("member_profile_photo", ""+memberProfile.getMember_profile_photo());
                    memberProfileDetailsFragment.setArguments(args);

                    fragmentStarter.startFragment(memberProfileDetailsFragment, true, "");
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                    // The swipe spinner is hidden as soon as the fetch starts, so loading progress
                    // is shown only by the task's own progress bar.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used in refreshData, so this branch answers only that storage
        // request.
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, leaves the screen
            // unchanged with no fetch and no message.
            if (grantResults.length > 0) {
                boolean permissionResult = true;
                // Every permission must be granted, so a single denial keeps permissionResult
                // false and skips the fetch without telling the user.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionResult = false;
                    }
                }
                if (permissionResult) {
                    if (connectionDetector.isConnectingToInternet()) {
                        String url = Config.get_url + "action=get_shortlisted_member_profiles&my_id=" + dbHelper.getId();
                        memberProfilesTask = new GetMemberProfiles_Async();
                        memberProfilesTask.execute(url);
                    }
                    else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                }
            }
        }
    }

    public void refreshData() {
        // getActivity() is null once the fragment is detached, and in that case a refresh does
        // nothing at all.
        if (getActivity() != null) {
            if (connectionDetector.isConnectingToInternet()) {
                // Both storage permissions must already be granted before the shortlist is fetched
                // again.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    String url = Config.get_url + "action=get_shortlisted_member_profiles&my_id=" + dbHelper.getId();
                    memberProfilesTask = new GetMemberProfiles_Async();
                    memberProfilesTask.execute(url);
                }
                else {
                    // Permission not granted
                    ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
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
        // The task is null when no fetch was ever started, as on an offline first display.
        // Cancelling keeps onPostExecute from touching this fragment's views after it is
        // destroyed.
        if (memberProfilesTask != null) {
            memberProfilesTask.cancel(true);
        }
    }

    class GetMemberProfiles_Async extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null checks let the task run even if the view fields were never set.
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
            }
            if (output != null && output.trim().length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(output);
                    // When the result is anything other than "true", the rows already shown stay
                    // as they are and no message appears.
                    if (jResponse.getString("result").equals("true")) {
                        JSONArray jMemberProfiles = jResponse.getJSONArray("data");
                        if (memberProfileAdapter != null) {
                            // Rows are cleared only after a successful reply, so a refresh
                            // replaces the list instead of appending to it, and a failed refresh
                            // keeps the old rows.
                            memberProfileAdapter.clear();
                        }
                        for (int i = 0; i < jMemberProfiles.length(); i++) {
                            // getString throws on any missing key, and the catch below then stops
                            // the loop. For example, if the third of five profiles lacks
                            // "member_caste", only the first two rows appear.
                            JSONObject jMemberProfile = jMemberProfiles.getJSONObject(i);

                            //Collect the details of each member profile
                            String member_id = jMemberProfile.getString("member_id");
                            String member_name = jMemberProfile.getString("member_name");
                            String member_dob = jMemberProfile.getString("member_dob");
                            String member_height = jMemberProfile.getString("member_height");
                            String member_education = jMemberProfile.getString("member_education");
                            String member_occupation = jMemberProfile.getString("member_occupation");
                            String member_religion = jMemberProfile.getString("member_religion");
                            String member_caste = jMemberProfile.getString("member_caste");
                            String member_subcaste = jMemberProfile.getString("member_subcaste");
                            // The location values are read from the city_name, state_name and
                            // country_name keys, not from member_-prefixed keys.
                            String member_city = jMemberProfile.getString("city_name");
                            String member_state = jMemberProfile.getString("state_name");
                            String member_country = jMemberProfile.getString("country_name");
                            String member_profile_photo = jMemberProfile.getString("member_profile_photo");
                            String member_shortlist_status = jMemberProfile.getString("member_shortlist_status");
                            String member_chat_status = jMemberProfile.getString("member_chat_status");
                            if (memberProfileAdapter != null) {
                                memberProfileAdapter.add(new MemberProfileItem (member_id, member_name, member_dob, member_height, member_education,
                                        member_occupation, member_religion, member_caste, member_subcaste, member_city, member_state, member_country,
                                        member_profile_photo, member_shortlist_status, member_chat_status));
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or blank reply shows a toast only while the fragment is attached, and the
                // current rows are left in place.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
