/*
 * Checks that Logger.print writes to a trace file named by tag and day only while tracing is on,
 * joining its message parts into one timestamped line. Tracing is switched on with
 * TraceConfig.setFlags and switched off again in a finally block so later tests see the starting
 * state.
 */
package com.zero.xbzx.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zero.xbzx.testing.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoggerTraceTest {

    /** Logger.print goes to the trace file of its tag and day only while tracing is on (the parent app starts with it off). */
    @Test
    public void printedLinesGoToTheTagsTraceFileWhileTracingIsOn() throws Exception {
        // The expected file name is the tag, an underscore, today's date as eight digits, then
        // ".txt".
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        File file = new File(TraceConfig.getTracePath(), "upload_" + day + ".txt");
        assertFalse(TraceConfig.isEnabled());
        // While tracing is off, print returns 0 for this call.
        assertEquals(0, Logger.print("upload", "off"));
        TraceConfig.setFlags(true, false);
        try {
            Logger.print("upload", "key=", 12, " done ", null);
            Logger.print("", "dropped: no tag");
            // The line may reach the file after print returns, so the test waits for the file to
            // grow before reading it.
            MainLooperWait.until("the trace line", () -> file.length() > 0);
        } finally {
            TraceConfig.setFlags(false, false);
        }
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(1, lines.size());
        // The null fourth part becomes a marker giving its zero-based index among the message
        // parts, 3 here. The other parts are joined with no separator.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d: key=12 done Logger Error Object number: 3 is equal to null"));
        // The untagged call leaves no file with an empty tag prefix.
        assertFalse(new File(TraceConfig.getTracePath(), "_" + day + ".txt").exists());
    }
}
