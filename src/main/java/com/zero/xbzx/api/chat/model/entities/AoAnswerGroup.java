package com.zero.xbzx.api.chat.model.entities;

/**
 * An answerer's quotation on a question group (Invitation.aoAnswerGroup, push types 3/5).
 */
public class AoAnswerGroup {
    private String id;
    private String groupId;
    private String username;
    private int money; //报价(分)

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUsername() {
        return username;
    }

    public int getMoney() {
        return money;
    }
}
