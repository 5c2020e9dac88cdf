/*
 * Handles the "testmessageevent" socket push. The first argument is parsed into an AoMessage,
 * which goes into the chat message store only when its senderReply value is 1, stamped with the
 * local receive time. Every parsed message is logged whether or not it was stored.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketListener;

import org.json.JSONObject;

public class TestMessageEventListener extends SocketListener {


    @Override
    public String[] getEventNames() {
        return new String[]{
                "testmessageevent"
        };
    }

    @Override
    public void onEvent(String event, io.socket.client.Socket socketEvent, Object... objs) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket客户端测试问答消息相关事件====", event);
        // Only objs[0] is read, and the cast assumes it is a JSONObject.
        if (null != objs) {
            JSONObject object = (JSONObject) objs[0];
            AoMessage message = GsonCreator.getGson().fromJson(object.toString(), AoMessage.class);
            if (message==null){
                return;
            }
            // Messages with any other senderReply value are only logged.
            if (message.getSenderReply() == 1) {
                // The payload's createTime is overwritten with the device's current time before
                // the store receives the message.
                message.setCreateTime(System.currentTimeMillis());
                ChatMessageManager.getInstance().getMessageStore().receiveMessage(message);
            }

            Logger.debugObjects("SocketServerEvent", "收到客户端测试问答消息", "\n", message.toJson());
        }

    }
}
