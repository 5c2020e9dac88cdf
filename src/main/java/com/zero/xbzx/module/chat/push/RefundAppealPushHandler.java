/*
 * Handles type "6" pushes by parsing the payload as an AoStudentAppeal. It marks the record new,
 * saves it with insertOrReplace, then posts it as an "ask_refund_about" event on the app EventBus.
 */
package com.zero.xbzx.module.chat.push;

import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;

/**
 * 退款相关推送消息
 */
public class RefundAppealPushHandler extends PushHandler {
    @Override
    public String[] getTopics() {
        return new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        return "6".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        if (envelope.getPayload() == null)
            return;
        String json = envelope.getPayload().toString();

        Logger.debugObjects("PushHandler", "收到退款相关消息==\n", Logger.formatJson(json));

        AoStudentAppeal auth = GsonCreator.getGson().fromJson(json, AoStudentAppeal.class);
        // Unlike the handlers that store only on the received action, this one saves regardless of
        // the action, so every delivery writes the row.
        auth.setIsNewMessage(true);
        GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao()
                .insertOrReplace(auth);
        // Posting comes after the save, so listeners run once the row is already written.
        EventBus.getInstance().post(new Event("ask_refund_about",auth));
    }
}
