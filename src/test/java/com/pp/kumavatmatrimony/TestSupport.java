/*
 * Gives the tests a Backend per test and sends actions to it the way the app does, so members can
 * be registered and logged in without the screens. It also brings the main looper together with
 * the app's real background threads: waitUntil polls the looper, and stopBackend drains both
 * before shutting down. startBackend must run before any call, because call builds its URL from
 * Config, which startBackend points at the new backend.
 */
package com.pp.kumavatmatrimony;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.Backend;

/** Shared by the tests: the backend replacement, members made through its actions, and waiting for the screens. */
public final class TestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /** Starts a fresh backend replacement on a free port and points the app at it. */
    public static Backend startBackend() {
        // Port 0 lets the system choose a free port.
        Backend backend = Backend.start(0);
        Config.setServer(backend.baseUrl());
        return backend;
    }

    /**
     * Lets the app's background requests end and their results run on the main looper, then stops the backend:
     * a result left over would otherwise run in the next test, whose application this one's screens do not know.
     */
    public static void stopBackend(Backend backend) {
        // The app's background requests run on AsyncTask's shared pool, whose active count and
        // queue show when they are done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop repeats because a result run on the looper can start another request; the drain
        // ends only when the pool is still idle after the looper has run.
        do {
            waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        backend.stop();
    }

    /** Sends one GET action to the backend, as the app does, and returns the parsed answer. */
    public static JSONObject call(String query) throws Exception {
        // The query is appended unencoded, so callers encode values themselves, as register does
        // with the name, the @ sign and spaces written as +.
        return new JSONObject(new JSONParser().doGetRequest(Config.get_url + "action=" + query));
    }

    /** Registers a member (country code 91) and returns its member id. */
    public static String register(String mobile, String name, String gender, String password) throws Exception {
        // Every field but mobile, name, gender and password is fixed, so all registered members
        // share the same profile, and the email is built from the mobile number.
        String query = "member_registration_with_country_code&member_profile_for=Myself&member_name=" + URLEncoder.encode(name, "utf-8")
                + "&member_gender=" + gender + "&member_dob=631152000000&member_religion=Hindu&member_mother_tongue=Hindi"
                + "&member_country_code=91&member_mobile=" + mobile + "&member_email=" + mobile + "%40mail.example&member_password=" + password
                + "&member_marital_status=Never+Married&member_children=&member_children_livingwith=Yes&member_caste=1&member_subcaste=&member_dosham=No"
                + "&member_dosham_details=&member_allow_intercaste=Yes&member_country=1&member_state=1&member_city=1&member_citizenship="
                + "&member_residential_status=&member_height=10&member_physical_status=Normal&member_education=B.E.&member_education_details="
                + "&member_occupation=Engineer&member_employed_in=Private&member_annual_income=500000&member_family_status=Middle+Class"
                + "&member_family_type=Nuclear&member_family_values=Moderate&member_ancestral_origin=Others&member_about=About";
        // A refusal throws at once, so a test never goes on with a member that was not created.
        if (!call(query).getString("result").equals("true")) {
            throw new AssertionError("registration refused for " + mobile);
        }
        // The id comes from a second request, a login with the same password.
        return loginData(mobile, password).getString("member_id");
    }

    /** The login answer's member data. */
    public static JSONObject loginData(String mobile, String password) throws Exception {
        // Always uses country code 91 and puts the password in the URL, which the backend records;
        // tests clear the recorded queries before checking them for passwords.
        return call("member_login_with_mobile_no&member_country_code=91&member_mobile=" + mobile + "&member_password=" + password).getJSONObject("data");
    }

    /** Stores the member in DBHelper as LoginActivity does after a successful login. */
    public static void logIn(Context context, String mobile, String password) throws Exception {
        JSONObject d = loginData(mobile, password);
        // The arguments follow insertLogin's parameter order, so swapping two would store a value
        // under the wrong field without any error.
        new DBHelper(context).insertLogin(d.getString("member_id"), d.getString("member_name"), d.getString("member_country_code"),
                d.getString("member_mobile"), d.getString("member_email"), d.getString("member_gender"), d.getString("member_religion"),
                d.getString("member_caste"), d.getString("member_dob"), d.getString("member_height"), d.getString("member_city"),
                d.getString("member_state"), d.getString("member_country"), d.getString("member_profile_photos"));
    }

    /** Fails when a URL the backend received holds the text: a password travels only in a POST body. */
    public static void assertNotInUrls(Backend backend, String text) {
        // Looks through every query recorded since the backend started or since a test last
        // cleared them.
        for (String query : backend.queries) {
            if (query.contains(text)) {
                throw new AssertionError("sent in a URL: " + query);
            }
        }
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads), failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because the background threads run in real time, while
        // the looper clock does not move here.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs any results the background threads have already posted, so the
            // condition sees them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The short sleep gives the background threads time to work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
