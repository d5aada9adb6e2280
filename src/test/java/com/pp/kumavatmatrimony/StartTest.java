/*
 * Checks where the splash leads, with a fresh Backend for each test. Each step advances the looper
 * by three seconds and takes the next started intent, so delayed navigation is followed one
 * activity at a time.
 */
package com.pp.kumavatmatrimony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.Backend;

/** The launcher splash leads to the login screen, or to the dashboard when a member is logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend(backend);
    }

    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Returns null when nothing was started in that time.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashLeadsToLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = next(splash);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // With no stored member, the login screen starts nothing.
        assertEquals(null, next(login));
    }

    @Test
    public void loggedInMemberGoesOnToDashboard() throws Exception {
        TestSupport.register("9876500001", "Asha", "Female", "secret1");
        // The member is stored before the splash is built; the splash still opens login first,
        // which then forwards to the dashboard.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "9876500001", "secret1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        assertEquals(DashboardActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
