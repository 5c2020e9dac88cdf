// Stand-in for PLDroid short video's PLVideoEncodeSetting (com.qiniu.pili.droid.shortvideo). The
// stand-in recorder never encodes, so the settings have nothing to apply to.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Every setter here ignores its value and returns this, unlike the library, which keeps the values
 * for encoding.
 */
public class PLVideoEncodeSetting {

    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_240P_1, VIDEO_ENCODING_SIZE_LEVEL_240P_2,
        VIDEO_ENCODING_SIZE_LEVEL_360P_1, VIDEO_ENCODING_SIZE_LEVEL_360P_2,
        VIDEO_ENCODING_SIZE_LEVEL_480P_1, VIDEO_ENCODING_SIZE_LEVEL_480P_2,
        VIDEO_ENCODING_SIZE_LEVEL_544P_1, VIDEO_ENCODING_SIZE_LEVEL_544P_2,
        VIDEO_ENCODING_SIZE_LEVEL_720P_1, VIDEO_ENCODING_SIZE_LEVEL_720P_2,
        VIDEO_ENCODING_SIZE_LEVEL_960P_1, VIDEO_ENCODING_SIZE_LEVEL_960P_2,
        VIDEO_ENCODING_SIZE_LEVEL_1088P_1, VIDEO_ENCODING_SIZE_LEVEL_1088P_2
    }

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        return this;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }

    public PLVideoEncodeSetting setConstFrameRateEnabled(boolean enabled) {
        return this;
    }
}
