/*
 * Singleton TraceSink that wraps each message in a TraceRecord and passes it to TraceWriter's
 * background queue. Messages with a null or empty tag are dropped, since the tag becomes the file
 * name prefix.
 */
package com.zero.xbzx.common.log;

import android.text.TextUtils;

class TraceRecorder implements TraceSink {
    private TraceRecorder() {
    }

    public static TraceSink getInstance() {
        return TraceRecorderHolder.instance;
    }

    private static final class TraceRecorderHolder {
        private static final TraceRecorder instance = new TraceRecorder();
    }

    @Override
    public void record(String tag, String paramString) {
        if (!TextUtils.isEmpty(tag)) {
            TraceWriter.enqueue(new TraceRecord(tag, paramString));
        }
    }
}
