// Stand-in for JPush's JPushInterface (cn.jpush.android.api). There is no JPush server here: the
// device never gets a registration id ("" as before registration), and alias requests get no
// answer. Pushed messages reach the app as JPush delivers them: a broadcast with the action
// cn.jpush.android.intent.MESSAGE_RECEIVED and the message extras (cn.jpush.android.EXTRA, a JSON
// string) to the app's receiver declared for that action.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
