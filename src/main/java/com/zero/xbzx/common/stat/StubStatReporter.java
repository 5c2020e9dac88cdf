/*
 * Singleton offering the same calls as StatReporter, but its resume, pause and tracking methods
 * have empty bodies, so calling it records nothing.
 */
package com.zero.xbzx.common.stat;

import android.content.Context;

public class StubStatReporter {
    private static final StubStatReporter instance = new StubStatReporter();

    private StubStatReporter() {
    }

    public static StubStatReporter getInstance() {
        return instance;
    }

    public void onResume(Context context) {
    }

    public void trackStart(String context) {
    }

    public void onPause(Context context) {
    }

    public void trackEnd(String context) {
    }
}
