/*
 * Holds the static logging switches. enabled gates Logger.print and the trace files, debuggable
 * gates all logcat output, and both stay false until setFlags is called. The trace directory path
 * is fixed at class load as the external storage root followed by XBZX/trace.
 */
package com.zero.xbzx.common.log;

import android.os.Environment;

import java.io.File;

public class TraceConfig {

    private static boolean enabled = false;

    private static boolean debuggable = false;

    private static String tracePath = String.format("%s%s%s%s%s",
            Environment.getExternalStorageDirectory().getAbsolutePath(),
            File.separator, "XBZX",
            File.separator, "trace");

    public static void setFlags(final boolean flagEnabled, final boolean flagDebuggable) {

        enabled = flagEnabled;

        debuggable = flagDebuggable;
    }

    static boolean isEnabled() {

        return enabled;
    }

    static boolean isDebuggable() {

        return debuggable;
    }

    private LogLevel level;

    TraceConfig(final LogLevel paramLevel) {
        level = paramLevel;
    }

    static String getTracePath() {
        return tracePath;
    }

}
