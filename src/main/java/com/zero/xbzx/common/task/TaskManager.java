/*
 * Keeps named, reusable thread pools that run PriorityTasks with the highest priority first.
 * getOrCreate returns the cached manager for a name unless its executor was shut down, in which
 * case a new manager replaces it. Each pool has a fixed number of threads and a
 * PriorityBlockingQueue ordered by PriorityComparator, so waiting tasks are taken by priority
 * rather than by arrival order. Threads are named after their pool.
 */
package com.zero.xbzx.common.task;

import android.support.annotation.NonNull;

import com.zero.xbzx.common.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务管理器
 */
public final class TaskManager {
    private static final int poolSize;
    private static final long timeout;
    private static final int queueCapacity;
    private static final int keepAliveSeconds;
    private static final Map<String, TaskManager> instances = new HashMap<>(3);


    static {
        // One fewer than the processor count, but at least 3: 8 cores give 7 threads, and 2 cores
        // give 3.
        int cores = Runtime.getRuntime().availableProcessors() - 1;
        poolSize = cores < 3 ? 3 : cores;
        timeout = 500;
        // This is only the initial capacity; a PriorityBlockingQueue is unbounded, so the pool
        // never grows past its core size and never rejects a task because the queue is full.
        queueCapacity = 10;
        keepAliveSeconds = 1;
    }

    private ExecutorService executor;
    private String name;

    public static TaskManager getDefault() {
        return getOrCreate("default");
    }

    public static TaskManager getOrCreate(String name) {
        TaskManager manager = instances.get(name);
        if (manager != null && !manager.executor.isShutdown())
            return manager;
        manager = new TaskManager(name);
        instances.put(name, manager);
        Logger.verbose("TaskManager", "task manager size:" + instances.size());
        return manager;
    }

    private TaskManager(String poolName) {
        this.name = poolName;
        createExecutor(poolSize);
    }

    private void createExecutor(int poolSize) {
        BlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(queueCapacity, new PriorityComparator());
        executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveSeconds, TimeUnit.SECONDS, queue, new NamedThreadFactory(name));
    }

    public void execute(@NonNull PriorityTask task) {
        // Tasks submitted after shutdown are dropped without any error.
        if (!executor.isShutdown())
            executor.execute(task.getFuture());
    }


    @Override
    protected void finalize() throws Throwable {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            instances.remove(name);
        }
        super.finalize();
    }


    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(String poolName) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolName +
                    "-task-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered per pool from 1, e.g. pool-default-task-1; a stack size of 0
            // lets the VM choose.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to non-daemon and normal.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
