/*
 * Handles pushes of type "8" on the shared push-message topic. It logs the envelope and, when a
 * payload is present, logs the formatted JSON and parses it into a TestMessage.
 */
package com.zero.xbzx.module.chat.push;

import com.zero.xbzx.api.user.model.TestMessage;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;

/**
 * 测试问答相关反馈
 */
public class TestMessagePushHandler extends PushHandler {
    @Override
    public String[] getTopics() {
        return new String[] {"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        // The literal comes first, so a null type returns false.
        return "8".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        // A missing payload ends handling after the first log.
        if (envelope.getPayload()==null)
            return;
        String json = envelope.getPayload().toString();

        Logger.debugObjects("PushHandler", "收到测试问答消息==\n", Logger.formatJson(json));

        TestMessage aoMessage = GsonCreator.getGson().fromJson(json, TestMessage.class);
    }
}
