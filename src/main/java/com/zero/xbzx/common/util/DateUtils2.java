package com.zero.xbzx.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display formats of timestamps (milliseconds) and elapsed time.
 */
public class DateUtils2 {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * e.g. 2019-05-01 08:30
     */
    public static String formatTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * e.g. 2019-05-01
     */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * Chat time: "08:30" today, "昨天 08:30" yesterday, "05-01 08:30" earlier this year, else the
     * full date. A null time gives "".
     */
    public static String formatDateTime(Long time) {
        if (time == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", time);
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        }
        return format("MM-dd HH:mm", time);
    }

    /**
     * Time from start to now in days, hours, minutes and seconds, leading zero units left out and
     * at most maxUnits units, e.g. 3725000 ms gives "1小时2分5秒". A negative span gives "0秒".
     */
    public static String formatDuration(long now, long start, int maxUnits) {
        long seconds = Math.max(0, (now - start) / 1000);
        long[] values = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
        String[] units = {"天", "小时", "分", "秒"};
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < values.length && used < maxUnits; i++) {
            if (used > 0 || values[i] > 0 || i == values.length - 1) {
                sb.append(values[i]).append(units[i]);
                used++;
            }
        }
        return sb.toString();
    }
}
