/*
 * Lists the profiles the signed-in member recently viewed, fetched from the server with the member
 * id from DBHelper, in a ListView with pull-to-refresh. onCreateView inflates the layout once per
 * fragment instance and starts GetMemberProfiles_Async; later calls return the cached rootView
 * without fetching again. A pull runs refreshData, which fetches only when both storage
 * permissions are held and otherwise requests them with code 100. onRequestPermissionsResult then
 * resumes the fetch once all of them are granted. Tapping a row packs that member's fields into a
 * Bundle for MemberProfileDetailsFragment, and with no connection the host activity is finished.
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

public class RecentlyViewedProfileFragment extends Fragment {
    Activity activity;
    StartNewFragment fragmentNavigator;
    JSONParser jsonParser = new JSONParser();
    /**
     * Cached view kept across onCreateView calls so the loaded list and its listeners survive
     * returning to this fragment.
     */
    View rootView;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    ListView profileList;
    ArrayList<MemberProfileItem> memberItems = new ArrayList<>();
    ProgressBar loadingBar;
    MemberProfileAdapter memberAdapter;
    /**
     * Latest started fetch, replaced by each refresh and cancelled in onDestroy.
     */
    AsyncTask<String, Void, String> listTask;
    SwipeRefreshLayout refreshLayout;

    public RecentlyViewedProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still be attached to its previous container, and a view that already
        // has a parent cannot be added again, so it is detached before being returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            // Everything in this branch runs only on the first call, so the initial fetch and the
            // listeners are set up once per instance.
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);

            activity = getActivity();
            fragmentNavigator = (StartNewFragment) getActivity();
            dbHelper = new DBHelper(getActivity());
            connectionDetector = new ConnectionDetector(getActivity());

            loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
            profileList = (ListView) rootView.findViewById(R.id.lvMemberProfiles);
            memberAdapter = new MemberProfileAdapter(getActivity(), memberItems);
            profileList.setAdapter(memberAdapter);

            if (connectionDetector.isConnectingToInternet()) {
                //do networking operation
                String get_url = Config.get_url + "action=get_recently_viewed_member_profiles&my_id=" + dbHelper.getId();
                listTask = new GetMemberProfiles_Async();
                listTask.execute(get_url);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            }

            profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes memberItems, the list the adapter was built with.
                    MemberProfileItem memberItem = memberItems.get(i);

                    MemberProfileDetailsFragment profileDetailsFragment = new MemberProfileDetailsFragment();
                    Bundle argument = new Bundle();
                    // Concatenating with "" turns each value into a String, so a null getter
                    // result arrives as the text "null".
                    argument.putString("member_id", "" + memberItem.getMember_id());
                    argument.putString("member_name", "" + memberItem.getMember_name());
                    argument.putString("member_dob", "" + memberItem.getMember_dob());
                    argument.putString("member_height", "" + memberItem.getMember_height());
                    argument.putString("member_education", "" + memberItem.getMember_education());
                    argument.putString("member_occupation", "" + memberItem.getMember_occupation());
                    argument.putString("member_religion", "" + memberItem.getMember_religion());
                    argument.putString("member_caste", "" + memberItem.getMember_caste());
                    argument.putString("member_subcaste", "" + memberItem.getMember_subcaste());
                    argument.putString("member_city", "" + memberItem.getMember_city());
                    argument.putString("member_state", "" + memberItem.getMember_state());
                    argument.putString("member_country", "" + memberItem.getMember_country());
                    argument.putString("member_profile_photo", "" + memberItem.getMember_profile_photo());
                    profileDetailsFragment.setArguments(argument);
                    // Only these thirteen fields are passed on; the shortlist and chat status read
                    // from the server stay behind.
                    fragmentNavigator.startFragment(profileDetailsFragment, true, "");
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                    // The swipe spinner stops right away; while the fetch runs, progress is shown
                    // by loadingBar instead.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code that refreshData passes to requestPermissions.
            case 100:
                if (grantResults.length > 0) {
                    boolean hasGranted = true;
                    // Every requested permission must be granted; a single denial skips the fetch
                    // without any message.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            hasGranted = false;
                    }

                    if (hasGranted) {
                        if (connectionDetector.isConnectingToInternet()) {
                            //do networking operation
                            String get_url = Config.get_url + "action=get_recently_viewed_member_profiles&my_id=" + dbHelper.getId();
                            listTask = new GetMemberProfiles_Async();
                            listTask.execute(get_url);
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    public void refreshData() {
        if (getActivity() != null) {
            if (connectionDetector.isConnectingToInternet()) {
                // Refreshes are gated on both storage permissions, while the first load in
                // onCreateView runs without this check.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //do networking operation
                    String get_url = Config.get_url + "action=get_recently_viewed_member_profiles&my_id=" + dbHelper.getId();
                    listTask = new GetMemberProfiles_Async();
                    listTask.execute(get_url);
                } else {
                    // Asks for both permissions under request code 100; the fetch only runs later,
                    // from the permission result handler.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            } else {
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
        if (listTask != null) {
            // cancel(true) asks for the background request to be interrupted, and a cancelled
            // AsyncTask skips onPostExecute, so the list is not touched after destruction.
            listTask.cancel(true);
        }
    }

    class GetMemberProfiles_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The null checks cover results that arrive before the views exist.
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

            // When the result is not "true", the current list is left unchanged and no message is
            // shown.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject responseObj = new JSONObject(s);
                    if (responseObj.getString("result").equals("true")) {
                        JSONArray memberArray = responseObj.getJSONArray("data");
                        if (memberAdapter != null) {
                            // Cleared before refilling so a refresh replaces the rows instead of
                            // appending duplicates.
                            memberAdapter.clear();
                        }
                        for (int i = 0; i < memberArray.length(); i++) {
                            JSONObject memberObject = memberArray.getJSONObject(i);
                            String member_id = memberObject.getString("member_id");
                            String member_name = memberObject.getString("member_name");
                            String member_dob = memberObject.getString("member_dob");
                            String member_height = memberObject.getString("member_height");
                            String member_education = memberObject.getString("member_education");
                            String member_occupation = memberObject.getString("member_occupation");
                            String member_religion = memberObject.getString("member_religion");
                            String member_caste = memberObject.getString("member_caste");
                            String member_subcaste = memberObject.getString("member_subcaste");
                            // City, state and country are read from keys named city_name,
                            // state_name and country_name, unlike the member_-prefixed keys around
                            // them.
                            String member_city = memberObject.getString("city_name");
                            String member_state = memberObject.getString("state_name");
                            String member_country = memberObject.getString("country_name");
                            String member_profile_photo = memberObject.getString("member_profile_photo");
                            // Both status fields are required: a missing one throws and ends the
                            // loop like any other absent key.
                            String member_shortlist_status = memberObject.getString("member_shortlist_status");
                            String member_chat_status = memberObject.getString("member_chat_status");

                            if (memberAdapter != null) {
                                memberAdapter.add(new MemberProfileItem(member_id, member_name, member_dob, member_height, member_education, member_occupation, member_religion, member_caste, member_subcaste, member_city, member_state, member_country, member_profile_photo, member_shortlist_status, member_chat_status));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every fetch, including the first one, and hidden again in onPostExecute
            // whatever the response.
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
