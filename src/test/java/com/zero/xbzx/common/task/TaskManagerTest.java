/*
 * Checks TaskManager's priority queue and its result reporting. The first test fills every pool
 * thread of a named manager with blocking tasks and queues LOW, MAX and DEFAULT tasks behind them.
 * It then releases the blockers so they free up 200 ms apart and each takes the queue head, so MAX
 * must run first. Results reach ResultListener on the main looper, so the test idles the looper
 * after a short sleep. The second test checks that an exception from compute reaches onError as
 * the cause of the error it gets.
 */
package com.zero.xbzx.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void queuedTasksRunByPriorityAndReportOnTheMainThread() throws Exception {
        TaskManager manager = TaskManager.getOrCreate("priority-test");
        // busy reaches zero only if this many blockers run at once, so this count must match the
        // pool's threads for the later tasks to wait in the queue.
        int threads = Math.max(3, Runtime.getRuntime().availableProcessors() - 1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch busy = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            // Blocker i sleeps i × 200 ms after release; with three threads they free up at 0, 200
            // and 400 ms, one at a time.
            long freedAfter = i * 200L;
            manager.execute(new PriorityTask<Void>() {
                protected Void compute() throws Exception {
                    busy.countDown();
                    release.await();
                    Thread.sleep(freedAfter);
                    return null;
                }
            });
        }
        // Every pool thread is now blocked, so the three tasks below can only queue.
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        List<String> order = Collections.synchronizedList(new ArrayList<>());
        List<String> results = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        for (TaskPriority priority : new TaskPriority[]{TaskPriority.LOW, TaskPriority.MAX, TaskPriority.DEFAULT}) {
            manager.execute(new PriorityTask<String>(new ResultListener<String>() {
                public void onResult(String result) {
                    // The listener must be called on the main looper.
                    assertEquals(Looper.getMainLooper(), Looper.myLooper());
                    results.add(result);
                }

                public void onError(Throwable err) {
                    results.add("error");
                }
            }, priority) {
                protected String compute() {
                    order.add(priority.name());
                    done.countDown();
                    return priority.name();
                }
            });
        }
        // Frees the blockers; the first thread to finish takes the queued task with the highest
        // priority.
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // the pool threads, freed 200 ms apart, each take the queue head: highest priority first
        assertEquals("MAX", order.get(0));
        // Gives the pool threads time to post their results before the main looper is drained.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertTrue(results.containsAll(List.of("LOW", "MAX", "DEFAULT")));
    }

    @Test
    public void aFailingTaskReportsItsError() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        PriorityTask<String> task = new PriorityTask<String>(new ResultListener<String>() {
            public void onResult(String result) {
            }

            public void onError(Throwable err) {
                errors.add(err);
            }
        }, TaskPriority.HIGH) {
            protected String compute() throws Exception {
                throw new IllegalStateException("boom");
            }
        };
        TaskManager.getDefault().execute(task);
        try {
            // Waits for the task to finish. get throws because compute failed; that exception is
            // ignored, and the check is on onError instead.
            task.getFuture().get(5, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        // The error passed to onError wraps the exception compute threw.
        assertTrue(errors.get(0).getCause() instanceof IllegalStateException);
    }
}
