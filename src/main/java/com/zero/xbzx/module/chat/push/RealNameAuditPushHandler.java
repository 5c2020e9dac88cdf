/*
 * Handles pushes of type "9" on the shared push-message topic. It logs the envelope and, when a
 * payload is present, logs the formatted JSON and parses it into an AoAuthentication.
 */
package com.zero.xbzx.module.chat.push;

import com.zero.xbzx.api.user.model.AoAuthentication;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;

public class RealNameAuditPushHandler extends PushHandler {
    @Override
    public String[] getTopics() {
        return new String[] {"com.zerone.xbzx.push_message"};
    }

    @Override
    public boolean accepts(String type) {
        // The literal comes first, so a null type returns false.
        return "9".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        // Without a payload nothing is parsed.
        if (envelope.getPayload()==null)
            return;
        String json = envelope.getPayload().toString();

        Logger.debugObjects("PushHandler", "收到实名认证审核通知消息==\n", Logger.formatJson(json));

        AoAuthentication auth = GsonCreator.getGson().fromJson(json, AoAuthentication.class);

    }
}
