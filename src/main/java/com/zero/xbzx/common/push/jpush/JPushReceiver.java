/*
 * Broadcast receiver for JPush intents. Custom messages go through handlePushBundle, which parses
 * the EXTRA JSON, may reconnect the chat socket, then stores and dispatches a JPushData through
 * PushMessageStore. Connection broadcasts trigger a socket check when the network is up, while
 * other actions and intents without extras are ignored.
 */
package com.zero.xbzx.common.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.push.store.PushMessageStore;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.socket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String logTag = "PushMessage_" + (AppConfig.isStudentApp() ? "Teacher" : "Student");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        String action = intent.getAction();
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            final String tag = "handle notify receive push====";
            Logger.debug(logTag, tag);
            handlePushBundle(bundle);
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            final String tag = "network connection changed ====";
            if (NetworkUtil.isNetworkConnected()) {
                // The broadcast's own connection flag is not read; the current state from
                // NetworkUtil decides whether the socket is checked.
                SocketManager.getInstance().checkConnection(true);
            }
            Logger.debug(logTag, tag);
        }

    }

    private void handlePushBundle(Bundle bundle) {
        try {
            String extraStr = bundle.getString("cn.jpush.android.EXTRA");

            // With no EXTRA string there is nothing to parse, so no reconnect happens either.
            if (TextUtils.isEmpty(extraStr)) return;

            Logger.debugJson(logTag, extraStr);
            JSONObject extras = new JSONObject(extraStr);
            JPushData pushMessage = new JPushData();
            String type = extras.optString("type");

            // Any type but "999", a missing type included, reconnects the socket when online, and
            // this runs before newsid is looked at.
            if (!"999".equals(type)) {
                if (NetworkUtil.isNetworkConnected()) {
                    SocketManager.getInstance().reconnect();
                }
            }
            String newsid = extras.optString("newsid");
            // newsid may be empty here. saveIfAbsent then returns true, so the message is neither
            // stored nor dispatched.
            pushMessage.setNewsId(newsid);//通知的唯一标识

            String messageBodyStr = extras.optString("messageBody");

            if (!TextUtils.isEmpty(messageBodyStr)) {
                JSONObject messageBody = new JSONObject(messageBodyStr);
                pushMessage.setMessageBody(messageBody);
            }
            PushEnvelope<JPushData> pushEnvelope = new PushEnvelope<>(pushMessage);

            //查询数据库，若没有，则触发事件调度
            if (!PushMessageStore.saveIfAbsent(newsid, pushMessage)) {
                // Reached only when saveIfAbsent has just inserted this newsid. For example, the
                // first delivery of newsid "42" is dispatched, and a second delivery of "42" finds
                // the row and skips this.
                PushMessageStore.dispatch("com.zerone.xbzx.push_message", type, pushEnvelope);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. The message is dropped after logging, and a reconnect
            // already started above stays in effect.
            Logger.debugObjects(logTag, "处理通知类消息失败===", e.getMessage());
        }
    }
}
