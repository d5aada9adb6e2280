/*
 * Builds the dashboard screen: a ViewPager of seven child fragments covering matches, shortlists,
 * profile views and unlocks, titled through a PagerSlidingTabStrip. The root view is kept in a
 * field, so later onCreateView calls hand back the same view and pages instead of building them
 * again. When the device is online, it also asks for external storage read and write permissions
 * with request code 100.
 */
package com.pp.kumavatmatrimony.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.PagerSlidingTabStrip;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.ImageLoader;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment implements   View.OnClickListener{
    StartNewFragment host;
    Activity activity;
    PagerSlidingTabStrip tabStrip;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Kept for as long as the fragment instance lives, so a second onCreateView can reuse it.
     */
    View rootView;
    ImageLoader imageLoader;
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;
    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView!=null){
            // A view can have only one parent, so the cached root must leave its old container
            // before it is returned, or adding it again throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if ( parent != null ){
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate( R.layout.fragment_dashboard, container, false);
        activity=getActivity();
        host=(StartNewFragment)getActivity();
        imageLoader=new ImageLoader(activity);
        dbHelper=new DBHelper(activity);
        connectionDetector=new ConnectionDetector(activity);
        mViewPager = (ViewPager) rootView.findViewById(R.id.container);
        // Keeps up to five pages on each side of the current one alive; with seven pages, standing
        // on page 3 keeps all of them, while page 0 keeps pages 1 to 5.
        mViewPager.setOffscreenPageLimit(5);
        // The child fragment manager ties the pages to this fragment. The count passed here is
        // only stored, and getCount reports the list size, seven.
        mSectionsPagerAdapter=new SectionsPagerAdapter(getChildFragmentManager(),5);

        // The order of these add calls must match the positions in getPageTitle.
        mSectionsPagerAdapter.add(new MatchesFragment());//0
        mSectionsPagerAdapter.add(new ShortlistedFragment());//1
        mSectionsPagerAdapter.add(new ViewedMyProfileFragment());//2
        mSectionsPagerAdapter.add(new RecentlyViewedProfileFragment());//3
        mSectionsPagerAdapter.add(new ShortlistedMeFragment());
        mSectionsPagerAdapter.add(new UnlockedFragment());
        mSectionsPagerAdapter.add(new UnlockedMeFragment());
              mViewPager.setAdapter(mSectionsPagerAdapter);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        // Attached after setAdapter so that the strip can read the adapter's titles.
        tabStrip.setViewPager(mViewPager);
        tabStrip.setIndicatorColor(ContextCompat.getColor(activity,R.color.colorWhite));
        if(connectionDetector.isConnectingToInternet()) {
            // Both permissions are requested together when write is missing, or when write is
            // granted but read is not; nothing is requested when both are granted or when the
            // device is offline.
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
            {
                if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},100);
                }
            }
            else{
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},100);
            }
        }
        else{
            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * getItem returns these same instances each time instead of creating new fragments.
         */
        List<Fragment> fragments=new ArrayList<>();
        int pageCount;
        public SectionsPagerAdapter(FragmentManager fm,int pageCount) {
            super(fm);
            this.pageCount=pageCount;
        }

        public void add(Fragment fragment){
            fragments.add(fragment);
        }
        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return "MATCHES";
                case 1:
                    return "SHORTLISTED" ;
                case 2:
                    return "VIEWED MY PROFILE" ;
                case 3:
                    return "RECENTLY VIEWED";
                case 4:
                    return "SHORTLISTED ME";
                case 5:
                    return "UNLOCKED";
                case 6:
                    return "UNLOCKED ME";
            }
            return null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResult);
        // Request code 100 matches the permission request made in onCreateView; other codes fall
        // through the switch.
        switch (permsRequestCode) {
            case 100:
                if (grantResult.length > 0) {
                    for (int i = 0; i < grantResult.length; i++) {
                        int fg = grantResult[0];
                    }
                }
        }
    }
}
