/*
 * Handles "groupevent", "inviteevent" and "robevent", each carrying one AoGroup in a JSONObject. A
 * group event goes to GroupEvaluationHelper and the group cache. Invite and rob events change the
 * cache only in the student app, where a status-0 group is marked as a teacher invitation that
 * lapses three minutes after its creation time. Every parsed group is then acknowledged and may
 * raise a type-1 notification.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GroupEventHandler extends SocketListener {


    @Override
    public String[] getEventNames() {
        return new String[]{
                "groupevent",
                "inviteevent",
                "robevent",
        };
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket事件====", name);
        AoGroup aoGroup = null;
        if (args != null) {
            JSONObject object = (JSONObject) args[0];
            aoGroup = GsonCreator.getGson().fromJson(object.toString(), AoGroup.class);
        }
        // A null args or parse result returns here, so neither the reply nor the notification
        // below is sent.
        if (aoGroup == null) {
            return;
        }
        switch (name) {
            case "groupevent":
                GroupEvaluationHelper.getInstance().notifyEvaluation(aoGroup);
                ChatMessageManager.getInstance().getGroupCache().updateGroup(aoGroup, true);
                Logger.debugObjects("SocketServerEvent", "收到聊天分组状态改变事件==\n", Logger.formatJson(aoGroup.toJson()));
                break;
            case "inviteevent":
                // Outside the student app the invite is only logged, yet it is still acknowledged
                // and may still raise a notification below.
                if (AppConfig.isStudentApp()) {
                    if (aoGroup.getStatus() == 0) {
                        aoGroup.setTeacherInvitedCache(true);
                        // The expiry is createTime plus 180000 ms. For example, a createTime of
                        // 1000000 gives 1180000, so a group created more than three minutes ago
                        // fails the check below.
                        aoGroup.setCacheExpireTime(aoGroup.getCreateTime() + TimeUnit.MINUTES.toMillis(3));
                        // A lapsed invitation never reaches the cache but is still acknowledged
                        // below.
                        if (aoGroup.getCacheExpireTime() > System.currentTimeMillis()) {
                            ChatMessageManager.getInstance().getGroupCache().updateGroup(aoGroup, true);
                        }
                    } else {
                        // For any other status the invitation flag and expiry are cleared, and the
                        // group is written to the cache without the expiry check used in the
                        // status-0 branch.
                        aoGroup.setTeacherInvitedCache(false);
                        aoGroup.setCacheExpireTime(0);
                        ChatMessageManager.getInstance().getGroupCache().updateGroup(aoGroup, true);
                    }
                }
                Logger.debugObjects("SocketServerEvent", "老师收到竞价推题==\n", Logger.formatJson(aoGroup.toJson()));
                break;
            case "robevent":
                // Unlike inviteevent, a rob event with a non-zero status leaves the cache
                // untouched.
                if (AppConfig.isStudentApp() && aoGroup.getStatus() == 0) {
                    aoGroup.setTeacherInvitedCache(true);
                    aoGroup.setCacheExpireTime(aoGroup.getCreateTime() + TimeUnit.MINUTES.toMillis(3));
                    if (aoGroup.getCacheExpireTime() > System.currentTimeMillis()) {
                        ChatMessageManager.getInstance().getGroupCache().updateGroup(aoGroup, true);
                    }
                }

                Logger.debugObjects("SocketServerEvent", "老师收到抢答推题==\n", Logger.formatJson(aoGroup.toJson()));
                break;
        }


        // 向服务端发送回执
        if (AppConfig.isStudentApp()) {
            // The student app acknowledges by answer id on "answerreplyevent"; otherwise the
            // acknowledgement uses the group id on "groupreplyevent".
            SocketManager.getInstance().sendGroupMessage("answerreplyevent", aoGroup.getAnswerId());
        } else {
            SocketManager.getInstance().sendGroupMessage("groupreplyevent", aoGroup.getGroupId());
        }
        // This is the same condition as in AnswerEventHandler: the app is in the background, or
        // the group id differs from ChatMessageManager's user id.
        if (AppForegroundUtil.isAppInBackground() || !TextUtils.equals(aoGroup.getGroupId(), ChatMessageManager.getInstance().getUserId())) {
            NotificationMessage message = new NotificationMessage(1);
            message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
            message.setContent("您的问题有新进展，请查看！");
            UINotification.show(message);
        }
    }
}
