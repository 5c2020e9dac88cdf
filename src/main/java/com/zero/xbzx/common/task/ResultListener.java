/*
 * Receives a task's result or its failure, delivered on the main thread.
 */
package com.zero.xbzx.common.task;

/**
 * 结果监听器
 */
public interface ResultListener<V> {
    void onResult(V result);

    void onError(Throwable err);
}
