/*
 * Event-bus subscriber for the evaluation_no tag. It casts the first event argument to AoGroup and
 * passes it to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class EvaluationNoHandler extends EventSubscriber {

    private EvaluationNoCallback callback;

    public EvaluationNoHandler(EvaluationNoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // No argument-count check here: an event whose args array is empty throws
        // ArrayIndexOutOfBoundsException.
        if (event != null && callback != null) {
            callback.handleMessage((AoGroup) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "evaluation_no";
    }

    public interface EvaluationNoCallback {
        void handleMessage(AoGroup group);
    }
}
