/*
 * Base for background work: subclasses implement compute(), which the constructor wraps in a
 * PriorityFutureTask carrying the listener and priority.
 */
package com.zero.xbzx.common.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PriorityTask<V> {
    private TaskState state = TaskState.PENDING;
    private PriorityFutureTask<V> future;
    private V result;

    public PriorityTask(ResultListener<V> listener, TaskPriority priority) {
        future = new PriorityFutureTask<>(new Callable<V>() {
            public V call() throws Exception {
                try {
                    // State moves from PENDING to RUNNING to FINISHED; the finally block sets
                    // FINISHED even when compute() throws.
                    state = TaskState.RUNNING;
                    result = PriorityTask.this.compute();
                } finally {
                    state = TaskState.FINISHED;
                }
                return result;
            }
        });
        future.setListener(listener);
        future.setPriority(priority.getValue());
    }

    public PriorityTask() {
        this(null, TaskPriority.DEFAULT);
    }

    /**
     * TaskManager submits this future; it is built once, so a task object runs at most once.
     */
    protected final FutureTask<V> getFuture() {
        return future;
    }

    protected abstract V compute() throws Exception;
}
