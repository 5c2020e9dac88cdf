/*
 * Singleton Printer behind Logger.print. When TraceConfig tracing is enabled, it queues the
 * message for the trace files through TraceRecorder and then logs it at Verbose through
 * Logger.logAtLevel; otherwise it returns 0.
 */
package com.zero.xbzx.common.log;

class DefaultPrinter implements Printer {
    private LogLevel level;

    private DefaultPrinter() {
        initialize();
    }

    public static Printer getInstance() {
        return DefaultPrinterHolder.instance;
    }

    private void initialize() {
        level = LogLevel.Verbose;

        config = new TraceConfig(level);
    }

    @Override
    public int printLine(String tag, final String paramString) {

        if (!TraceConfig.isEnabled()) {
            return 0;
        }
        return dispatch(tag, paramString);
    }

    @Override
    public int printArray(String tag, final Object[] paramString) {

        if (!TraceConfig.isEnabled()) {
            return 0;
        }

        final StringBuilder builder = new StringBuilder();
        if (paramString != null) {
            // Elements are joined with no separator, and a null element becomes a placeholder
            // naming its index; for example {"a", null, 3} yields "aLogger Error Object number: 1
            // is equal to null3".
            for (int i = 0; i < paramString.length; i++)
                if (paramString[i] != null) {
                    builder.append(String.valueOf(paramString[i]));
                } else {
                    builder.append("Logger Error Object number: ").append(i).append(" is equal to null");
                }
        }
        return dispatch(tag, builder.toString());
    }

    private int dispatch(String tag, String paramString) {

        // The trace record does not depend on the logcat call, so a line is still filed when
        // debuggable is off or the tag is over 23 characters.
        TraceRecorder.getInstance().record(tag, paramString);

        return Logger.logAtLevel(tag, level, null, paramString);

    }

    private TraceConfig config;

    private static class DefaultPrinterHolder {
        private static final DefaultPrinter instance = new DefaultPrinter();
    }
}
