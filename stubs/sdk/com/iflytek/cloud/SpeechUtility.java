// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud): the SDK's init with the app id. There
// is no speech engine here to initialise.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
