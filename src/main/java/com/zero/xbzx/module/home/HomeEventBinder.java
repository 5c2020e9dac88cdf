/*
 * Registers one AppUpdateHandler instance with the shared EventBus each time onNotify fires,
 * reusing the same handler on every call.
 */
package com.zero.xbzx.module.home;

import com.zero.xbzx.common.callback.Callback;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.module.login.handler.AppUpdateHandler;

public class HomeEventBinder implements Callback {

    private AppUpdateHandler loginHandler = new AppUpdateHandler();

    @Override
    public void onNotify() {
        EventBus.getInstance().register(loginHandler);
    }
}
