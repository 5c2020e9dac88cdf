/*
 * Five priority levels from 1 to 9; TaskManager runs larger values first.
 */
package com.zero.xbzx.common.task;

public enum TaskPriority {
    MIN(1),
    LOW(3),
    DEFAULT(5),
    HIGH(7),
    MAX(9);
    private int priority;

    TaskPriority(int priority) {
        this.priority = priority;
    }

    public int getValue() {
        return priority;
    }
}
