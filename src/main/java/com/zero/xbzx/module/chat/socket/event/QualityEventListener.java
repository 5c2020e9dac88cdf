/*
 * Handles the "qualityevent" socket push that carries a quality-check question as an AoGroup
 * parsed from the first argument's JSON. Groups whose quality value is non-zero are ignored.
 * Groups that pass are flagged as quality tests and given a cache expiry three minutes after their
 * creation time. They are put into the group cache only while that expiry is still in the future.
 * Logging and the notification check happen whether or not the group was cached.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.util.AppForegroundUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketListener;
import com.zero.xbzx.ui.notification.NotificationMessage;
import com.zero.xbzx.ui.notification.UINotification;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QualityEventListener extends SocketListener {




    /**
     * The only event name registered by this listener.
     */
    @Override
    public String[] getEventNames() {
        return new String[]{
                "qualityevent"
        };
    }

    @Override
    public void onEvent(String event, io.socket.client.Socket socketEvent, Object... objs) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端质检题目推送事件====", event);
        AoGroup group = null;
        // Only objs[0] is read, and the cast assumes it is a JSONObject.
        if (null != objs) {
            JSONObject object = (JSONObject) objs[0];
            group = GsonCreator.getGson().fromJson(object.toString(), AoGroup.class);
        }

        if (group == null) {
            return;
        }


        if ("qualityevent".equals(event)) {
            // Only groups whose quality value is 0 are handled; any other value returns before
            // caching or notifying.
            if (group.getQuality() != 0) {
                return;
            }
            group.setIsQualityTest(true);
            // a quality-check question is only cached for three minutes after its creation
            group.setCacheExpireTime(group.getCreateTime() + TimeUnit.MINUTES.toMillis(3));
            // Example: a createTime of 1,000,000 ms gives an expiry of 1,180,000. If the clock
            // reads 1,200,000, the group is skipped here but is still logged and may still raise a
            // notification.
            if (group.getCacheExpireTime() > System.currentTimeMillis()) {
                ChatMessageManager.getInstance().getGroupCache().updateGroup(group, true);
            }

            Logger.debugObjects("SocketServerEvent", "老师收到质检推题==\n", Logger.formatJson(group.toJson()));

            // Notifies when the app is in the background, or when the group id does not equal the
            // user id held by ChatMessageManager.
            if (AppForegroundUtil.isAppInBackground() || !TextUtils.equals(group.getGroupId(),ChatMessageManager.getInstance().getUserId())) {
                NotificationMessage message = new NotificationMessage(1);
                message.setTitle(AppInstance.getInstance().getContext().getString(R.string.app_name));
                message.setContent("收到一个质检题，请查看！");

                UINotification.show(message);
            }
        }
    }
}
