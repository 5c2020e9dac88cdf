/*
 * Event-bus subscriber for the receive_pay_sucess tag. It calls the constructor-supplied callback
 * with no data whenever an event arrives.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class ReceivePaySuccessHandler extends EventSubscriber {
    private ReceivePaySuccessCallback callback;

    public ReceivePaySuccessHandler(ReceivePaySuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // The event is never read, so even a null event or one without arguments fires the
        // callback.
        if (callback != null) {
            callback.handleMessage();
        }
    }

    @Override
    public String getTag() {
        return "receive_pay_sucess";
    }

    public interface ReceivePaySuccessCallback {
        void handleMessage();
    }
}
