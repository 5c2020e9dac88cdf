/*
 * Handles the "answerevent" socket event by turning its first argument, a JSONObject, into an
 * AoGroup. The group is passed to GroupEvaluationHelper, merged into ChatMessageManager's group
 * cache, posted on the EventBus as "teacher_answer_event", and acknowledged to the server with
 * "answerreplyevent" and its answer id. A type-1 notification then follows if the app is in the
 * background or the group id differs from ChatMessageManager's user id.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import org.json.JSONObject;

public class AnswerEventHandler extends SocketListener {


    @Override
    public String[] getEventNames() {
        // This is the only name listed, and it is the only case that onEvent's switch handles.
        return new String[]{"answerevent"};
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket事件====", name);
        // This stays null when args is null, so the check below ends the call before any cache
        // update, reply or notification.
        AoGroup aoGroup = null;
        if (args != null) {
            JSONObject object = (JSONObject) args[0];
            // The object goes through its JSON text so that Gson can map the org.json fields onto
            // AoGroup.
            aoGroup = GsonCreator.getGson().fromJson(object.toString(), AoGroup.class);
        }
        if (aoGroup == null) {
            return;
        }

        switch (name) {
            case "answerevent":
                Logger.debugObjects("SocketServerEvent", "收到抢单回应消息==\n", Logger.formatJson(aoGroup.toJson()));
                GroupEvaluationHelper.getInstance().notifyEvaluation(aoGroup);
                ChatMessageManager.getInstance().getGroupCache().updateGroup(aoGroup, true);

                EventBus.getInstance().post(new Event("teacher_answer_event", aoGroup));
                // The acknowledgement is keyed by answer id and is sent for every parsed group,
                // whether or not a notification follows.
                SocketManager.getInstance().sendGroupMessage("answerreplyevent", aoGroup.getAnswerId());
                break;
        }

        // 应用在后台或不在当前分组时弹出通知
        if (AppForegroundUtil.isAppInBackground() || !TextUtils.equals(aoGroup.getGroupId(), ChatMessageManager.getInstance().getUserId())) {
            NotificationMessage message = new NotificationMessage(1);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您的问题有新进展，请查看！");
            UINotification.show(message);
        }
    }
}
