/*
 * Handles chat traffic: "messageevent" carries one AoMessage and "batchevent" carries a JSONArray
 * of them. Each single message is acknowledged with "replyevent". Messages that pass
 * isMessageVisible are flagged as new, handed to ChatMessageManager, posted on the EventBus and
 * may raise a background notification. A batch is filtered the same way and delivered in one
 * sendMessages call and one "receive_chat_message_list" event; only its last visible message
 * drives the notification.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.api.chat.model.message.ReplyMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端Socket消息事件处理器
 */

public class MessageEventHandler extends SocketListener {

    @Override
    public String[] getEventNames() {
        return new String[]{
                "messageevent",
                "batchevent"
        };
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket事件====", name);
        if (args == null) {
            return;
        }
        switch (name) {
            case "messageevent":
                JSONObject object = (JSONObject) args[0];
                AoMessage aoMessage = GsonCreator.getGson().fromJson(object.toString(), AoMessage.class);
                // 收到消息后向服务端发送回执消息
                sendReply(aoMessage);
                if (isMessageVisible(aoMessage)) {
                    aoMessage.setIsNewMessage(true);
                    // The message is handed to ChatMessageManager before the event is posted and
                    // before notifyGroupMessage counts unread messages for the group.
                    ChatMessageManager.getInstance().sendMessage(aoMessage);
                    EventBus.getInstance().post(new Event("receive_chat_message", aoMessage));
                    notifyGroupMessage(aoMessage);
                }
                Logger.debugObjects("SocketServerEvent", "收到全量聊天消息==\n", Logger.formatJson(aoMessage.toJson()));
                break;
            case "batchevent":
                JSONArray jsonArray = (JSONArray) args[0];
                Type type = new TypeToken<List<AoMessage>>() {
                }.getType();
                List<AoMessage> list = GsonCreator.getGson().fromJson(jsonArray.toString(), type);
                // Batch messages receive no "replyevent" acknowledgement in this handler, unlike
                // single messages.
                handleBatchMessages(list);
                Logger.debugObjects("SocketServerEvent", "收到批量聊天消息==\n", Logger.formatJson(jsonArray.toString()));
                break;
        }
    }

    /**
     * A notification appears only while the app is in the background, and only for a group found
     * in the cache by the message's group id. A message for an uncached group raises nothing.
     */
    private void notifyGroupMessage(AoMessage aoMessage) {
        if (AppForegroundUtil.isAppInBackground()) {
            AoGroup aoGroup = ChatMessageManager.getInstance().getGroupCache().getGroup(aoMessage.getGroupId());
            if (aoGroup != null && !TextUtils.equals(aoGroup.getGroupId(), ChatMessageManager.getInstance().getUserId())) {
                NotificationMessage message = new NotificationMessage(2);
                message.setTitle(aoGroup.getGroupName());
                long unreadCount = ChatMessageManager.getInstance().getMessageStore().countUnread(aoMessage.getGroupId());
                String content = TextUtils.isEmpty(aoMessage.getMessage()) ? describeContentType(aoMessage.getType()) : aoMessage.getMessage();
                // A count is prefixed only above one. For example, 3 unread with the text "hi"
                // gives "(3条)hi", while 1 unread gives just "hi".
                message.setContent((unreadCount > 1 ? "(" + unreadCount + "条)" : "") + content);
                Bundle bundle = new Bundle();
                bundle.putSerializable("groupInfo", aoGroup);
                message.setBundle(bundle);
                message.setTag(aoMessage.getGroupId());
                UINotification.show(message);
            }
        }
    }

    /**
     * These labels stand in when the message text is empty. Every type other than Image, Video and
     * Voice, including Notice and SystemMessage, yields "新消息".
     */
    private String describeContentType(ImContentType type) {
        switch (type) {
            case Image:
                return "[图片消息]";
            case Video:
                return "[视频消息]";
            case Voice:
                return "[语音消息]";
            default:
                return "新消息";
        }
    }

    /**
     * Visible messages are kept in list order. sendMessages and the list event still run when
     * filtering leaves nothing, but the notification needs at least one survivor.
     */
    private void handleBatchMessages(List<AoMessage> list) {
        if(list==null||list.isEmpty()) return;
        List<AoMessage> messages = new ArrayList<>();
        for (AoMessage aoMessage : list) {
            if (isMessageVisible(aoMessage)) {
                aoMessage.setIsNewMessage(true);
                messages.add(aoMessage);
            }
        }
        ChatMessageManager.getInstance().sendMessages(messages);
        EventBus.getInstance().post(new Event("receive_chat_message_list", messages));
        if (messages.size() > 0) {
            notifyGroupMessage(messages.get(messages.size() - 1));
        }

    }

    /**
     * The six listed types are visible whatever their orderNum. Any other type needs orderNum 1 in
     * the student app or 2 otherwise, and 0 is rejected in both. For example, an Image with
     * orderNum 2 shows in the non-student app but is hidden in the student app.
     */
    private boolean isMessageVisible(AoMessage aoMessage) {
       if(aoMessage.getType()==ImContentType.Notice||
               aoMessage.getType()==ImContentType.SystemMessage||
               aoMessage.getType()==ImContentType.Bonus||
               aoMessage.getType()==ImContentType.Soled||
               aoMessage.getType()==ImContentType.Connect||
               aoMessage.getType()==ImContentType.RefundManager) return true;
        int ordernum = aoMessage.getOrderNum();
        if(ordernum==0) return false;
       boolean b;
       if(AppConfig.isStudentApp()){
           b = ordernum==1;
       }else{
           b = ordernum==2;
       }
        return b;
    }

    /**
     * The acknowledgement carries the message id with version fixed at 1 and is sent as JSON on
     * "replyevent".
     */
    private void sendReply(AoMessage aoMessage) {
        ReplyMessage replyMessage = new ReplyMessage();
        replyMessage.setMessageId(aoMessage.getId());
        replyMessage.setVersion(1);
        SocketManager.getInstance().sendMessage("replyevent", replyMessage.toJson());
    }
}
