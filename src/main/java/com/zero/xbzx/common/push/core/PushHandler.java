package com.zero.xbzx.common.push.core;

import com.zero.xbzx.common.push.core.model.PushEnvelope;

/**
 * Receives the pushes of the given topics whose type it accepts. Register with PushCenter.
 */
public abstract class PushHandler {

    public abstract String[] getTopics();

    public abstract boolean accepts(String type);

    /**
     * @param action what happened to the push, e.g. PushCenter.ACTION_RECEIVED when it arrived
     */
    public abstract void onPush(String action, String topic, PushEnvelope envelope);
}
