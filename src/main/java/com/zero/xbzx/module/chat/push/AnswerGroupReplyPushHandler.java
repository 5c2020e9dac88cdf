/*
 * Handles pushes of type "3" on the shared push-message topic. It logs the envelope and, when a
 * payload is present, logs it as formatted JSON and parses it into an AoAnswerGroup.
 */
package com.zero.xbzx.module.chat.push;

import com.zero.xbzx.api.chat.model.entities.AoAnswerGroup;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.GsonCreator;
import com.zero.xbzx.common.push.core.PushHandler;
import com.zero.xbzx.common.push.core.model.PushEnvelope;

public class AnswerGroupReplyPushHandler extends PushHandler {
    /**
     * Filled by the constructor; getTopics returns this one array rather than building a new one
     * per call.
     */
    private String[] topics;

    public AnswerGroupReplyPushHandler() {
        topics = new String[]{"com.zerone.xbzx.push_message"};
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public boolean accepts(String type) {
        return "3".equals(type);
    }

    @Override
    public void onPush(String action, String topic, PushEnvelope envelope) {
        Logger.debugObjects("PushHandler", action, "\n", topic, envelope.toString());

        // Without a payload only the first log line runs.
        if (envelope.getPayload() == null)
            return;
        String json = envelope.getPayload().toString();
        Logger.debugObjects("PushHandler", "new message===\n", Logger.formatJson(json));

        AoAnswerGroup aoAnswerGroup = GsonCreator.getGson().fromJson(json, AoAnswerGroup.class);
    }
}
