/*
 * Event-bus subscriber for the evaluation_success tag. It casts the first event argument to
 * CommentRequestParams and hands it to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.api.evaluation.CommentRequestParams;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class EvaluationSuccessHandler extends EventSubscriber {

    private EvaluationSuccessCallback callback;

    public EvaluationSuccessHandler(EvaluationSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // Skips events that are null, have no arguments, or arrive without a callback; a wrong
        // argument type throws ClassCastException.
        if (event != null && event.getArgs().length > 0 && callback != null) {
            callback.handleMessage((CommentRequestParams) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "evaluation_success";
    }

    public interface EvaluationSuccessCallback {
        void handleMessage(CommentRequestParams params);
    }
}
