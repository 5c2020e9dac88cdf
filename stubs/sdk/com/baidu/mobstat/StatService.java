// Stand-in for Baidu Mobile Stat's StatService (com.baidu.mobstat). There is no Baidu stat server
// here to report to, so start has nothing to do.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void start(Context context) {
    }
}
