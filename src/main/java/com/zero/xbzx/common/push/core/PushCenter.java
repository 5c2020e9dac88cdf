package com.zero.xbzx.common.push.core;

import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.push.core.model.PushEnvelope;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes received pushes to the registered handlers, on the caller's thread.
 */
public class PushCenter {
    public static final String ACTION_RECEIVED = "com.zerone.xbzx.push.notification_received";

    private static final PushCenter instance = new PushCenter();
    private final List<PushHandler> handlers = new CopyOnWriteArrayList<>();

    private PushCenter() {
    }

    public static PushCenter getInstance() {
        return instance;
    }

    /**
     * Registering the same handler twice has no further effect.
     */
    public void register(PushHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Hands a just-received push to every handler that listens on the topic and accepts the type.
     * A handler that throws is logged and does not stop the others.
     */
    public void dispatch(String topic, String type, PushEnvelope<?> envelope) {
        for (PushHandler handler : handlers) {
            if (!listensTo(handler, topic) || !handler.accepts(type)) {
                continue;
            }
            try {
                handler.onPush(ACTION_RECEIVED, topic, envelope);
            } catch (RuntimeException e) {
                Logger.debugObjects("PushCenter", "push handler failed", e.toString());
            }
        }
    }

    private static boolean listensTo(PushHandler handler, String topic) {
        String[] topics = handler.getTopics();
        if (topics == null) return false;
        for (String t : topics) {
            if (t != null && t.equals(topic)) return true;
        }
        return false;
    }
}
