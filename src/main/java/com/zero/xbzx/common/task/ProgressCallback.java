/*
 * ResultListener that also receives integer progress updates from a task.
 */
package com.zero.xbzx.common.task;

/**
 * 带有进度的回调函数
 */
public interface ProgressCallback<V> extends ResultListener<V> {
    void onProgress(int progress);
}
