/*
 * Defines the chat page's callback contracts: a generic list-change listener, a per-message result
 * callback, a group-list holder and a message store. GroupDataCallback and MessageDataSource each
 * accept a ListCallback through which list changes are reported.
 */
package com.zero.xbzx.module.chat.listener;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;

import java.util.List;

/**
 * 聊天页回调接口集合。
 */
public interface ChatCallbacks {
    /**
     * Each change kind (load, update, insert) comes in a whole-list form and a single-item form,
     * so implementations must handle both; onEmpty carries no items.
     */
    public interface ListCallback<T> {
        void onEmpty();

        void onLoadedAll(List<T> items);

        void onLoaded(T t);

        void onUpdatedAll(List<T> items);

        void onUpdated(T t);

        void onInsertedAll(List<T> items);

        void onInserted(T t);
    }

    public interface MessageCallback {
        void onMessageResult(AoMessage message, boolean success);
    }

    public interface GroupDataCallback {
        void setLoading(boolean loading);

        void clearGroups();

        void updateGroup(AoGroup group, boolean containsGroup);

        void removeGroup(String groupId);

        void onGroupsLoaded(List<AoGroup> groups, boolean hasMore);

        void onMessage(AoMessage message);

        AoGroup getGroup(String groupId);

        void setGroupListener(ListCallback<AoGroup> listener);
    }

    public interface MessageDataSource {
        void loadGroupMessages(AoGroup group, int subjectType);

        /**
         * loadGroupMessages returns nothing, so loaded messages can reach callers only through the
         * listener set here.
         */
        void setListener(ListCallback<AoMessage> listener);

        void clearAll();

        void clearGroupMessages(String groupId);

        /**
         * Declared separately from clearGroupMessages, taking the same group id.
         */
        void deleteGroupMessages(String groupId);

        AoMessage getLastMessage(String groupId);

        void saveMessages(List<AoMessage> messages);

        void saveMessage(AoMessage message);

        void receiveMessage(AoMessage message);

        void receiveMessages(List<AoMessage> messages);

        void markGroupRead(String groupId);

        long countUnread(String groupId);
    }
}
