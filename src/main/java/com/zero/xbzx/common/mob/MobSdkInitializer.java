/*
 * Initializes MobSDK with the given context, key and secret on the first init call only; the
 * instance field marks that this has run.
 */
package com.zero.xbzx.common.mob;

import android.content.Context;

import com.mob.MobSDK;

public class MobSdkInitializer {

    public static void init(Context context) {
        if (instance == null) {
            instance = new MobSdkInitializer();
            MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        }
    }

    private static MobSdkInitializer instance = null;

    private MobSdkInitializer() {
        super();
    }
}
