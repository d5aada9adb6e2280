/*
 * Drives the dashboard screen and its member lists through Robolectric against a backend started
 * fresh for each test, with three members registered and the first one, Asha, logged in before
 * every test. The helpers find the pager's pages, wait on each page's loading spinner, and read
 * rows by member name. They also replay a finger's pull-to-refresh and seed the backend with
 * shortlists, views, payments, unlocks and photos. Each test opens the dashboard only after that
 * seeding, because the lists read the stored state when they load. tearDown stops the backend
 * again, so no stored state leaks between tests.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pp.kumavatmatrimony.data_modules.MemberProfileItem;
import com.pp.kumavatmatrimony.fragments.ChatFragment;
import com.pp.kumavatmatrimony.fragments.DashboardFragment;
import com.pp.kumavatmatrimony.fragments.MatchesFragment;
import com.pp.kumavatmatrimony.fragments.MemberProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MemberProfilePhotosFragment;
import com.pp.kumavatmatrimony.fragments.MessageSummeryFragment;
import com.pp.kumavatmatrimony.fragments.MyPreferenceDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.RecentlyViewedProfileFragment;
import com.pp.kumavatmatrimony.fragments.SettingsFragment;
import com.pp.kumavatmatrimony.fragments.ShortlistedFragment;
import com.pp.kumavatmatrimony.fragments.ShortlistedMeFragment;
import com.pp.kumavatmatrimony.fragments.UnlockedFragment;
import com.pp.kumavatmatrimony.fragments.UnlockedMeFragment;
import com.pp.kumavatmatrimony.fragments.ViewedMyProfileFragment;
import com.pp.kumavatmatrimony.fragments.WebViewFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.Backend;

/**
 * The dashboard (drawer, seven tabs), the matches list with its row actions and refresh, and
 * the six other lists, filled by earlier actions stored in the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardListsTest {
    /**
     * Both storage permissions, in the order the tests expect them in a permission request and in
     * the grant arrays passed to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Toast text the lists show when the backend gives no answer;
     * emptyListsRefusedAnswerAndNoResponse compares against it after stopping the backend.
     */
    private static final String NO_RESPONSE = "No response from server, please check your internet connection";

    private Backend backend;
    /**
     * Member ids returned by TestSupport.register, used to build backend queries and to check the
     * ids a tapped row passes on.
     */
    private String asha, bharat, chetan;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, so members and actions stored by one test never appear in
        // another's lists.
        backend = TestSupport.startBackend();
        // Registration order matters: the matches list shows the newest member first, so Chetan
        // comes before Bharat.
        asha = TestSupport.register("9876500001", "Asha", "Female", "secret1");
        bharat = TestSupport.register("9876500002", "Bharat", "Male", "secret2");
        chetan = TestSupport.register("9876500003", "Chetan", "Male", "secret3");
        // Only Asha logs in, so every list below is seen from her side; the other members exist
        // only in the backend.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "9876500001", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the dashboard and waits until the six lists it creates at once have their answers. */
    private static DashboardActivity dashboard() {
        // setup() runs the activity through create, start and resume, which starts the first list
        // requests.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.waitUntil(() -> {
            // Pages 0 to 5 are the ones checked here; page 6 is awaited only after a test taps its
            // tab.
            for (int i = 0; i < 6; i++) {
                if (!loaded(page(activity, i))) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    private static ViewPager pager(DashboardActivity activity) {
        return activity.findViewById(R.id.container);
    }

    private static Fragment page(DashboardActivity activity, int position) {
        // loaded checks the view of whatever getItem returns, so these helpers rely on getItem
        // handing back the page instance the pager is showing.
        return ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(position);
    }

    private static boolean loaded(Fragment page) {
        // A page counts as loaded once its view exists and its pbLoading spinner is gone; a page
        // whose view is not created yet is never loaded.
        return page.getView() != null && page.getView().findViewById(R.id.pbLoading).getVisibility() == View.GONE;
    }

    private static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.lvMemberProfiles);
    }

    /** The names of the list's members, top to bottom. */
    private static List<String> names(Fragment page) {
        ListView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the adapter's items rather than the child views, so members scrolled off
            // screen are still listed.
            names.add(((MemberProfileItem) list.getItemAtPosition(i)).getMember_name());
        }
        return names;
    }

    /** Scrolls the list to the member's row, as a finger does, and returns that row. */
    private static View row(Fragment page, String name) {
        ListView list = list(page);
        // If the name is missing, indexOf gives -1, no row matches below and the AssertionError
        // lists the names that are there.
        list.setSelection(names(page).indexOf(name));
        // Idling the main looper lets the list lay out the rows for the new selection before they
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the rows currently laid out are children, so the match is on the tvMemberName text,
        // not on the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvMemberName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + names(page));
    }

    private static void waitForNames(Fragment page, String... expected) {
        try {
            // Waits until the spinner is gone and the names match exactly, order included; with no
            // names given it waits for an empty list.
            TestSupport.waitUntil(() -> loaded(page) && names(page).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // Replaces the timeout's message with the page class and the names actually shown,
            // which is what a failing run needs.
            throw new AssertionError(page.getClass().getSimpleName() + " shows " + names(page) + ", not " + Arrays.asList(expected));
        }
    }

    /** Scrolls to the top and pulls the list down as a finger does; the layout calls its refresh listener when the spinner settles. */
    private static void pullToRefresh(Fragment page) throws Exception {
        // A pull only starts a refresh when the list is at its top, so it is scrolled there first.
        list(page).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout layout = page.getView().findViewById(R.id.pullToRefresh);
        // All events share the down time t, as one gesture from a finger.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger goes down 10 px from the top, in the horizontal middle of the layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves of 60 px each, 10 ms apart, drag the finger from y 10 to y 610, far past the
        // distance that starts a refresh.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        // Lifting at y 610, 120 ms after the down, ends the drag with the spinner set to
        // refreshing.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(layout.isRefreshing());
        // The spinner's settle animation runs only on drawn frames, so its end is played here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The listener itself clears the refreshing state, which the next lines of every test rely
        // on before they wait for the reload.
        assertFalse(layout.isRefreshing());
    }

    /** Lets a scroll or drawer animation end: time passes, then one frame's computeScroll. */
    private static void settle(View view) {
        // One second of looper time lets the drawer or pager scroller reach its end position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view only applies the scroller's position in computeScroll, which Robolectric does
        // not call without drawn frames.
        view.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openDrawer(DashboardActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation button is the only ImageButton child, so clicking it opens the
        // drawer like a tap on the menu icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Without settling, the drawer would still be mid-animation and isDrawerOpen would report
        // it as closed.
        settle(activity.findViewById(R.id.drawer_layout));
        assertTrue(drawerOpen(activity));
    }

    private static boolean drawerOpen(DashboardActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static Fragment shown(DashboardActivity activity) {
        // Fragment transactions from menu items and row taps are committed asynchronously; running
        // them first makes findFragmentById see the latest screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(DashboardActivity activity) {
        // Concatenating with "" turns a null title into "null" instead of throwing, so a failing
        // assertion still shows what was there.
        return "" + activity.getSupportActionBar().getTitle();
    }

    private static int icon(ImageView view) {
        // Compares icons by the drawable resource they were created from, since the views expose
        // no other record of which icon is set.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String age() {
        // Turns the birth date every registered member shares, in epoch milliseconds, into a local
        // date in the same time zone the app formats with.
        LocalDate birth = Instant.ofEpochMilli(631152000000L).atZone(ZoneId.systemDefault()).toLocalDate();
        // Whole years between that date and today, so a member who is 34 gives "34 Yrs", the start
        // of a row's details text.
        return Period.between(birth, LocalDate.now()).getYears() + " Yrs";
    }

    private static void givePoints(String member) {
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add_paytm_transaction");
        // The order id is built from the member id, so each member's payment gets its own order.
        form.put("CUST_ID", member);
        form.put("ORDER_ID", "order" + member);
        form.put("package_id", "1");
        form.put("TXN_AMOUNT", "99");
        // Records a successful payment for package 1, which gives the member the points
        // unlock_member_details needs.
        form.put("transaction_status", "TXN_SUCCESS");
        new JSONParser().doPostRequest(Config.post_url, form);
    }

    private static void unlock(String member, String other) throws Exception {
        givePoints(member);
        // The backend answers "true" only when the unlock is stored; anything else fails the test
        // before the lists are checked.
        assertEquals("true", TestSupport.call("unlock_member_details&member_id=" + member + "&member_unlocked=" + other).getString("result"));
    }

    // ------------------------------------------------------------------ the dashboard

    @Test
    public void dashboardOpensWithSevenTabsAndItsDrawerLeadsToEachScreen() {
        DashboardActivity activity = dashboard();
        // Before any navigation, the fragment container holds the dashboard and the drawer marks
        // Matches as the checked item.
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertEquals("Dashboard", title(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvName)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_matches).isChecked());
        // Online, the dashboard asks for the storage permissions through the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 is the code the later tests pass back through
        // onRequestPermissionsResult.
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));

        // Seven tabs over the pager; a tap on one shows its list.
        String[] titles = {"MATCHES", "SHORTLISTED", "VIEWED MY PROFILE", "RECENTLY VIEWED", "SHORTLISTED ME", "UNLOCKED", "UNLOCKED ME"};
        // Tab i, page i and lists[i] line up; the loop checks each pair.
        Class<?>[] lists = {MatchesFragment.class, ShortlistedFragment.class, ViewedMyProfileFragment.class,
                RecentlyViewedProfileFragment.class, ShortlistedMeFragment.class, UnlockedFragment.class, UnlockedMeFragment.class};
        // The tab layout's first child is the strip holding one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(7, tabs.getChildCount());
        ViewPager pager = pager(activity);
        // Going from the last tab down means every tap moves the pager, including the last one
        // back to position 0, where the pager started.
        for (int i = 6; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            settle(pager);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
            assertSame(lists[i], page(activity, i).getClass());
            // The page's left edge equals the pager's scroll offset only when that page is the one
            // in view.
            assertEquals(pager.getScrollX(), page(activity, i).getView().getLeft());
        }
        // The matches page keeps its rows after the pager has been moved away and back.
        assertEquals(Arrays.asList("Chetan", "Bharat"), names(page(activity, 0)));

        // Each drawer item opens its screen with its title, and closes the drawer.
        Object[][] items = {
                {R.id.nav_edit_profile, MyProfileDetailsFragment.class, "My Profile"},
                {R.id.nav_edit_preferences, MyPreferenceDetailsFragment.class, "My Preferences"},
                {R.id.nav_settings, SettingsFragment.class, "Settings"},
                {R.id.nav_about_us, WebViewFragment.class, "About Us"},
                {R.id.nav_privacy_policy, WebViewFragment.class, "Privacy Policy"},
                {R.id.nav_terms, WebViewFragment.class, "Terms & Conditions"},
                {R.id.nav_matches, DashboardFragment.class, "Dashboard"},
                {R.id.nav_chat, MessageSummeryFragment.class, "Chat"}};
        // Each item reopens the drawer first, because choosing an item closes it.
        for (Object[] item : items) {
            openDrawer(activity);
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertSame(item[1], shown(activity).getClass());
            assertEquals(item[2], title(activity));
            if (item[1] == WebViewFragment.class) {
                // The three web pages share WebViewFragment and differ only in the title and url
                // arguments.
                assertEquals(item[2], shown(activity).getArguments().getString("title"));
                assertTrue(shown(activity).getArguments().getString("url").startsWith("https://"));
            }
            settle(activity.findViewById(R.id.drawer_layout));
            assertFalse(drawerOpen(activity));
        }
        // With no conversations the chat list says so and goes back to the dashboard.
        TestSupport.waitUntil(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("No chatting to show", ShadowToast.getTextOfLatestToast());
        assertEquals("Dashboard", title(activity));
        openDrawer(activity);
        nav.getMenu().performIdentifierAction(R.id.nav_upgrade_account, 0);
        // Upgrading is a separate activity, not a fragment in the container.
        assertEquals(PackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back closes the open drawer, then leaves the screen on top, then leaves the app.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Settles the drawer closed after choosing Settings, so openDrawer below starts from a
        // closed drawer.
        settle(activity.findViewById(R.id.drawer_layout));
        openDrawer(activity);
        // The first back press only closes the drawer; Settings stays the shown screen.
        activity.onBackPressed();
        settle(activity.findViewById(R.id.drawer_layout));
        assertFalse(drawerOpen(activity));
        assertTrue(shown(activity) instanceof SettingsFragment);
        // The second back press pops Settings and restores the dashboard with its title and
        // matches rows.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertEquals("Dashboard", title(activity));
        assertEquals(Arrays.asList("Chetan", "Bharat"), names(page(activity, 0)));
        assertFalse(activity.isFinishing());
        // With the dashboard on top, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ------------------------------------------------------------------ the matches list

    @Test
    public void matchesListShowsTheOtherGenderAndPullToRefreshReloadsItOnceStorageIsGranted() throws Exception {
        // Deepa is female like Asha, so she must not appear in Asha's matches.
        TestSupport.register("9876500004", "Deepa", "Female", "secret4");
        DashboardActivity activity = dashboard();
        Fragment matches = page(activity, 0);
        // Newest member first; only the other gender, never the member herself.
        assertEquals(Arrays.asList("Chetan", "Bharat"), names(matches));
        // Everyone registers with the same profile values, so Bharat's details differ from the
        // others' only by name; age() gives the years part.
        assertEquals(age() + ", 4 ft 10 in,\nB.E., Engineer, Hindu: Caste One, \nMumbai, Maharashtra, India",
                ((TextView) row(matches, "Bharat").findViewById(R.id.tvMemberDetails)).getText().toString());

        // Storage granted: a pull reloads at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Registered after the dashboard loaded, so Eshan can only appear through a reload.
        TestSupport.register("9876500005", "Eshan", "Male", "secret5");
        pullToRefresh(matches);
        waitForNames(matches, "Eshan", "Chetan", "Bharat");

        // Not granted: a pull asks through the activity and loads nothing until the answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // Farhan is registered while storage is denied, so he shows only after the reload that
        // follows the grant.
        TestSupport.register("9876500006", "Farhan", "Male", "secret6");
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        pullToRefresh(matches);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A new request object proves the pull itself asked for the permissions.
        assertNotSame(before, asked);
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // The page stays loaded, with its old rows, while the permission answer is pending.
        assertTrue(loaded(matches));
        // Refused: still nothing loaded.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Only the first result is denied, and that is enough to load nothing, even though the
        // second result is granted.
        assertTrue(loaded(matches));
        assertEquals(Arrays.asList("Eshan", "Chetan", "Bharat"), names(matches));
        // Granted: the activity passes the answer on and the list reloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The shadow is granted first, because the screen may check the real permission state as
        // well as the result array.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Right after the granted answer the spinner shows again, so the reload starts
        // synchronously.
        assertFalse(loaded(matches));
        waitForNames(matches, "Farhan", "Eshan", "Chetan", "Bharat");
    }

    @Test
    public void rowActionsShortlistChatPhotosAndDetails() throws Exception {
        // Dev and Eshan make four matches, enough that scrolling to one row can move another out
        // of view.
        TestSupport.register("9876500004", "Dev", "Male", "secret4");
        TestSupport.register("9876500005", "Eshan", "Male", "secret5");
        // Only Chetan is unlocked, so his chat icon is open and Bharat's stays blocked.
        unlock(asha, chetan);
        // The photo name the backend returned is the value the details screen must receive for
        // Bharat.
        String photo = addPhoto(bharat);
        DashboardActivity activity = dashboard();
        Fragment matches = page(activity, 0);
        Fragment shortlisted = page(activity, 1);
        // Granted before any pull, so the refreshes below reload at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(Arrays.asList("Eshan", "Dev", "Chetan", "Bharat"), names(matches));

        // Shortlist from a row: the icon fills, and stays filled when the row is scrolled away and back;
        // the Shortlisted list then has the member. A second tap undoes it.
        ImageView star = row(matches, "Bharat").findViewById(R.id.ivShortlist);
        // star keeps the view instance shown now; the wait below polls that same view for the
        // filled icon.
        assertEquals(R.drawable.ic_shortlist, icon(star));
        row(matches, "Bharat").findViewById(R.id.llShortlist).performClick();
        TestSupport.waitUntil(() -> icon(star) == R.drawable.ic_shortlisted);
        assertEquals("You shortlisted member", ShadowToast.getTextOfLatestToast());
        // Scrolling to Eshan and back to Bharat makes the list rebuild or reuse rows, so the
        // filled icon must come from the item's state, not the old view.
        assertEquals(R.drawable.ic_shortlist, icon(row(matches, "Eshan").findViewById(R.id.ivShortlist)));
        assertEquals(R.drawable.ic_shortlisted, icon(row(matches, "Bharat").findViewById(R.id.ivShortlist)));
        // The Shortlisted page loaded before the tap, so only a refresh shows the new entry.
        pullToRefresh(shortlisted);
        waitForNames(shortlisted, "Bharat");
        assertEquals(R.drawable.ic_shortlisted, icon(row(shortlisted, "Bharat").findViewById(R.id.ivShortlist)));
        // The row view may have been recycled by the scrolling above, so the icon view is fetched
        // again.
        ImageView starAgain = row(matches, "Bharat").findViewById(R.id.ivShortlist);
        row(matches, "Bharat").findViewById(R.id.llShortlist).performClick();
        TestSupport.waitUntil(() -> icon(starAgain) == R.drawable.ic_shortlist);
        assertEquals("You unlisted member", ShadowToast.getTextOfLatestToast());
        pullToRefresh(shortlisted);
        // No names given means the Shortlisted page must become empty after the second tap.
        waitForNames(shortlisted);

        // Chat: closed for a member whose contact is locked, open once unlocked.
        assertEquals(R.drawable.ic_chat_blocked, icon(row(matches, "Bharat").findViewById(R.id.ivChatNow)));
        // A tap on the blocked chat icon changes no screen.
        row(matches, "Bharat").findViewById(R.id.llChatNow).performClick();
        assertTrue(shown(activity) instanceof DashboardFragment);
        assertEquals(R.drawable.ic_chat, icon(row(matches, "Chetan").findViewById(R.id.ivChatNow)));
        row(matches, "Chetan").findViewById(R.id.llChatNow).performClick();
        Fragment chat = shown(activity);
        assertTrue(chat instanceof ChatFragment);
        // The chat screen receives the member's id and name as arguments and shows the name as the
        // title.
        assertEquals(chetan, chat.getArguments().getString("member_id"));
        assertEquals("Chetan", chat.getArguments().getString("member_name"));
        assertEquals("Chetan", title(activity));
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof DashboardFragment);

        // Photos: the member-photos activity for that member.
        row(matches, "Bharat").findViewById(R.id.ivMemberProfile).performClick();
        // The intent's component is compared against MemberProfilePhotosFragment's class name, and
        // the member's id and name travel as extras.
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfilePhotosFragment.class.getName(), photos.getComponent().getClassName());
        assertEquals(bharat, photos.getStringExtra("member_id"));
        assertEquals("Bharat", photos.getStringExtra("member_name"));

        // A row tap opens the member's details with the row's 13 values; opening them counts as a view.
        ListView list = list(matches);
        // performItemClick needs the item's position and id, which are taken from the list itself.
        int position = names(matches).indexOf("Bharat");
        list.performItemClick(row(matches, "Bharat"), position, list.getItemIdAtPosition(position));
        Fragment details = shown(activity);
        assertTrue(details instanceof MemberProfileDetailsFragment);
        assertDetailsArgs(details, bharat, "Bharat", photo);
        assertEquals("Bharat", title(activity));
        // The details screen loads the member's data on its own; the gender field filling proves
        // that request came back.
        TestSupport.waitUntil(() -> ((TextView) details.getView().findViewById(R.id.tvMemberGender)).getText().toString().equals("Male"));
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof DashboardFragment);
        // Recently viewed is page 3; the details load above recorded Asha's view of Bharat in the
        // backend.
        Fragment recentlyViewed = page(activity, 3);
        pullToRefresh(recentlyViewed);
        waitForNames(recentlyViewed, "Bharat");
    }

    // ------------------------------------------------------------------ the six other lists

    @Test
    public void sixOtherListsShowTheMembersEarlierActionsMade() throws Exception {
        // Dev makes a fourth member, so each list can hold a member different from the others.
        String dev = TestSupport.register("9876500004", "Dev", "Male", "secret4");
        // These calls record actions directly in the backend, from each member's side, before the
        // dashboard ever loads.
        TestSupport.call("update_shortlist_status&member_id=" + chetan + "&my_id=" + asha);
        TestSupport.call("update_shortlist_status&member_id=" + asha + "&my_id=" + bharat);
        // Getting profile details with my_id set records a view by that member, which the viewed
        // lists read back.
        TestSupport.call("get_profile_details&member_id=" + asha + "&my_id=" + chetan);
        TestSupport.call("get_profile_details&member_id=" + asha + "&my_id=" + dev);
        TestSupport.call("get_profile_details&member_id=" + dev + "&my_id=" + asha);
        // unlock gives the first member points and stores the unlock in one step.
        unlock(asha, bharat);
        unlock(dev, asha);
        DashboardActivity activity = dashboard();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Tapping the last tab makes the pager create page 6, which is not among the pages created
        // at start.
        tabs.getChildAt(6).performClick();

        // expected[i - 1] is page i's list; Dev comes before Chetan in page 2 because his view
        // came last.
        String[][] expected = {
                {"Chetan"},          // 1 shortlisted: Asha shortlisted Chetan
                {"Dev", "Chetan"},   // 2 viewed my profile: Chetan, then Dev opened Asha's details
                {"Dev"},             // 3 recently viewed: Asha opened Dev's details
                {"Bharat"},          // 4 shortlisted me: Bharat shortlisted Asha
                {"Bharat"},          // 5 unlocked: Asha unlocked Bharat
                {"Dev"}};            // 6 unlocked me: Dev unlocked Asha
        for (int i = 1; i <= 6; i++) {
            waitForNames(page(activity, i), expected[i - 1]);
        }
        // Rows in the other lists show the same shortlist and chat icons as matches rows.
        assertEquals(R.drawable.ic_shortlisted, icon(row(page(activity, 1), "Chetan").findViewById(R.id.ivShortlist)));
        assertEquals(R.drawable.ic_chat, icon(row(page(activity, 5), "Bharat").findViewById(R.id.ivChatNow)));
        assertEquals(R.drawable.ic_chat, icon(row(page(activity, 6), "Dev").findViewById(R.id.ivChatNow)));

        // A row tap in each list opens that member's details with the 13 values of its row.
        String[] firstIds = {chetan, dev, dev, bharat, bharat, dev};
        // Matches the first row of pages 1 to 6 in order; each list here is short, so child 0 is
        // position 0.
        String[] firstNames = {"Chetan", "Dev", "Dev", "Bharat", "Bharat", "Dev"};
        for (int i = 1; i <= 6; i++) {
            ListView list = list(page(activity, i));
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            Fragment details = shown(activity);
            // No photos were added in this test, so every row passes an empty profile photo.
            assertDetailsArgs(details, firstIds[i - 1], firstNames[i - 1], "");
            TestSupport.waitUntil(() -> ((TextView) details.getView().findViewById(R.id.tvMemberGender)).getText().toString().equals("Male"));
            activity.onBackPressed();
            assertTrue(shown(activity) instanceof DashboardFragment);
        }
    }

    // ------------------------------------------------------------------ error paths of the lists

    @Test
    public void emptyListsRefusedAnswerAndNoResponse() throws Exception {
        DashboardActivity activity = dashboard();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Page 6 has to be created by its tab before its empty state can be checked.
        tabs.getChildAt(6).performClick();
        TestSupport.waitUntil(() -> loaded(page(activity, 6)));
        // Nothing stored for the six other lists: each is empty, with no message.
        for (int i = 1; i <= 6; i++) {
            // An empty answer leaves each list with no rows.
            assertEquals(0, list(page(activity, i)).getCount());
        }
        // Empty lists show no toast, so the count stays at zero.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        // An answer other than "true" keeps the rows shown, silently.
        Fragment matches = page(activity, 0);
        // With Asha's account deleted the backend no longer answers "true" for her matches.
        TestSupport.call("delete_account&member_id=" + asha);
        pullToRefresh(matches);
        TestSupport.waitUntil(() -> loaded(matches));
        // The rows from the first load stay, and no toast is shown.
        assertEquals(Arrays.asList("Chetan", "Bharat"), names(matches));
        assertEquals(0, ShadowToast.shownToastCount());

        // No answer at all: every list says so and keeps its rows; so does the shortlist on a row.
        backend.stop();
        // Pages 0 to 6 are pulled in turn; each adds exactly one toast, so the count after page i
        // is i + 1.
        for (int i = 0; i <= 6; i++) {
            Fragment page = page(activity, i);
            pullToRefresh(page);
            int toasts = i + 1;
            // Waiting on the count, not just the text, tells a fresh toast apart from the previous
            // page's identical one.
            TestSupport.waitUntil(() -> loaded(page) && ShadowToast.shownToastCount() == toasts);
            assertEquals(NO_RESPONSE, ShadowToast.getTextOfLatestToast());
        }
        // Even after seven failed reloads, the matches list keeps its earlier rows.
        assertEquals(Arrays.asList("Chetan", "Bharat"), names(matches));
        row(matches, "Bharat").findViewById(R.id.llShortlist).performClick();
        // The seven list toasts plus the shortlist's make eight.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 8);
        assertEquals(NO_RESPONSE, ShadowToast.getTextOfLatestToast());
        // A failed shortlist leaves the icon empty.
        assertEquals(R.drawable.ic_shortlist, icon(row(matches, "Bharat").findViewById(R.id.ivShortlist)));
    }

    @Test
    public void offlineDashboardSaysSoAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the dashboard treat the device as offline before it starts any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Offline, the activity finishes without asking for storage permissions.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    /** The details screen got the 13 values of the member's row (all registered alike, see TestSupport). */
    private static void assertDetailsArgs(Fragment details, String id, String name, String photo) {
        assertTrue(details instanceof MemberProfileDetailsFragment);
        Bundle args = details.getArguments();
        // Every member was registered with the same values, so only id, name and photo vary;
        // member_dob is the same epoch value age() converts.
        String[][] expected = {{"member_id", id}, {"member_name", name}, {"member_dob", "631152000000"},
                {"member_height", "4 ft 10 in"}, {"member_education", "B.E."}, {"member_occupation", "Engineer"},
                {"member_religion", "Hindu"}, {"member_caste", "Caste One"}, {"member_subcaste", ""}, {"member_city", "Mumbai"},
                {"member_state", "Maharashtra"}, {"member_country", "India"}, {"member_profile_photo", photo}};
        // Checking the size as well means the arguments hold exactly these 13 keys and nothing
        // more.
        assertEquals(expected.length, args.size());
        for (String[] pair : expected) {
            // The key is the assertion message, so a failure names the argument that differs.
            assertEquals(pair[0], pair[1], args.getString(pair[0]));
        }
    }

    private static String addPhoto(String member) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed as JPEG at quality 90 is a small, real image for the upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add_member_profile");
        form.put("member_id", member);
        // The image travels base64-encoded in the form, as the profile upload expects.
        form.put("base64", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        form.put("image_name", "1.jpg");
        new JSONParser().doPostRequest(Config.post_url, form);
        // The returned name is the first photo listed for the member, which is the photo added
        // here, since the member had none before.
        return TestSupport.call("get_member_profile_photos&member_id=" + member).getJSONArray("data").getJSONObject(0).getString("profile_photo");
    }
}
