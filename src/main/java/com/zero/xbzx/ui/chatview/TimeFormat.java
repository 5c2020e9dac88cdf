package com.zero.xbzx.ui.chatview;

import java.util.Locale;

public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * Formats a duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. Example:
     * 65000 gives "01:05".
     */
    public static String stringForTime(int millis) {
        int totalSeconds = Math.max(millis, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
