// Stand-in for Getui's PushManager (com.igexin.sdk). There is no Getui server here: the device
// never gets a client id (null, as before registration), and alias binds and feedback are not
// sent (false). Pushed data reaches the app as Getui delivers it: onReceiveMessageData on the
// app's GTIntentService subclass (see GTIntentService).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }

    public String getClientid(Context context) {
        return null;
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
