package com.zero.xbzx.common.db;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * One background thread for database work, so queries and writes run in submission order.
 */
public class ThreadSchedulers {
    private static final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "db-thread");
        thread.setDaemon(true);
        return thread;
    }));

    public static Scheduler getScheduler() {
        return scheduler;
    }
}
