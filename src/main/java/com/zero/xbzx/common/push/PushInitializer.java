package com.zero.xbzx.common.push;

import android.content.Context;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.push.core.platform.PushPlatform;
import com.zero.xbzx.common.push.gpush.GePushPlatform;
import com.zero.xbzx.common.push.jpush.JPushPlatform;
import com.zero.xbzx.module.chat.push.PushHandlerRegistry;

/**
 * Registers the app's push handlers, then starts both push services (Getui and JPush); the
 * client ids of both are uploaded at login.
 */
public class PushInitializer {

    public static void start() {
        PushHandlerRegistry.registerAll();
        Context context = AppInstance.getInstance().getContext();
        PushPlatform[] platforms = {new GePushPlatform(), new JPushPlatform()};
        for (PushPlatform platform : platforms) {
            platform.init(context);
        }
    }
}
