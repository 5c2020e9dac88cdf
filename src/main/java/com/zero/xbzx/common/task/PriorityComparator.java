/*
 * Ranks queued Runnables so that PriorityFutureTasks with larger priority values come first; nulls
 * and other Runnables compare equal.
 */
package com.zero.xbzx.common.task;

import java.util.Comparator;

/**
 * 优先级比较器
 */
class PriorityComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return comparePriority((Runnable) o1, (Runnable) o2);
    }

    public int comparePriority(Runnable o1, Runnable o2) {
        if (o1 == null || o2 == null) return 0;
        if (o1 instanceof PriorityFutureTask && o2 instanceof PriorityFutureTask) {
            PriorityFutureTask o1Task = (PriorityFutureTask) o1;
            PriorityFutureTask o2Task = (PriorityFutureTask) o2;
            // Reversed subtraction: o1 priority 7 and o2 priority 3 give -4, so o1 sorts ahead.
            return o2Task.getPriority() - o1Task.getPriority();
        }
        return 0;
    }
}
