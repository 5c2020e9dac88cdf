/*
 * Forwards page-tracking and activity lifecycle events to two statistics reporters, each fetched
 * once when the class loads. Every method calls the StubStatReporter sink first and the
 * StatReporter sink second, and skips either one whose getInstance returned null, so a missing
 * reporter does not stop the other from getting the event.
 */
package com.zero.xbzx.common.analytics;

import android.content.Context;

import com.zero.xbzx.common.stat.StatReporter;
import com.zero.xbzx.common.stat.StubStatReporter;

public class Analytics {

    private static final StubStatReporter primarySink = StubStatReporter.getInstance();
    private static final StatReporter secondarySink = StatReporter.getInstance();

    /**
     * The page name goes unchanged to both sinks' trackStart; onPageEnd passes it to trackEnd in
     * the same order.
     */
    public static void onPageStart(final String paramString) {

        if (primarySink != null) {
            primarySink.trackStart(paramString);
        }

        if (secondarySink != null) {
            secondarySink.trackStart(paramString);
        }
    }

    /**
     * The same Context reaches both sinks, and onPause below follows the same pattern.
     */
    public static void onResume(final Context paramContext) {

        if (primarySink != null) {
            primarySink.onResume(paramContext);
        }

        if (secondarySink != null) {
            secondarySink.onResume(paramContext);
        }
    }

    public static void onPause(final Context paramContext) {

        if (primarySink != null) {
            primarySink.onPause(paramContext);
        }

        if (secondarySink != null) {
            secondarySink.onPause(paramContext);
        }
    }

    public static void onPageEnd(final String paramString) {

        if (primarySink != null) {
            primarySink.trackEnd(paramString);
        }

        if (secondarySink != null) {
            secondarySink.trackEnd(paramString);
        }
    }

}
