/*
 * Starts the JPush SDK and installs a default notification builder. Its status-bar icon is picked
 * by AppConfig.isStudentApp(), and it uses all default notification effects: sound, vibration and
 * lights.
 */
package com.zero.xbzx.common.push.jpush;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.push.core.platform.PushPlatform;

public class JPushPlatform implements PushPlatform {

    @Override
    public void init(Context context) {
        // SDK debug mode follows AppConfig.isGuestEnabled().
        JPushInterface.setDebugMode(AppConfig.isGuestEnabled());
        JPushInterface.init(context);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = AppConfig.isStudentApp() ? R.mipmap.notification_icon_teacher: R.mipmap.notification_icon_student;
        builder.notificationDefaults = Notification.DEFAULT_ALL;
        // As the default builder, it applies to JPush notifications that name no other builder.
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
