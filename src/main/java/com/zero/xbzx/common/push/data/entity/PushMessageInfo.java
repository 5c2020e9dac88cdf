package com.zero.xbzx.common.push.data.entity;

/**
 * A push message already received, kept so a repeated delivery (same news id) is not handled
 * twice.
 */
public class PushMessageInfo {
    private Long id;
    private String newsId;
    private String messageJson;

    public PushMessageInfo() {
    }

    public PushMessageInfo(Long id, String newsId, String messageJson) {
        this.id = id;
        this.newsId = newsId;
        this.messageJson = messageJson;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }
}
