/*
 * Calls CrashHandler.uncaughtException directly on the test thread and checks its effects step by
 * step. The first crash writes one report under the external XBZX/crash folder and finishes the
 * open screen, and a second crash right after writes nothing. After app_crash_last is cleared and
 * mock is turned on, a third crash's report reaches the Backend's crash logs and its file is
 * removed. The steps share the prefs and the report folder, so their order matters.
 */
package com.zero.xbzx.common.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.app.ParentAppConfig;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /**
     * Runs the handler as the crashing thread would (the app installs it first, Bugly's handler then wraps it); a helper
     * keeps interrupting this thread so the handler's 1.5 s wait is cut and it never reaches System.exit.
     */
    private static void crash(String what) {
        Thread self = Thread.currentThread();
        // Set once the handler returns, which tells the helper thread to stop interrupting.
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread interrupter = new Thread(() -> {
            while (!done.get()) {
                // The interrupt repeats every 5 ms, so one is pending whenever the handler's wait
                // begins.
                self.interrupt();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        interrupter.start();
        try {
            CrashHandler.getInstance().uncaughtException(self, new RuntimeException("outer", new IllegalStateException(what)));
        } finally {
            // Set in finally so a throwing handler still stops the helper. The loop that follows
            // waits for the helper to die and uses Thread.interrupted() to clear any leftover
            // interrupt on the test thread.
            done.set(true);
            while (interrupter.isAlive() || Thread.interrupted()) Thread.onSpinWait();
        }
    }

    private static File[] reports() {
        // listFiles returns null when the folder does not exist, and that becomes an empty array
        // so counts read 0.
        File[] files = new File(Environment.getExternalStorageDirectory(), "XBZX/crash").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aCrashIsWrittenSentWhenMockIsOnAndEveryScreenCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A live activity whose isFinishing flag shows whether the crash closed open screens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // the parent app: logging on, mock off — the report is written, not sent
        crash("first");
        assertTrue(screen.isFinishing());
        assertEquals(1, reports().length);
        // The name must be exactly fourteen digits followed by .txt.
        assertTrue(reports()[0].getName().matches("\\d{14}\\.txt"));
        String text = new String(java.nio.file.Files.readAllBytes(reports()[0].toPath()));
        // The report carries the cause's message and never the wrapper's "outer", so it records
        // the inner exception.
        assertTrue(text.startsWith("Time=") && text.contains("IllegalStateException: first") && !text.contains("outer"));
        // a second crash within a minute writes nothing more
        assertTrue(reports()[0].delete());
        crash("again");
        assertEquals(0, reports().length);

        // Clearing the stored last-crash time lets the next crash be handled in full again.
        SharedPrefsHelper.getInstance("Settings").putLong("app_crash_last", 0L);
        // The default ParentAppConfig is restored in finally, so a failure here cannot leave mock
        // enabled.
        AppConfig.setConfig(new ParentAppConfig() {
            public boolean isMockEnabled() {
                return true;
            }
        });
        try {
            crash("sent");
        } finally {
            AppConfig.setConfig(new ParentAppConfig());
        }
        // Sending happens asynchronously, so the test polls until the file is gone and a crash log
        // holds the message.
        MainLooperWait.until("the report reaching the stand-in and its file removed",
                () -> reports().length == 0 && Backend.get().crashLogs().stream().anyMatch(m -> Objects.toString(m).contains("IllegalStateException: sent")));
    }
}
