/*
 * Routes chat message pushes of type "1" according to the foreground screen and the push action. A
 * received notification is forwarded as a "receive_chat_message" event on the app EventBus. A
 * tapped notification opens IMMessageActivity for the message's group, unless that screen is
 * already on top, in which case nothing further happens.
 */
package com.zero.xbzx.module.chat.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.module.chat.page.presenter.IMMessageActivity;

/**
 * 聊天消息推送处理类
 */

public class ChatMessagePushHandler extends PushHandler {
    private String[] topics;

    public ChatMessagePushHandler() {
        topics = new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public boolean accepts(String type) {
        return "1".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        if (envelope.getPayload() == null)
            return;
        String json = envelope.getPayload().toString();

        Logger.debugObjects("PushHandler", "聊天消息推送===\n", Logger.formatJson(json));

        AoMessage message = GsonCreator.getGson().fromJson(json, AoMessage.class);

        // The screen on top decides the branch; null means no tracked activity, which falls into
        // the else branch.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof IMMessageActivity) {
            //聊天界面才会收到
            //直接接受消息
            if ("com.zerone.xbzx.push.notification_received".equals(action)) {
                NotificationManager systemService = (NotificationManager) AppInstance.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                EventBus.getInstance().post(new Event("receive_chat_message", message));
            }
        }else {
            if ("com.zerone.xbzx.push.notification_received".equals(action)) {
                // Outside the chat screen a received notification is still posted as the same
                // event.
                EventBus.getInstance().post(new Event("receive_chat_message", message));
            } else {
                //通知栏点击跳转
                Intent intent = new Intent(activity == null ? AppInstance.getInstance().getContext() : activity, IMMessageActivity.class);
                // The launch intent carries an AoGroup holding just the message's group id under
                // "groupInfo"; with no activity on the stack, the application context starts it
                // with FLAG_ACTIVITY_NEW_TASK, as Android requires outside an Activity.
                AoGroup aoGroup = new AoGroup();
                aoGroup.setGroupId(message.getGroupId());
                intent.putExtra("groupInfo", aoGroup);
                if (activity == null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppInstance.getInstance().getContext().startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }
            }
        }

    }


}
