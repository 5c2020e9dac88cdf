/*
 * Handles "invitebackevent", whose JSONObject carries an Invitation serialized as a string under
 * "content". The parsed invitation is posted on the EventBus as "teacher_check_money". Its AoGroup
 * supplies the title, extras and tag of a type-2 notification, shown when the app is in the
 * background or the group id differs from ChatMessageManager's user id.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.Invitation;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import org.json.JSONObject;

/**
 * 老师重新报价事件处理器
 */

public class InviteBackEventHandler extends SocketListener {
    @Override
    public String[] getEventNames() {
        return new String[]{
                "invitebackevent",
        };
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketInviteEventHandler", "收到服务端socket事件====", name);
        Invitation invitation = null;
        if (args != null) {
            JSONObject object = (JSONObject) args[0];
            // Only the string held in "content" is parsed, so any other fields of the outer object
            // are ignored.
            invitation = GsonCreator.getGson().fromJson(object.optString("content"), Invitation.class);

        }
        // A null args or parse result returns before both the event post and the notification.
        if (invitation == null) {
            return;
        }
        switch (name) {
            case "invitebackevent":
                Logger.debugObjects("SocketInviteEventHandler", "收到学生端邀请事件==\n", Logger.formatJson(invitation.toJson()));
                EventBus.getInstance().post(new Event("teacher_check_money", invitation));
                break;
        }
        // The group comes from inside the invitation, so the notification uses what the server
        // sent rather than the local group cache.
        AoGroup aoGroup = invitation.getAoGroup();
        if (AppForegroundUtil.isAppInBackground() || !TextUtils.equals(aoGroup.getGroupId(), ChatMessageManager.getInstance().getUserId())) {
        NotificationMessage message = new NotificationMessage(2);
        message.setTitle(aoGroup.getGroupName());
        message.setContent("收到老师报价了！");
        Bundle bundle = new Bundle();
        // The group rides in the notification's Bundle under "groupInfo" as a Serializable, the
        // same key MessageEventHandler uses.
        bundle.putSerializable("groupInfo", aoGroup);
        message.setBundle(bundle);
        // The tag is the group id, matching the tag MessageEventHandler sets on its chat
        // notifications.
        message.setTag(aoGroup.getGroupId());
        UINotification.show(message);
        }
    }
}
