/*
 * Event-bus subscriber for the teacher_check_money tag. It casts the first event argument to
 * Invitation and passes it to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

public class TeacherCheckMoneyHandler extends EventSubscriber {
    private TeacherCheckMoneyCallback callback;

    public TeacherCheckMoneyHandler(TeacherCheckMoneyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        // Null events, argument-less events and a missing callback are ignored; a wrong argument
        // type throws ClassCastException.
        if (event != null && event.getArgs().length > 0 && callback != null) {
            callback.handleMessage((Invitation) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "teacher_check_money";
    }

    public interface TeacherCheckMoneyCallback {
        void handleMessage(Invitation invitation);
    }
}
