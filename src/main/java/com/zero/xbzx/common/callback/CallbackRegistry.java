/*
 * Process-wide registry, built lazily by the holder class on the first getInstance call. It keeps
 * callbacks in registration order and calls each one on notifyCallbacks; register ignores null and
 * any callback already present by equals, and both methods lock the same list.
 */
package com.zero.xbzx.common.callback;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {

    private final List<Callback> callbacks = new ArrayList<Callback>(20);

    public void register(final Callback callback) {

        if (callback == null) {

            return;
        }

        synchronized (callbacks) {

            if (!callbacks.contains(callback)) {

                callbacks.add(callback);
            }
        }
    }

    public void notifyCallbacks() {

        synchronized (callbacks) {

            // If an onNotify registers a new callback on this thread, the list changes mid-loop
            // and the iterator throws ConcurrentModificationException.
            for (final Callback callback : callbacks) {

                callback.onNotify();
            }
        }
    }

    private CallbackRegistry() {
        super();
    }

    public static CallbackRegistry getInstance() {
        return CallbackRegistryHolder.instance;
    }

    private static final class CallbackRegistryHolder {
        private static CallbackRegistry instance = new CallbackRegistry();
    }

}
