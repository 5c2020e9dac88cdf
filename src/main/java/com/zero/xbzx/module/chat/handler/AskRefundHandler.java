/*
 * Event-bus subscriber for the ask_refund_about tag. It casts the event's first argument to
 * AoStudentAppeal and hands it to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class AskRefundHandler extends EventSubscriber {

    private AskRefundCallback callback;

    public AskRefundHandler(AskRefundCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // Events with no arguments, or a missing callback, are dropped; a first argument of
        // another type throws ClassCastException.
        if (event != null && event.getArgs().length > 0 && callback != null) {
            callback.handleMessage((AoStudentAppeal) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "ask_refund_about";
    }

    public interface AskRefundCallback {
        void handleMessage(AoStudentAppeal aoStudentAppeal);
    }
}
