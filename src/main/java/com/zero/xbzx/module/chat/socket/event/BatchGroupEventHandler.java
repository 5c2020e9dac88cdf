/*
 * Handles "batchgroupevent" and "batchanswerevent" in the same way. The first argument, a
 * JSONArray, is parsed into a list of AoGroup and handed in one call to the group cache's
 * onGroupsLoaded with true. No acknowledgement is sent to the server and no notification is shown.
 */
package com.zero.xbzx.module.chat.socket.event;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.socket.SocketListener;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * 批量获取分组
 */

public class BatchGroupEventHandler extends SocketListener {

    @Override
    public String[] getEventNames() {
        return new String[]{
                "batchgroupevent",
                "batchanswerevent"
        };
    }

    @Override
    public void onEvent(String name, io.socket.client.Socket socketEvent, Object... args) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Logger.debugObjects("SocketServerEvent", "收到服务端socket分组状态同步消息相关事件====", name);
        if (args == null) {
            return;
        }

        JSONArray jsonArray = (JSONArray) args[0];
        Logger.debugObjects("SocketServerEvent", "group batch  data==\n",
                Logger.formatJson(jsonArray.toString()));

        // The anonymous TypeToken subclass keeps the generic List<AoGroup> type that erasure would
        // drop, so Gson builds AoGroup elements.
        Type type = new TypeToken<List<AoGroup>>() {
        }.getType();
        List<AoGroup> list = GsonCreator.getGson().fromJson(jsonArray.toString(), type);
        // A null or empty list returns early, so onGroupsLoaded never receives an empty batch.
        if (null == list || list.isEmpty()) return;
        ChatMessageManager.getInstance().getGroupCache().onGroupsLoaded(list, true);
    }
}
