// Stand-in for MobSDK (com.mob.MobSDK), the init entry of ShareSDK. There is no Mob server to
// register the app key with, so init has nothing to do.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
