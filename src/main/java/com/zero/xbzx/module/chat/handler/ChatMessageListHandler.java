/*
 * Event-bus subscriber for the receive_chat_message_list tag. It casts the first event argument to
 * a list of AoMessage and forwards it to the callback given at construction.
 */
package com.zero.xbzx.module.chat.handler;

import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventSubscriber;

import java.util.List;

public class ChatMessageListHandler extends EventSubscriber {

    private ChatMessageListCallback callback;

    public ChatMessageListHandler(ChatMessageListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(Event event) {
        if (event != null && event.getArgs().length > 0 && callback != null) {
            // The cast is unchecked, so a list holding other element types passes here and fails
            // only when the callback reads an element.
            List<AoMessage > messageList = (List<AoMessage>) event.getArgs()[0];
            // Null or empty lists stop here, so the callback receives only lists with at least one
            // message.
            if(messageList == null|| messageList.isEmpty()){
                return;
            }
            callback.handleMessage((List<AoMessage>) event.getArgs()[0]);
        }
    }

    @Override
    public String getTag() {
        return "receive_chat_message_list";
    }

    public interface ChatMessageListCallback {
        void handleMessage(List<AoMessage> messageList);
    }
}
