/*
 * Plain holder for a system-notification summary: a count of new messages, the text of the latest
 * one and its time as a raw long, with a toString that prints all three fields for logging.
 */
package com.zero.xbzx.module.answer.model;

/**
 * 系统通知信息
 */
public class SystemMessageInfo {
    private int newMessageCount;
    private String latestMessageInfo;
    /**
     * Kept as a bare long; this class applies no unit, time zone or conversion, so callers must
     * agree on what the number means.
     */
    private long latestMessageTime;

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public String getLatestMessageInfo() {
        return latestMessageInfo;
    }

    public void setLatestMessageInfo(String latestMessageInfo) {
        this.latestMessageInfo = latestMessageInfo;
    }

    public long getLatestMessageTime() {
        return latestMessageTime;
    }

    public void setLatestMessageTime(long latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    @Override
    public String toString() {
        return "SystemMessageInfo{" +
                "newMessageCount=" + newMessageCount +
                ", latestMessageInfo='" + latestMessageInfo + '\'' +
                ", latestMessageTime=" + latestMessageTime +
                '}';
    }
}
