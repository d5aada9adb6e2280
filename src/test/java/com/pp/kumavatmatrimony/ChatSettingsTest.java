/*
 * Robolectric tests drive DashboardActivity against a backend started for each test. Members are
 * registered and logged in through TestSupport, and each dashboard that is built is tracked so
 * tearDown can pause it. Fragments are reached through the drawer or startFragment and inspected
 * after the main looper has been idled. Background requests are awaited with
 * TestSupport.waitUntil, and toasts and dialogs are read through Robolectric shadows. List rows
 * are rebuilt from their adapters to read their texts. Several tests stop the backend or drop the
 * network midway and check the messages shown and that nothing changes.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pp.kumavatmatrimony.fragments.ChatFragment;
import com.pp.kumavatmatrimony.fragments.DashboardFragment;
import com.pp.kumavatmatrimony.fragments.MatchesFragment;
import com.pp.kumavatmatrimony.fragments.MessageSummeryFragment;
import com.pp.kumavatmatrimony.fragments.MyContactDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyPreferenceDetailsFragment;
import com.pp.kumavatmatrimony.fragments.MyProfileDetailsFragment;
import com.pp.kumavatmatrimony.fragments.SettingsFragment;
import com.pp.kumavatmatrimony.fragments.WebViewFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import server.Backend;

/** The chat inbox and a conversation; settings (links, delete account, log out) and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    /**
     * Fixed credentials used by every test. NO_RESPONSE is compared with equals, so it must match
     * the app's toast character for character.
     */
    private static final String A_MOBILE = "9876500011", B_MOBILE = "9876500012", PASSWORD = "secret1";
    private static final String NO_RESPONSE = "No response from server, Please check your internet connection";

    private Backend backend;
    /**
     * Every controller built by dashboard() is kept here so that tearDown can pause any that is
     * still resumed.
     */
    private final List<ActivityController<DashboardActivity>> dashboards = new ArrayList<>();

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        // The dashboard asks for these when missing; granted, no permission screen comes between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // ChatFragment's poll thread runs while the fragment is resumed: pausing the screen stops it.
        for (ActivityController<DashboardActivity> c : dashboards) {
            // Tests pause some controllers themselves, so only those still at least RESUMED are
            // paused here.
            if (c.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                c.pause();
            }
        }
        // Stopped after the pauses, once the poll threads have been told to stop.
        TestSupport.stopBackend(backend);
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<DashboardActivity> dashboard() {
        // setup() takes the activity through create, start and resume. The idle then runs posted
        // work, such as the first fragment transaction, before the test looks.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboards.add(c);
        idle();
        return c;
    }

    private static void idle() {
        // Robolectric's main looper runs posted tasks only when told to. Helpers call this after
        // clicks, dialog answers and transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(DashboardActivity activity) {
        idle();
        // Idles first so a pending fragment transaction has been committed, then returns whatever
        // fragment sits in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void drawer(DashboardActivity activity, int itemId) {
        // Fires the menu item as a drawer tap would, through the menu's listener, without opening
        // the drawer.
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static String title(DashboardActivity activity) {
        // Concatenating with "" turns the CharSequence title into a String for assertEquals. A
        // null title would become "null".
        return "" + activity.getSupportActionBar().getTitle();
    }

    private static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset. The blank-message
        // check relies on this.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) {
        // Polls because toasts follow background requests, and the text must match exactly.
        TestSupport.waitUntil(() -> text.equals(toast()));
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        // Needs the fragment's view to exist already, and returns null for an id that is not in
        // its layout.
        return fragment.getView().findViewById(id);
    }

    /** The texts of the conversation's bubbles, each with R (own, right) or L (the other member's, left). */
    private static List<String> bubbles(Fragment chat) {
        ListView list = view(chat, R.id.lvChat);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row fresh with no convertView, so the result does not depend on which
            // rows the ListView has on screen.
            View row = adapter.getView(i, null, list);
            LinearLayout container = row.findViewById(R.id.llChatContainer);
            // Own messages are the rows whose container has a left margin of exactly 100. Any
            // other margin counts as the other member's.
            boolean right = ((LinearLayout.LayoutParams) container.getLayoutParams()).leftMargin == 100;
            out.add((right ? "R:" : "L:") + ((TextView) row.findViewById(R.id.tvChatMessage)).getText());
        }
        return out;
    }

    private static void send(Fragment chat, String message) {
        ((EditText) view(chat, R.id.etChat)).setText(message);
        // The fragment reads the field itself on the click, and it validates and posts the
        // message.
        view(chat, R.id.ivSend).performClick();
    }

    private static String photoOf(String memberId) throws Exception {
        // A tiny JPEG header is enough: the backend keeps the bytes and the list shows the stored name.
        String base64 = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        // Uses the same form request the app's upload sends.
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "add_member_profile");
        form.put("member_id", memberId);
        form.put("base64", base64);
        form.put("image_name", "1000.jpg");
        new JSONParser().doPostRequest(Config.post_url, form);
        // Reads back the name the backend stored, rather than assuming the image_name sent. Only
        // the first photo is read, and the inbox's image tag is built from it.
        return TestSupport.call("get_member_profile_photos&member_id=" + memberId).getJSONArray("data")
                .getJSONObject(0).getString("profile_photo");
    }

    // ------------------------------------------------------------------ chat

    @Test
    public void twoMembersExchangeMessagesThroughInboxConversationAndPolling() throws Exception {
        String a = TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        String b = TestSupport.register(B_MOBILE, "Ravi", "Male", PASSWORD);
        String aPhoto = photoOf(a);
        // A buys points and unlocks B, so B's row in A's matches offers the chat.
        TestSupport.call("add_paytm_transaction&CUST_ID=" + a + "&package_id=1&ORDER_ID=o1&TXN_AMOUNT=99&transaction_status=TXN_SUCCESS");
        // Without this unlock step the match row would not offer the chat link.
        TestSupport.call("unlock_member_details&member_id=" + a + "&member_unlocked=" + b);

        // A opens the conversation from B's row in the matches list and sends a message.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        ActivityController<DashboardActivity> aController = dashboard();
        DashboardActivity aScreen = aController.get();
        DashboardFragment home = (DashboardFragment) shown(aScreen);
        MatchesFragment matches = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MatchesFragment) {
                matches = (MatchesFragment) f;
            }
        }
        ListView matchList = view(matches, R.id.lvMemberProfiles);
        // The list loads in the background. Exactly one row is expected because only the other
        // member exists.
        TestSupport.waitUntil(() -> matchList.getAdapter().getCount() == 1);
        // Clicks the chat link on a freshly built row 0, which opens ChatFragment titled with B's
        // name.
        matchList.getAdapter().getView(0, null, matchList).findViewById(R.id.llChatNow).performClick();
        Fragment rowChat = shown(aScreen);
        assertTrue(rowChat instanceof ChatFragment);
        assertEquals("Ravi", title(aScreen));
        send(rowChat, "Hello Ravi");
        // The app's wording is matched exactly, spelling included.
        waitForToast("You message is successfully sent");
        TestSupport.waitUntil(() -> bubbles(rowChat).equals(List.of("R:Hello Ravi")));
        // A successful send clears the input field.
        assertEquals("", ((EditText) view(rowChat, R.id.etChat)).getText().toString());

        // From B's unlocked profile the chat icon opens the same conversation, loaded again.
        aScreen.onBackPressed();
        assertTrue(shown(aScreen) instanceof DashboardFragment);
        // With a null view and an id of 0, this still triggers the list's item listener for
        // position 0, which opens the member's profile.
        matchList.performItemClick(null, 0, 0);
        Fragment profile = shown(aScreen);
        // Waits for the profile's data to arrive, signalled by the status text, before using its
        // chat link.
        TestSupport.waitUntil(() -> "ACTIVE".equals(((TextView) view(profile, R.id.tvMemberChatStatus)).getText().toString()));
        view(profile, R.id.llChatNow).performClick();
        Fragment aChat = shown(aScreen);
        assertTrue(aChat instanceof ChatFragment);
        TestSupport.waitUntil(() -> bubbles(aChat).equals(List.of("R:Hello Ravi")));
        // Pausing stops A's poll thread before the stored login is switched to B below.
        aController.pause();

        // B's inbox shows A with her photo, the last message and its date; a tap opens the conversation.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), B_MOBILE, PASSWORD);
        // The same application is reused, so this dashboard runs as B, whose login has just been
        // stored.
        ActivityController<DashboardActivity> bController = dashboard();
        DashboardActivity bScreen = bController.get();
        drawer(bScreen, R.id.nav_chat);
        Fragment inbox = shown(bScreen);
        assertTrue(inbox instanceof MessageSummeryFragment);
        assertEquals("Chat", title(bScreen));
        ListView inboxList = view(inbox, R.id.lvChatSummery);
        TestSupport.waitUntil(() -> inboxList.getAdapter().getCount() == 1);
        View row = inboxList.getAdapter().getView(0, null, inboxList);
        assertEquals("Asha", ((TextView) row.findViewById(R.id.tvMemberName)).getText().toString());
        assertEquals("Hello Ravi", ((TextView) row.findViewById(R.id.tvChatMessage)).getText().toString());
        // The expected date is the backend's own record of the message, so the test depends on
        // neither the clock nor a date format.
        String date = TestSupport.call("get_all_chattings&my_id=" + b + "&member_id=" + a).getJSONArray("data")
                .getJSONObject(0).getString("message_date");
        assertEquals(date, ((TextView) row.findViewById(R.id.tvChatDate)).getText().toString());
        // The photo view's tag holds the full address built from media_url and the stored photo
        // name.
        assertEquals(Config.media_url + aPhoto, row.findViewById(R.id.ivMemberProfile).getTag());
        inboxList.performItemClick(row, 0, 0);
        Fragment bChat = shown(bScreen);
        assertTrue(bChat instanceof ChatFragment);
        assertEquals("Asha", title(bScreen));
        // Seen from B, the same message sits on the left.
        TestSupport.waitUntil(() -> bubbles(bChat).equals(List.of("L:Hello Ravi")));
        send(bChat, "Hi Asha");
        TestSupport.waitUntil(() -> bubbles(bChat).equals(List.of("L:Hello Ravi", "R:Hi Asha")));
        bController.pause();

        // Back on A's phone the open conversation resumes; its polling brings B's reply, and later ones.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        // Resuming restarts the poll thread of the conversation left open. A's login has to be
        // restored first because the stored one was B's.
        aController.resume();
        TestSupport.waitUntil(() -> bubbles(aChat).equals(List.of("R:Hello Ravi", "L:Hi Asha")));
        HashMap<String, String> form = new HashMap<>();
        form.put("action", "send_chat");
        form.put("my_id", b);
        form.put("member_id", a);
        form.put("chat_message", "Are you there?");
        // This message goes straight to the backend without any screen, so only A's polling can
        // bring it.
        new JSONParser().doPostRequest(Config.post_url, form);
        // Waits for the count, then checks order and sides in one assertion.
        TestSupport.waitUntil(() -> bubbles(aChat).size() == 3);
        assertEquals(List.of("R:Hello Ravi", "L:Hi Asha", "L:Are you there?"), bubbles(aChat));
    }

    @Test
    public void noConversationBlankMessageAndNoServer() throws Exception {
        String a = TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        String b = TestSupport.register(B_MOBILE, "Ravi", "Male", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();

        // With no conversation the inbox says so and leaves again.
        drawer(screen, R.id.nav_chat);
        // With no conversations, the inbox toasts and goes back to the dashboard.
        waitForToast("No chatting to show");
        assertTrue(shown(screen) instanceof DashboardFragment);
        assertEquals("Dashboard", title(screen));

        // A blank message is refused on the screen and never reaches the backend.
        screen.startFragment(chatWith(b, "Ravi"), true, "");
        // startFragment opened the conversation directly, bypassing the matches list, with
        // chatWith supplying its arguments.
        Fragment chat = shown(screen);
        // Cleared so the assertNull below proves that no toast followed the blank send.
        ShadowToast.reset();
        send(chat, "   ");
        // A whitespace-only message counts as blank and puts an error on the field.
        assertEquals("Enter message", "" + ((EditText) view(chat, R.id.etChat)).getError());
        idle();
        // No toast after idling means no request was started. The backend query confirms nothing
        // was stored.
        assertNull(toast());
        assertEquals(0, TestSupport.call("get_all_chattings&my_id=" + a + "&member_id=" + b).getJSONArray("data").length());

        // With the server gone, deleting the account, the inbox and sending tell so; nothing changes.
        SettingsFragment settings = settings(screen);
        // From here on every request fails without an answer.
        backend.stop();
        // Confirms the deletion dialog, which now sends a request that cannot be answered.
        answer(tap(settings, R.id.tvDeleteAccount), AlertDialog.BUTTON_POSITIVE);
        waitForToast(NO_RESPONSE);
        // The failed deletion leaves the login stored and the screen open.
        assertTrue(new DBHelper(screen).isLoggedIn());
        assertFalse(screen.isFinishing());

        ShadowToast.reset();
        drawer(screen, R.id.nav_chat);
        waitForToast(NO_RESPONSE);
        Fragment inbox = shown(screen);
        assertTrue(inbox instanceof MessageSummeryFragment);
        // The inbox stays open but empty when its load fails.
        assertEquals(0, ((ListView) view(inbox, R.id.lvChatSummery)).getAdapter().getCount());

        ShadowToast.reset();
        screen.startFragment(chatWith(b, "Ravi"), true, "");
        Fragment chat2 = shown(screen);
        // The load and the poll's first request fail at once; the next poll comes 6 s later, so the
        // toast that follows the tap is the send's.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() >= 2);
        ShadowToast.reset();
        send(chat2, "Hello");
        waitForToast(NO_RESPONSE);
        // The failed send adds no bubble and keeps the typed text.
        assertTrue(bubbles(chat2).isEmpty());
        assertEquals("Hello", ((EditText) view(chat2, R.id.etChat)).getText().toString());
    }

    @Test
    public void connectionLostWhileChatting() throws Exception {
        TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        String b = TestSupport.register(B_MOBILE, "Ravi", "Male", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();
        screen.startFragment(chatWith(b, "Ravi"), true, "");
        Fragment chat = shown(screen);
        assertTrue(chat instanceof ChatFragment);
        ShadowToast.reset();
        // The connection drops: the next poll (within 6 s) says so and leaves the conversation.
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connection check reports that it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.waitUntil(() -> "Please check your internet connection".equals(toast()));
        assertTrue(shown(screen) instanceof DashboardFragment);
        // Once it has left the screen, the conversation is no longer resumed, so its polling
        // stops.
        assertFalse(chat.isResumed());

        // Opened while offline (here over Settings), the conversation leaves at once, back to Settings.
        drawer(screen, R.id.nav_settings);
        // Cleared after Settings is shown, so only the offline warning from the new conversation
        // is counted.
        ShadowToast.reset();
        screen.startFragment(chatWith(b, "Ravi"), true, "");
        TestSupport.waitUntil(() -> "Please check your internet connection".equals(toast()));
        Thread.sleep(300); // the poll thread that onResume started has had its round
        assertTrue(shown(screen) instanceof SettingsFragment);
        // Exactly one warning: the poll round of the leaving conversation adds no second toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static Fragment chatWith(String memberId, String name) {
        // ChatFragment reads these arguments. The name becomes the title, and the photo is passed
        // as an empty string.
        Fragment chat = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("member_id", memberId);
        args.putString("member_name", name);
        args.putString("member_profile_photo", "");
        chat.setArguments(args);
        return chat;
    }

    // ------------------------------------------------------------------ settings and web pages

    private static SettingsFragment settings(DashboardActivity screen) {
        // Each call reopens Settings through the drawer, so a new fragment instance is returned.
        drawer(screen, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) shown(screen);
        assertEquals("Settings", title(screen));
        // The delete row becomes visible only once the deletion status has loaded. Waiting keeps
        // taps from hitting a hidden row.
        TestSupport.waitUntil(() -> view(settings, R.id.tvDeleteAccount).getVisibility() == View.VISIBLE);
        return settings;
    }

    private static AlertDialog tap(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
        // The dialog that the click raised, taken as the latest one Robolectric recorded.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, int which) {
        // Clicks the button and then runs whatever the click posted.
        dialog.getButton(which).performClick();
        idle();
    }

    /** The member is logged out: DBHelper is empty and the app goes to SplashActivity (clearing the task), then to login. */
    private static LoginActivity loggedOutToLogin(DashboardActivity screen) {
        assertFalse(new DBHelper(screen).isLoggedIn());
        assertTrue(screen.isFinishing());
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Only these three flags are compared, so any other flags the app sets do not matter.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, splash.getFlags() & flags);
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Moves the main looper's clock ahead three seconds so the splash screen's delayed move to
        // login runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent login = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idle();
        return loginScreen;
    }

    @Test
    public void settingsLinksOpenProfilePreferencesContactAndPassword() throws Exception {
        TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();
        int[] links = {R.id.tvProfile, R.id.tvPreference, R.id.tvContact};
        Class<?>[] screens = {MyProfileDetailsFragment.class, MyPreferenceDetailsFragment.class, MyContactDetailsFragment.class};
        String[] titles = {"My Profile", "My Preferences", "My Contact Details"};
        for (int i = 0; i < links.length; i++) {
            view(settings(screen), links[i]).performClick();
            assertEquals(screens[i], shown(screen).getClass());
            assertEquals(titles[i], title(screen));
        }
        view(settings(screen), R.id.tvPassword).performClick();
        assertEquals(EditPasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountLogsOutAndTheMobileCanNoLongerLogIn() throws Exception {
        TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        ActivityController<DashboardActivity> controller = dashboard();
        DashboardActivity screen = controller.get();
        SettingsFragment settings = settings(screen);
        // The screen is rebuilt (rotated) while the account is being deleted (the backend held until then).
        synchronized (backend) {
            answer(tap(settings, R.id.tvDeleteAccount), AlertDialog.BUTTON_POSITIVE);
            controller.recreate();
        }
        waitForToast("Your account is successfully deleted");
        LoginActivity login = loggedOutToLogin(screen);

        ((EditText) login.findViewById(R.id.etEmail)).setText(A_MOBILE);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The login error arrives in a dialog once the backend answers.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("No user with associated mobile number found"));
        assertFalse(new DBHelper(login).isLoggedIn());
    }

    @Test
    public void deleteAccountCancelledOrRefused() throws Exception {
        String a = TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();
        SettingsFragment settings = settings(screen);

        // "No": nothing happens.
        AlertDialog ask = tap(settings, R.id.tvDeleteAccount);
        // endsWith allows text in the message before the question.
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().endsWith("Are you sure to delete your account?"));
        answer(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new DBHelper(screen).isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After No, the backend still answers the deletion status with "true", just as before the
        // dialog.
        assertEquals("true", TestSupport.call("get_deletion_status&member_id=" + a).getString("result"));

        // The server refuses (the account was deleted elsewhere meanwhile): told so, still logged in.
        TestSupport.call("delete_account&member_id=" + a);
        // The account was already deleted through the backend just above, so this request from the
        // app is refused.
        answer(tap(settings, R.id.tvDeleteAccount), AlertDialog.BUTTON_POSITIVE);
        waitForToast("Failed to delete account, Please try again later");
        assertTrue(new DBHelper(screen).isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Opened again, Settings no longer offers the row once the deletion status has answered.
        drawer(screen, R.id.nav_settings);
        SettingsFragment again = (SettingsFragment) shown(screen);
        // Reads the private task through reflection to know when the status request has finished.
        // A hidden row alone cannot tell a pending answer from a final one.
        AsyncTask<?, ?, ?> status = field(again, "deletionStatusTask");
        TestSupport.waitUntil(() -> status.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(View.GONE, view(again, R.id.tvDeleteAccount).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
        // setAccessible allows reading a private field.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void logoutEmptiesTheDatabaseAndReturnsToLogin() throws Exception {
        TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();
        SettingsFragment settings = settings(screen);
        AlertDialog ask = tap(settings, R.id.tvLogout);
        // Unlike the delete dialog, this message must match in full.
        assertEquals("Are you sure to logout?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        answer(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new DBHelper(screen).isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Confirming runs the same logout path that account deletion uses.
        answer(tap(settings, R.id.tvLogout), AlertDialog.BUTTON_POSITIVE);
        loggedOutToLogin(screen);
    }

    @Test
    public void drawerWebPagesShowTitleAndAddress() throws Exception {
        TestSupport.register(A_MOBILE, "Asha", "Female", PASSWORD);
        TestSupport.logIn(RuntimeEnvironment.getApplication(), A_MOBILE, PASSWORD);
        DashboardActivity screen = dashboard().get();
        int[] items = {R.id.nav_about_us, R.id.nav_privacy_policy, R.id.nav_terms};
        String[] titles = {"About Us", "Privacy Policy", "Terms & Conditions"};
        for (int i = 0; i < items.length; i++) {
            drawer(screen, items[i]);
            Fragment page = shown(screen);
            assertTrue(page instanceof WebViewFragment);
            assertEquals(titles[i], title(screen));
            // Title and url come from the arguments the drawer gives the fragment.
            assertEquals(titles[i], page.getArguments().getString("title"));
            String url = page.getArguments().getString("url");
            // Only the https scheme and the host are fixed, with or without www, so any path
            // passes.
            assertTrue(url, url.matches("https://(www\\.)?softwarehouse\\.example/.*"));
            // Robolectric's WebView records the address without fetching it.
            assertEquals(url, shadowOf((WebView) view(page, R.id.webView)).getLastLoadedUrl());
        }
    }
}
