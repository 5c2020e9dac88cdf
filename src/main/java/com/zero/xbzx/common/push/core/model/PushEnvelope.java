package com.zero.xbzx.common.push.core.model;

import com.zero.xbzx.common.push.core.message.PushPayload;

/**
 * Wraps a received payload on its way from a push platform to the PushHandlers.
 */
public class PushEnvelope<T extends PushPayload> {
    private final T payload;

    public PushEnvelope(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "PushEnvelope{payload=" + payload + '}';
    }
}
