package com.zero.xbzx.common.mvp.databind;

/**
 * The data half of a screen: loads data and hands it to the screen's view delegate.
 */
public interface DataBinder {

    /**
     * Frees what the binder holds (requests, listeners). Does nothing unless overridden.
     */
    default void release() {
    }
}
