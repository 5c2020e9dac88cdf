/*
 * Clears the bound-child cache on logout: onNotify subscribes a LoginStateReceiver to the event
 * bus, and the receiver handles events tagged login_state_change.
 */
package com.zero.xbzx.parent.module.bindchild;

import com.zero.xbzx.common.callback.Callback;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;

public class BindChildInitializer implements Callback {
    private LoginStateReceiver loginListener;

    public BindChildInitializer(){
        loginListener = new LoginStateReceiver();
    }

    @Override
    public void onNotify() {
        // Each call registers the same receiver instance created in the constructor.
        EventBus.getInstance().register(loginListener);
    }

    public class LoginStateReceiver extends EventSubscriber {
        @Override
        public void onEvent(Event event) {
            if (event == null) {
                return;
            }
            Object[] args = event.getArgs();
            // Only events carrying exactly one argument, a Boolean login flag, are handled; a
            // false flag means logout and wipes BindChildCache, while true is ignored.
            if (args.length == 1) {
                // 处理登录还是退出事件，true:登录,false:退出
                boolean loggedIn = (Boolean) args[0];
                if (!loggedIn) {
                    Logger.debug("devlog", "clear bind  child info");
                    BindChildCache.clear();
                }
            }
        }

        @Override
        public String getTag() {
            return "login_state_change";
        }
    }
}
