// Stand-in for JPush's BasicPushNotificationBuilder (cn.jpush.android.api): the look of the
// notifications JPush posts (icon and defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
