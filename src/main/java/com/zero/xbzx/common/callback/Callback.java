/*
 * Listener with one hook that CallbackRegistry calls from notifyCallbacks.
 */
package com.zero.xbzx.common.callback;

public interface Callback {

    void onNotify();
}
