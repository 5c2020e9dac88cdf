/*
 * Static front end for logcat. The print overloads go through the Printer, which is gated by
 * TraceConfig.isEnabled and also writes trace files; every other method calls logAtLevel directly,
 * which is gated only by TraceConfig.isDebuggable. The return value is whatever android.util.Log
 * returned, or 0 when nothing was logged.
 */
package com.zero.xbzx.common.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Logger {

    private static Printer printer = DefaultPrinter.getInstance();

    public static int print(final String tag, final String paramString) {

        return printer.printLine(tag, paramString);

    }

    /**
     * A call with exactly one String after the tag resolves to the overload above, not to this
     * varargs one.
     */
    public static int print(final String tag, final Object... paramString) {

        return printer.printArray(tag, paramString);

    }

    public static int verbose(final String tag, final String msg) {

        return logAtLevel(tag, LogLevel.Verbose, null, msg);
    }

    public static int info(final String tag, final String msg) {

        return logAtLevel(tag, LogLevel.Info, null, msg);
    }

    public static int warn(final String tag, final String msg) {
        return logAtLevel(tag, LogLevel.Warn, null, msg);
    }

    public static int debugJson(String tag, String msg) {
        msg = formatJson(msg);
        return debug(tag, msg);
    }

    /**
     * Text that begins with { or [ after trimming is pretty-printed with two-space indentation, so
     * {"a":1} becomes three lines with "a": 1 indented. Any other text, or JSON that fails to
     * parse, comes back trimmed; null comes back as null, because the NullPointerException from
     * trim is caught.
     */
    public static String formatJson(String json) {
        try {
            json = json.trim();
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.toString(2);//因为2缩进显示。
                return message;
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                String message = jsonArray.toString(2);
                return message;
            }
        } catch (Exception e) {
            return json;
        }
        return json;
    }

    public static int debug(final String tag, final String msg) {

        return logAtLevel(tag, LogLevel.Debug, null, msg);
    }

    /**
     * Uses the same joining rule as DefaultPrinter.printArray: elements are concatenated with no
     * separator and nulls are replaced by an index placeholder. A null array logs an empty
     * message.
     */
    public static int debugObjects(final String tag, final Object... msg) {
        final StringBuilder builder = new StringBuilder(64);
        if (msg != null) {
            for (int i = 0; i < msg.length; i++) {
                if (msg[i] != null) {
                    builder.append(String.valueOf(msg[i]));
                } else {
                    builder.append("Logger Error Object number: ").append(i).append(" is equal to null");
                }
            }
        }
        return logAtLevel(tag, LogLevel.Debug, null, builder.toString());
    }

    public static int error(final String tag, final String msg) {
        return logAtLevel(tag, LogLevel.Error, null, msg);
    }

    public static int errorObjects(final String tag, final Object... msg) {
        final StringBuilder builder = new StringBuilder(64);
        if (msg != null) {
            for (int i = 0; i < msg.length; i++) {
                if (msg[i] != null) {
                    builder.append(String.valueOf(msg[i]));
                } else {
                    builder.append("Logger Error Object number: ").append(i).append(" is equal to null");
                }
            }
        }
        return logAtLevel(tag, LogLevel.Error, null, builder.toString());
    }


    static int logAtLevel(final String tag, final LogLevel level, final Throwable tr, final String message) {
        // Tags that are null or longer than 23 characters, the limit Android's Log.isLoggable
        // enforces, are dropped with a return of 0 before any level check.
        if (tag == null || tag.length() > 23) {
            return 0;
        }
        int rc = 0;
        // Each case picks the matching Log call, using the Throwable variant when tr is set. Fatal
        // has no case and falls to default, so it logs nothing and returns 0.
        switch (level) {
            case Verbose:
                if (isLoggable(tag, Log.VERBOSE)) {
                    if (tr == null) {
                        rc = Log.v(tag, message);
                    } else {
                        rc = Log.v(tag, message, tr);
                    }
                }
                break;
            case Debug:
                if (isLoggable(tag, Log.DEBUG)) {
                    if (tr == null) {
                        rc = Log.d(tag, message);
                    } else {
                        rc = Log.d(tag, message, tr);
                    }
                }
                break;
            case Info:
                if (isLoggable(tag, Log.INFO)) {
                    if (tr == null) {
                        rc = Log.i(tag, message);
                    } else {
                        rc = Log.i(tag, message, tr);
                    }
                }
                break;
            case Warn:
                if (isLoggable(tag, Log.WARN)) {
                    if (tr == null) {
                        rc = Log.w(tag, message);
                    } else {
                        rc = Log.w(tag, message, tr);
                    }
                }
                break;
            case Error:
                if (isLoggable(tag, Log.ERROR)) {
                    if (tr == null) {
                        rc = Log.e(tag, message);
                    } else {
                        rc = Log.e(tag, message, tr);
                    }
                }
                break;
            case Assert:
                if (isLoggable(tag, Log.ASSERT)) {
                    if (tr == null) {
                        rc = Log.wtf(tag, message);
                    } else {
                        rc = Log.wtf(tag, message, tr);
                    }
                }
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * The tag and priority are ignored, so every level is on or off together according to
     * TraceConfig.isDebuggable, which stays false until setFlags turns it on.
     */
    private static boolean isLoggable(final String tag, final int priority) {

        return TraceConfig.isDebuggable();
    }

}
