/*
 * Event-bus subscriber for the refresh_message_send_progress tag. It unpacks a message id and a
 * progress value from the event and reports them to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class RefreshProgressHandler extends EventSubscriber {
    private ProgressCallback callback;

    public RefreshProgressHandler(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // Requires exactly two arguments; one or three arguments are ignored rather than partly
        // read.
        if (event != null && event.getArgs().length == 2 && callback != null) {
            String messageId = (String) event.getArgs()[0];
            // Unboxing from Double: a null second argument throws NullPointerException, and a
            // Float or Integer throws ClassCastException.
            double progress = (Double) event.getArgs()[1];
            callback.onProgress(messageId, progress);
        }
    }

    @Override
    public String getTag() {
        return "refresh_message_send_progress";
    }

    public interface ProgressCallback {
        void onProgress(String messageId, double progress);
    }
}
