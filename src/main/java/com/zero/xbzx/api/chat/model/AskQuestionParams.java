/*
 * Carries the data sent with a new question: the asking user, the group id, the opening messages,
 * the subject name and value, and the asking mode. Callers fill it through setters and pass it to
 * UserChatApi.askQuestion as the request body.
 */
package com.zero.xbzx.api.chat.model;

import com.zero.xbzx.api.chat.model.message.AoMessage;

import java.util.List;

public class AskQuestionParams {

    private String username;
    private String groupId;
    /**
     * The setter stores the caller's list reference as given, without copying it, so later changes
     * to that list still show up when the object is serialized.
     */
    private List<AoMessage> messages;
    private String subjectname;
    private String subjectvalue;
    private int mode; //提问方式（语音或文字）

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getSubjectvalue() {
        return subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<AoMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<AoMessage> messages) {
        this.messages = messages;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // The messages part is printed through List.toString, which in turn calls each AoMessage's
        // own toString.
        return "AskQuestionParams{" +
                "username='" + username + '\'' +
                ", groupId='" + groupId + '\'' +
                ", messages=" + messages +
                ", subjectname='" + subjectname + '\'' +
                ", subjectvalue='" + subjectvalue + '\'' +
                ", mode=" + mode +
                '}';
    }
}
