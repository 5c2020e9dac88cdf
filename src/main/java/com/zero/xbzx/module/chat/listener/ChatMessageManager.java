/*
 * Keeps one process-wide instance that groups the group cache, the message store and the sender,
 * each fetched from its own singleton when the class first loads. Incoming messages are stored
 * before the group cache is told about them, so the cache is only notified of messages already
 * handed to the store. reset clears sync state, groups, stored messages and the teacher statistics
 * prefs together. The user id is a plain field that only outside callers set.
 */
package com.zero.xbzx.module.chat.listener;

import com.zero.xbzx.api.chat.model.message.AoMessage;

import java.util.List;

public class ChatMessageManager {

    private final ChatCallbacks.GroupDataCallback groupCache;
    private final ChatCallbacks.MessageDataSource messageStore; // 消息接口
    private final ChatCallbacks.MessageCallback messageSender;  // 消息发送接口
    private static final ChatMessageManager INSTANCE = new ChatMessageManager(); // 当前聊天Manager实例
    private String userId;  // 用户ID

    public static ChatMessageManager getInstance() {
        return INSTANCE;
    }

    private ChatMessageManager() {
        groupCache = GroupDataProvider.getInstance();
        messageStore = MessageDataProvider.getInstance();
        messageSender = MessageSenderImpl.getInstance();
    }

    public ChatCallbacks.GroupDataCallback getGroupCache() {
        return groupCache;
    }

    public ChatCallbacks.MessageDataSource getMessageStore() {
        return messageStore;
    }

    public ChatCallbacks.MessageCallback getMessageSender() {
        return messageSender;
    }

    /**
     * 发送消息到聊天列表
     *
     * @param message 消息体
     */
    public void sendMessage(AoMessage message) {
        if (message == null) {
            return;
        }
        messageStore.receiveMessage(message);
        groupCache.onMessage(message);
    }

    /**
     * 发送消息到聊天列表
     *
     * @param messages 消息体
     */
    public void sendMessages(List<AoMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        messageStore.receiveMessages(messages);
        // Only the last element of the list reaches the group cache. For [a, b, c] all three are
        // stored, but the cache is told about c alone.
        groupCache.onMessage(messages.get(messages.size() - 1));
    }

    /**
     * 重置聊天数据
     */
    public void reset() {
        SyncStateStore.getInstance().clearAll();
        groupCache.clearGroups();
        messageStore.clearAll();
        TeacherStatisticInfoStore.clear();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
