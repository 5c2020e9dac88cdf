/*
 * Each method builds a string map stamped with the current time, formatted by DateUtils as
 * yyyy-MM-dd HH:mm:ss under the key date; recordCountEvent also stores the given value under
 * count.
 */
package com.zero.xbzx.common.analytics;

import com.zero.xbzx.common.util.DateUtils;

import java.util.HashMap;

public class EventLogger {
    public static void recordEvent(String eventId) {
        HashMap<String, String> hashMap = new HashMap<>();
        String date = DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        hashMap.put("date", date);
    }

    public static void recordCountEvent(String eventId, String value) {
        HashMap<String, String> hashMap = new HashMap<>();
        String date = DateUtils.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        hashMap.put("date", date);
        hashMap.put("count", value);
    }
}
