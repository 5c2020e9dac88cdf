// Stand-in for Tencent MTA's StatService (com.tencent.stat). There is no MTA server here to
// report to: starting succeeds for a non-empty app key (as MTA's local start does), and page
// resume / pause are not recorded.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("MTA app key is empty");
        }
        return true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
