/*
 * Runs the member's main screen: a Toolbar and navigation drawer over one fragment container that
 * every screen shares. The dashboard fragment goes in first with no back-stack entry. Each drawer
 * item clears the back stack before pushing its own screen, so at most one drawer screen sits
 * above the dashboard. Fragments call back into the activity through the StartNewFragment methods
 * to open screens, go back and set the title. A back-stack listener restores the dashboard title
 * and checked item whenever the stack empties, and permission results are handed on to every
 * visible fragment.
 */
package com.pp.kumavatmatrimony;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.pp.kumavatmatrimony.fragments.DashboardFragment;
import com.pp.kumavatmatrimony.fragments.MessageSummeryFragment;
import com.pp.kumavatmatrimony.fragments.MyPreferenceDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.SettingsFragment;
import com.pp.kumavatmatrimony.fragments.WebViewFragment;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.List;

/**
 * Hosts every fragment in fragment_container under a Toolbar with a navigation drawer. The
 * dashboard is the bottom screen; the drawer's screens sit on it, so Back returns there.
 */
public class DashboardActivity extends AppCompatActivity implements StartNewFragment, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Title shown whenever the back stack is empty, that is while the dashboard is on screen.
     */
    private static final String HOME_TITLE = "Dashboard";

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    TextView memberNameText;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar and opens or closes the drawer;
        // syncState must follow addDrawerListener so the icon matches the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The name may have been edited since the drawer was last shown.
                showMemberName();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The name TextView lives in the drawer's first header view, so header index 0 must exist
        // in the layout.
        memberNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvName);

        dbHelper = new DBHelper(this);
        showMemberName();

        // Runs after every push or pop. For example, Back from Chat takes the count from 1 to 0,
        // and the dashboard title and checked item return.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The dashboard does not set a title itself; the other fragments do when shown.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setActionBarTitle(HOME_TITLE);
                    navigationView.setCheckedItem(R.id.nav_matches);
                }
            }
        });

        // Only on a first start: after a recreation the fragment manager restores the shown
        // fragment itself, and replacing it here would lose the restored screen.
        if (savedInstanceState == null) {
            startFragment(new DashboardFragment(), false, HOME_TITLE);
            navigationView.setCheckedItem(R.id.nav_matches);
        }
    }

    /**
     * Reads the first profile row from the local database and shows its member_name. With no row
     * the header keeps its previous text. The cursor is closed on both paths.
     */
    private void showMemberName() {
        Cursor cursor = dbHelper.getProfile();
        if (cursor.moveToFirst()) {
            memberNameText.setText("" + cursor.getString(cursor.getColumnIndex("member_name")));
        }
        cursor.close();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer closes for every item, including the upgrade item that opens another
        // activity.
        drawerLayout.closeDrawer(GravityCompat.START);

        if (id == R.id.nav_upgrade_account) {
            startActivity(new Intent(this, PackagesActivity.class));
            // Returning false leaves the checked item unchanged, since the upgrade screen is a
            // separate activity and the current screen stays underneath.
            return false;
        }

        // Clears every back-stack entry so the dashboard is underneath again, and the chosen
        // screen is then pushed as the only entry. Choosing Matches stops after this pop, leaving
        // just the dashboard.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (id == R.id.nav_matches) {
            setActionBarTitle(HOME_TITLE);
        } else if (id == R.id.nav_chat) {
            startFragment(new MessageSummeryFragment(), true, "Chat");
        } else if (id == R.id.nav_edit_profile) {
            startFragment(new MyProfileDetailsFragment(), true, "My Profile");
        } else if (id == R.id.nav_edit_preferences) {
            startFragment(new MyPreferenceDetailsFragment(), true, "My Preferences");
        } else if (id == R.id.nav_settings) {
            startFragment(new SettingsFragment(), true, "Settings");
        } else if (id == R.id.nav_about_us) {
            startWebPage("About Us", "https://www.softwarehouse.example/");
        } else if (id == R.id.nav_privacy_policy) {
            startWebPage("Privacy Policy", "https://www.softwarehouse.example/vadhuvarparichay/privacypolicy.php");
        } else if (id == R.id.nav_terms) {
            startWebPage("Terms & Conditions", "https://softwarehouse.example/vadhuvarparichay/termsandconditions.php");
        }
        return true;
    }

    /**
     * Passes the title and url as arguments under the keys "title" and "url", then pushes
     * WebViewFragment like any other drawer screen.
     */
    private void startWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        startFragment(fragment, true, title);
    }

    /**
     * Shows the fragment in the container. With addToBackStack false it takes the place of the
     * current screen: the current back-stack entry, if any, is popped first, so Back skips the
     * screen it replaced and no fragment is left behind in the container.
     */
    @Override
    public void startFragment(Fragment fragment, boolean addToBackStack, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: with the dashboard below Chat (count 1), startFragment(x, false) pops Chat's
        // entry and pushes x as a new entry, so Back from x returns to the dashboard. With count
        // 0, x simply replaces the dashboard and adds no entry.
        boolean replaceEntry = !addToBackStack && fragmentManager.getBackStackEntryCount() > 0;
        if (replaceEntry) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // An entry is also added when one was popped, so the stack depth stays the same and Back
        // still has a screen to return to.
        if (addToBackStack || replaceEntry) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // A null or empty title keeps the current one, which lets a fragment set its own title.
        if (title != null && title.length() > 0) {
            setActionBarTitle(title);
        }
    }

    // Leaves the current fragment; with none to leave, leaves the activity. It runs on the UI
    // thread, so any thread may call it.
    @Override
    public void popBack(final String name, final int flags) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // A non-empty name pops back to that named entry; flags such as
                    // POP_BACK_STACK_INCLUSIVE remove that entry too. Otherwise only the top entry
                    // goes.
                    if (name != null && name.length() > 0) {
                        fragmentManager.popBackStack(name, flags);
                    } else {
                        fragmentManager.popBackStack();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void setActionBarTitle(String title) {
        // getSupportActionBar is null until setSupportActionBar has run, so earlier calls are
        // ignored.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer takes Back first, then the fragment stack, and only an
        // empty stack leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    // The fragments ask for permissions through this activity (request code 100), which does not
    // pass such a result on by itself; every shown fragment and its children get it here.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        forwardPermissionsResult(getSupportFragmentManager().getFragments(), requestCode, permissions, grantResults);
    }

    /**
     * Walks the fragment tree depth first: each added, visible fragment gets the result, then its
     * children do, so a nested fragment that made the request also sees it. Hidden or detached
     * fragments are skipped along with their children.
     */
    private void forwardPermissionsResult(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                forwardPermissionsResult(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
            }
        }
    }
}
