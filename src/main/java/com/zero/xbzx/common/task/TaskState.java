package com.zero.xbzx.common.task;

/**
 * 任务状态
 */
public enum TaskState {
    /**
     * 等待执行
     */
    PENDING,
    /**
     * 正在执行
     */
    RUNNING,
    /**
     * 执行完成
     */
    FINISHED
}
