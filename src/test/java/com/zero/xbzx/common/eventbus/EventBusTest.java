/*
 * Checks that the event bus hands a posted event only to subscribers whose tag matches it, highest
 * priority first, on the thread its thread mode names. Each subscriber records what it got and the
 * thread it ran on into the shared lists. One latch counting three deliveries spans both phases.
 * The first phase posts a MainThread event from a worker and drains the main looper. The second
 * unregisters one subscriber and posts a BackgroundThread event.
 */
package com.zero.xbzx.common.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Entries read tag + priority + ":" + first event argument, such as "eb-test5:m";
     * copy-on-write lists because background delivery adds from another thread.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();

    private EventSubscriber subscriber(String tag, int priority, CountDownLatch latch) {
        return new EventSubscriber() {
            public int getPriority() {
                return priority;
            }

            public String getTag() {
                return tag;
            }

            public void onEvent(Event event) {
                got.add(tag + priority + ":" + event.getArgs()[0]);
                threads.add(Thread.currentThread());
                latch.countDown();
            }
        };
    }

    @Test
    public void deliversToItsSubscribersOnTheNamedThread() throws Exception {
        EventBus bus = EventBus.getInstance();
        Thread main = Thread.currentThread();
        // Three is two main-thread deliveries plus one background delivery; the "eb-other"
        // subscriber must never count it down.
        CountDownLatch latch = new CountDownLatch(3);
        EventSubscriber low = subscriber("eb-test", 1, latch);
        bus.register(low);
        bus.register(subscriber("eb-test", 5, latch));
        bus.register(subscriber("eb-other", 0, latch));

        // MainThread posted from a worker: delivered later on the main looper, higher priority first
        Thread worker = new Thread(() -> bus.post(new Event("eb-test", "m")));
        worker.start();
        worker.join();
        // Empty after the worker has finished, so the post was queued for the main looper and not
        // run on the worker.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("eb-test5:m", "eb-test1:m"), got);
        assertEquals(main, threads.get(0));
        assertEquals(main, threads.get(1));

        // BackgroundThread posted from the main thread: delivered off it; an unregistered subscriber gets nothing
        bus.unregister(low);
        Event bg = new Event("eb-test", "b");
        bg.setThreadMode(ThreadMode.BackgroundThread);
        bus.post(bg);
        // The first two counts came from the main-thread phase, so the latch reaches zero only
        // once the background delivery has run.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("eb-test5:b", got.get(2));
        assertNotEquals(main, threads.get(2));
        // Gives a late delivery to the unregistered priority-1 subscriber time to show up, so a
        // size of 3 proves it got none.
        Thread.sleep(100);
        assertEquals(3, got.size());
    }
}
