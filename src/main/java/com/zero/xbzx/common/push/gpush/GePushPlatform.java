/*
 * Starts the com.igexin push SDK with GePushService and registers GeIntentService as the class
 * that receives its message callbacks.
 */
package com.zero.xbzx.common.push.gpush;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.zero.xbzx.common.push.core.platform.PushPlatform;

public class GePushPlatform implements PushPlatform {

    @Override
    public void init(Context context) {
        //此平台专用 初始化
        PushManager.getInstance().initialize(context, GePushService.class);
        PushManager.getInstance().registerPushIntentService(context, GeIntentService.class);
    }
}
