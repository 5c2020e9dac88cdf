/*
 * Robolectric tests of where SplashActivity sends the user at launch: to the login screen on a
 * first run, to the parent home screen once a parent is logged in, and straight to login when the
 * splash time was just recorded. Each test starts from cleared LoginPrefs. launch() drives the
 * splash through its delay and returns the intent it started next.
 */
package com.zero.xbzx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.login.presenter.LoginActivity;
import com.zero.xbzx.module.login.presenter.SplashActivity;
import com.zero.xbzx.parent.MainApplication;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so the Backend instance exists before any activity is built.
        Backend.get();
    }

    @Before
    public void firstRun() {
        // LoginPrefs holds its store statically, across the tests of this class
        LoginPrefs.clearAll();
    }

    private Intent launch() {
        // setup() takes the activity through create, start and resume.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the splash fades in over 1.5 s, then routes on
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void aFirstRunGoesToTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(AppConfig.isParentApp());
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The fallback is true, so the test fails both when the extra is missing and when it is
        // true.
        assertFalse(next.getBooleanExtra("key_user_action", true));
    }

    @Test
    public void aLoggedInParentGoesHome() {
        Accounts.logIn("13800000001", Accounts.PARENT);
        Intent next = launch();
        assertEquals(ParentMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withinFifteenMinutesTheSplashIsSkipped() {
        // A splash time of now makes the splash route during setup() itself, with no looper
        // idling. With no one logged in, it goes to LoginActivity.
        LoginPrefs.setSplashTime(System.currentTimeMillis());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
