/*
 * Serializable bundle of a username, one AoGroup and the list of AoMessage entries for a question.
 */
package com.zero.xbzx.api.chat.model.message;

import com.zero.xbzx.api.chat.model.entities.AoGroup;

import java.io.Serializable;
import java.util.List;

public class AskQuestion implements Serializable{
    private String username;
    private AoGroup group;
    private List<AoMessage> messages; //聊天信息
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Reads and writes the group field; toString does not include that group.
     */
    public AoGroup getTestGroup() {
        return group;
    }

    public void setTestGroup(AoGroup group) {
        this.group = group;
    }

    public List<AoMessage> getMessages() {
        return messages;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getMessages.
     */
    public void setMessages(List<AoMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "AskQuestion{" +
                "username='" + username + '\'' +
                ", messages=" + messages +
                '}';
    }
}
