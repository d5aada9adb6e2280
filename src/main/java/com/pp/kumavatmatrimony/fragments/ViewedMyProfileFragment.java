/*
 * Shows the member profiles returned by the server's get_member_viewed_my_profiles action for the
 * id stored in DBHelper, and opens a MemberProfileDetailsFragment for a tapped row. onCreateView
 * inflates the view once, binds the adapter to profileItems and starts a GetMemberProfiles_Async
 * fetch, whose onPostExecute replaces the adapter's rows on the UI thread. Pull-to-refresh calls
 * refreshData, which requires both storage permissions; if they are missing it requests them with
 * code 100, and onRequestPermissionsResult resumes the fetch after they are granted. A fetch that
 * is due while offline finishes the host activity instead.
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

public class ViewedMyProfileFragment extends Fragment
{
    Activity hostActivity;

    View rootView;
    SwipeRefreshLayout swipeRefresh;
    ListView profileList;
    ProgressBar progressBar;

    StartNewFragment fragmentStarter;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();

    /**
     * Only the latest fetch is referenced here, for onDestroy to cancel; each new load replaces
     * it.
     */
    AsyncTask<String, Void, String> profilesTask;
    MemberProfileAdapter profileAdapter;
    /**
     * This list is shared with profileAdapter. The click handler reads rows from here by
     * position, so it relies on the adapter's clear and add changing this same list.
     */
    ArrayList<MemberProfileItem> profileItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view already built by this instance is reused on later calls, so the loaded rows
        // survive and no second fetch begins.
        if(rootView != null)
        {
            // A View may have only one parent; without detaching it from the previous container,
            // adding it again would throw IllegalStateException.
            if(rootView.getParent() != null)
            {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }

            return rootView;
        }
        else
        {
            rootView = inflater.inflate(R.layout.fragment_matches, container, false);

            hostActivity = getActivity();

            // The cast requires the host to implement StartNewFragment, or it throws
            // ClassCastException; it is used later to open the details screen.
            fragmentStarter = (StartNewFragment) getActivity();

            dbHelper = new DBHelper(getActivity());

            connectionDetector = new ConnectionDetector(getActivity());

            progressBar = rootView.findViewById(R.id.pbLoading);
            swipeRefresh = rootView.findViewById(R.id.pullToRefresh);
            profileList = rootView.findViewById(R.id.lvMemberProfiles);

            // Adapter and click handler share profileItems, so the adapter's clear and add in
            // onPostExecute are seen by both.
            profileAdapter = new MemberProfileAdapter(getActivity(), profileItems);

            profileList.setAdapter(profileAdapter);

            // This first load does not check the storage permissions that refreshData requires. An
            // id of 42, for example, gives the URL Config.get_url +
            // "action=get_member_viewed_my_profiles&my_id=42".
            if(connectionDetector.isConnectingToInternet())
            {
                String url = Config.get_url + "action=get_member_viewed_my_profiles&my_id=" + dbHelper.getId();

                profilesTask = new GetMemberProfiles_Async();

                profilesTask.execute(url);
            }
            else
            {
                // With no connection the entire host activity is finished; the listeners below are
                // still set because the method carries on.
                if(getActivity() != null)
                {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();

                    getActivity().finish();
                }
            }

            profileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                {
                    // No header views are added, so position maps one-to-one onto profileItems.
                    MemberProfileItem item = profileItems.get(position);

                    Fragment fragment = new MemberProfileDetailsFragment();

                    Bundle bundle = new Bundle();

                    // The "" prefix makes a null field arrive as the text "null"; shortlist and
                    // chat status are not included in the bundle.
                    bundle.putString("member_id", "" + item.getMember_id());
                    bundle.putString("member_name", "" + item.getMember_name());
                    bundle.putString("member_dob", "" + item.getMember_dob());
                    bundle.putString("member_height", "" + item.getMember_height());
                    bundle.putString("member_education", "" + item.getMember_education());
                    bundle.putString("member_occupation", "" + item.getMember_occupation());
                    bundle.putString("member_religion", "" + item.getMember_religion());
                    bundle.putString("member_caste", "" + item.getMember_caste());
                    bundle.putString("member_subcaste", "" + item.getMember_subcaste());
                    bundle.putString("member_city", "" + item.getMember_city());
                    bundle.putString("member_state", "" + item.getMember_state());
                    bundle.putString("member_country", "" + item.getMember_country());
                    bundle.putString("member_profile_photo", "" + item.getMember_profile_photo());

                    fragment.setArguments(bundle);

                    fragmentStarter.startFragment(fragment, true, "");
                }
            });

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // The fetch started here is asynchronous, so the swipe spinner is stopped
                    // right away and the progress bar from onPreExecute signals loading.
                    refreshData();

                    swipeRefresh.setRefreshing(false);
                }
            });

            return rootView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Matches the request code 100 that refreshData passes when asking for storage access.
            case 100:
            {
                // If request is cancelled, the result arrays are empty.

                if(grantResults.length > 0)
                {
                    // A single denial, e.g. {GRANTED, DENIED}, sets this to false, and no fetch
                    // follows.
                    boolean grantedAllPermissions = true;

                    for(int index = 0;index < grantResults.length;index ++)
                    {
                        if(grantResults[index] != PackageManager.PERMISSION_GRANTED)
                        {
                            grantedAllPermissions = false;
                        }
                    }

                    if(grantedAllPermissions)
                    {
                        // Performs the fetch that refreshData deferred; unlike the other offline
                        // paths, it shows a short toast.
                        if(connectionDetector.isConnectingToInternet())
                        {
                            String url = Config.get_url + "action=get_member_viewed_my_profiles&my_id=" + dbHelper.getId();

                            profilesTask = new GetMemberProfiles_Async();

                            profilesTask.execute(url);
                        }
                        else
                        {
                            if(getActivity() != null)
                            {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();

                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

    public void refreshData()
    {
        if(getActivity() != null)
        {
            if(connectionDetector.isConnectingToInternet())
            {
                // Both storage permissions must be granted already; if either is missing, the
                // request below replaces the fetch and the result arrives in
                // onRequestPermissionsResult.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    String url = Config.get_url + "action=get_member_viewed_my_profiles&my_id=" + dbHelper.getId();

                    profilesTask = new GetMemberProfiles_Async();

                    profilesTask.execute(url);
                }
                else
                {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            }
            else
            {
                if(getActivity() != null)
                {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();

                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running request; a cancelled AsyncTask skips
        // onPostExecute, so a late reply does not touch this fragment's views.
        if (profilesTask != null) {
            profilesTask.cancel(true);
        }
    }

    /**
     * Loads one URL on a background thread; its UI-thread callbacks show or hide the progress bar
     * and rebuild the adapter from the JSON array under "data".
     */
    class GetMemberProfiles_Async extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... param)
        {
            // The URL given to execute arrives as param[0]; the returned text, possibly null, is
            // passed to onPostExecute.
            return jsonParser.doGetRequest(param[0]);
        }

        @Override
        protected void onPostExecute(String json)
        {
            super.onPostExecute(json);

            // Hiding the bar first means it goes away whether parsing succeeds or fails.
            if(progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }

            // A null, empty or whitespace-only reply produces only a toast, and the existing rows
            // remain.
            if(json != null && json.trim().length() > 0)
            {
                try
                {
                    JSONObject obj = new JSONObject(json);

                    String result = obj.getString("result");

                    // A result other than the exact string "true" leaves the list unchanged and
                    // shows no message.
                    if(result.equals("true"))
                    {
                        JSONArray data = obj.getJSONArray("data");

                        if(profileAdapter != null)
                        {
                            // Clearing happens only after a successful reply, so a refresh swaps
                            // the rows instead of adding duplicates.
                            profileAdapter.clear();
                        }

                        for(int i=0;i < data.length();i++)
                        {
                            // A missing key makes getString throw, and the catch stops the loop;
                            // if the second of three records lacks state_name, only the first is
                            // listed.
                            JSONObject record = data.getJSONObject(i);

                            String member_id = record.getString("member_id");
                            String member_name = record.getString("member_name");
                            String member_dob = record.getString("member_dob");
                            String member_height = record.getString("member_height");
                            String member_education = record.getString("member_education");
                            String member_occupation = record.getString("member_occupation");
                            String member_religion = record.getString("member_religion");
                            String member_caste = record.getString("member_caste");
                            String member_subcaste = record.getString("member_subcaste");
                            // Location fields come from city_name, state_name and country_name in
                            // the reply.
                            String member_city = record.getString("city_name");
                            String member_state = record.getString("state_name");
                            String member_country = record.getString("country_name");
                            String member_profile_photo = record.getString("member_profile_photo");

                            String shortlist_status = record.getString("member_shortlist_status");
                            String chat_status = record.getString("member_chat_status");

                            if(profileAdapter != null)
                            {
                                profileAdapter.add(new MemberProfileItem(member_id, member_name,
                                        member_dob, member_height,
                                        member_education, member_occupation,
                                        member_religion, member_caste,
                                        member_subcaste, member_city,
                                        member_state, member_country,
                                        member_profile_photo, shortlist_status,
                                        chat_status));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if(getActivity() != null)
                {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
