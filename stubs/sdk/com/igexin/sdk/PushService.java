// Stand-in for Getui's PushService (com.igexin.sdk): the service the app subclasses and declares
// so Getui can keep its connection. With no Getui server here it does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
