/*
 * Request body for UserChatApi.updateQuestionState, pairing an AoGroup with a list of AoMessage.
 * The setters store both references as passed, so whatever the caller changes on those objects
 * before sending is what gets serialized.
 */
package com.zero.xbzx.api.chat.model;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;

import java.util.List;

public class UpdateQuestionStateParams {
    private AoGroup group;
    private List<AoMessage> messages;

    public AoGroup getGroup() {
        return group;
    }

    public void setGroup(AoGroup group) {
        this.group = group;
    }

    public List<AoMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<AoMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "UpdateQuestionStateParams{" +
                "group=" + group +
                ", messages=" + messages +
                '}';
    }
}
