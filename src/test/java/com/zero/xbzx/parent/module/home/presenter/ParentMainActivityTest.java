/*
 * Drives the parent app's home screen under Robolectric. Each test logs a new parent in by phone,
 * follows the splash screen to ParentMainActivity, then checks the tabs, the notification tray or
 * the update dialogs. openHome owns the path from splash to home and keeps the built activity in a
 * field, and dialogShowing finds a visible dialog by its title or message text. The update tests
 * depend on time: the main looper is moved on in steps until a dialog can appear, and the release
 * published on the Backend is reset in a finally block.
 */
package com.zero.xbzx.parent.module.home.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.module.common.presenter.SearchGroupActivity;
import com.zero.xbzx.module.login.presenter.SplashActivity;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.presenter.BindChildFragment;
import com.zero.xbzx.parent.module.bindchild.presenter.ParentHomeFragment;
import com.zero.xbzx.parent.module.mycenter.presenter.ParentUserCenterFragment;
import com.zero.xbzx.parent.module.study.presenter.StudyFragment;
import com.zero.xbzx.testing.ActivityStackReset;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;
import com.zero.xbzx.testing.Parents;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParentMainActivityTest {

    /**
     * Calls Backend.get() once before any test in this class, so it is in place before the first
     * login request.
     */
    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    @Before
    public void freshActivityStack() {
        ActivityStackReset.forThisTest();
    }

    /** Held here: ActivityStack keeps activities only weakly. */
    private ParentMainActivity home;

    /** A new parent, logged in, from the splash to the home screen (the update check not yet run). */
    private ParentMainActivity openHome(String phone) {
        Parents.logIn(phone);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed work runs only when
        // its clock is moved on. 1.6 s lets the splash start its next activity, whose Intent is
        // read back below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return home = Robolectric.buildActivity(ParentMainActivity.class, next).setup().get();
    }

    /**
     * Returns the first shown dialog that is still showing and whose title or message text equals
     * the given string, or null if there is none. Because && binds tighter than ||, isShowing
     * applies to both text checks, and a dialog lacking one of the views is matched on the other.
     */
    private static Dialog dialogShowing(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.ui_dialog_title);
            TextView m = d.findViewById(R.id.ui_dialog_message);
            if (d.isShowing() && (t != null && title.contentEquals(t.getText()) || m != null && title.contentEquals(m.getText()))) return d;
        }
        return null;
    }

    @Test
    public void homeHasThreeTabsAndClearsNotifications() {
        // Two notifications, with ids 1 and 256, are posted before the home screen exists. An
        // empty tray afterwards shows that opening home cancels them.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = new android.app.Notification();
        nm.notify(1, n);
        nm.notify(256, n);
        openHome("11100000001");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        List<Fragment> pages = home.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        assertTrue(pages.get(0) instanceof ParentHomeFragment);
        assertTrue(pages.get(1) instanceof StudyFragment);
        assertTrue(pages.get(2) instanceof ParentUserCenterFragment);
        // no child bound yet: the home tab offers binding one
        assertTrue(pages.get(0).getChildFragmentManager().getFragments().get(0) instanceof BindChildFragment);

        ((BottomNavigationView) home.findViewById(R.id.navigation_bottom)).setSelectedItemId(R.id.navigation_study);
        // Selecting the study item must move the pager to index 1, change the title and show the
        // search button.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals("学习", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        View search = home.findViewById(R.id.btn_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals(SearchGroupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoSecondsAfterOpeningANewerVersionIsOffered() {
        // Publishes a release whose version code is one above the installed app's, so the check on
        // opening finds a newer version.
        Backend.get().release(1, AppConfig.getVersionCode() + 1, "http://127.0.0.1/app/parent-2.apk", "修复若干问题", false);
        try {
            openHome("11100000002");
            // After 1 s of looper time no update dialog may be showing yet, because the check
            // comes later.
            MainLooperWait.idleFor(1000);
            assertNull(dialogShowing("版本更新"));
            // Each poll advances the looper 200 ms, so the delay is crossed in small steps.
            MainLooperWait.until("update dialog", () -> {
                MainLooperWait.idleFor(200);
                return dialogShowing("版本更新") != null;
            });
            Dialog dialog = dialogShowing("版本更新");
            assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.ui_dialog_message)).getText().toString());
            // Accepting the update must queue exactly one DownloadManager request and show a
            // toast.
            dialog.findViewById(R.id.ui_dialog_positive).performClick();
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals("请在通知栏中查看下载进度", ShadowToast.getTextOfLatestToast());
        } finally {
            // Resets release 1 to version code 0 with no URL or notes. Later tests against the
            // same Backend then see no newer version, even when this test fails.
            Backend.get().release(1, 0, null, null, false);
        }
    }

    @Test
    public void withNoNewerVersionTheAskedCheckSaysSo() {
        openHome("11100000003");
        MainLooperWait.idleFor(3000);
        // lets the automatic check's reply arrive: one check runs at a time
        long settled = System.currentTimeMillis() + 1000;
        MainLooperWait.until("the automatic check", () -> System.currentTimeMillis() > settled);
        // With no newer version, the automatic check must not show the latest-version dialog.
        assertNull(dialogShowing("当前已是最新版本"));
        // Posting app_update_event with true starts the check that must report the latest version
        // in a dialog.
        EventBus.getInstance().post(new Event("app_update_event", true));
        MainLooperWait.until("latest-version dialog", () -> dialogShowing("当前已是最新版本") != null);
    }
}
