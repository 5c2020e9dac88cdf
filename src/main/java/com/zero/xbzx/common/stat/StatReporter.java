/*
 * Process-wide singleton that forwards resume and pause calls, with their Context, to StatService,
 * so callers report lifecycle through getInstance() instead of calling the library directly.
 */
package com.zero.xbzx.common.stat;

import android.content.Context;

import com.tencent.stat.StatService;

public class StatReporter {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final StatReporter instance = new StatReporter();

    private StatReporter() {
    }

    public static StatReporter getInstance() {
        return instance;
    }

    public void onResume(Context context) {
        StatService.onResume(context);
    }

    public void onPause(Context context) {
        StatService.onPause(context);
    }

    public void trackStart(String event) {
    }

    public void trackEnd(String event) {
    }
}
