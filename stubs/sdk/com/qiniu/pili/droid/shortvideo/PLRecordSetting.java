// Stand-in for PLDroid short video's PLRecordSetting (com.qiniu.pili.droid.shortvideo): the limits
// and files of a recording. The stand-in recorder never writes a file.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    private long maxRecordDuration = 10 * 1000;

    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        maxRecordDuration = durationMs;
        return this;
    }

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public PLRecordSetting setRecordSpeedVariable(boolean variable) {
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        return this;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        return this;
    }
}
