/*
 * Delivers Event objects by tag to registered EventSubscriber instances in descending priority
 * order. register keeps the shared list sorted, post chooses a thread from the event's ThreadMode,
 * and dispatch walks a snapshot of the list under the same lock, stopping once the event reports
 * canceled. Sticky events skip the mode switch and start one new thread per matching subscriber. A
 * subscriber that throws is logged and does not stop the others; postDelayed defers post through
 * the AppInstance handler.
 */
package com.zero.xbzx.common.eventbus;

import android.os.Looper;

import com.zero.xbzx.AppInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventBus {

    private final List<EventSubscriber> subscribers = new ArrayList<>(16);
    /**
     * Sorts higher priorities first: left 1 and right 5 gives 5 - 1 = 4, so right comes before
     * left. Null entries compare as equal.
     */
    private Comparator<EventSubscriber> priorityComparator = new Comparator<EventSubscriber>() {
        @Override
        public int compare(EventSubscriber left, EventSubscriber right) {
            if (left == null || right == null) {
                return 0;
            }
            return right.getPriority() - left.getPriority();
        }
    };

    private EventBus() {
    }

    /**
     * 注册
     */
    public void register(EventSubscriber subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this.subscribers) {
            // Removing a duplicate before adding keeps each subscriber in the list once, and
            // re-registering moves it behind others of equal priority because Collections.sort is
            // stable.
            if (this.subscribers.contains(subscriber)) {
                this.subscribers.remove(subscriber);
            }
            this.subscribers.add(subscriber);
            Collections.sort(this.subscribers, priorityComparator);
        }
    }

    /**
     * 取消注册
     */
    public void unregister(EventSubscriber subscriber) {
        synchronized (this.subscribers) {
            this.subscribers.remove(subscriber);
        }
    }

    /**
     * 延迟post
     * @param delay 毫秒
     */
    public void postDelayed(final Event event,
                            long delay) {
        ThreadMode threadMode = event.getThreadMode();
        // Off the main thread, PostThread becomes BackgroundThread because post will later run on
        // the handler's thread: it then dispatches on a new thread if that handler runs on the
        // main looper, or in place otherwise.
        if(ThreadMode.PostThread.equals(threadMode) && Looper.myLooper() != Looper.getMainLooper()){
            event.setThreadMode(ThreadMode.BackgroundThread);
        }
        AppInstance.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delay);
    }

    /**
     * post
     */
    public void post(final Event event) {
        if (event == null) {
            return;
        }
        final String tag = event.getTag();
        if (tag == null || tag.length() == 0) {
            return;
        }
        // The lock only covers taking the snapshot and starting the threads; the subscribers
        // themselves may run after it is released.
        synchronized (this.subscribers) {
            if (event.isSticky()) {
                Object[] subscribers = this.subscribers.toArray();
                for (Object obj : subscribers) {
                    if (obj == null) {
                        continue;
                    }
                    final EventSubscriber subscriber = (EventSubscriber) obj;
                    if (!tag.equals(subscriber.getTag())) {
                        continue;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                subscriber.onEvent(event);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }).start();
                }
                return;
            }
        }
        ThreadMode mode = event.getThreadMode();
        switch (mode){
            case PostThread:
                dispatch(event);
                break;
            case MainThread:
                // On the main thread the event is dispatched in place; otherwise dispatch is
                // queued on the AppInstance handler and post returns before delivery.
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    dispatch(event);
                }else {
                    AppInstance.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(event);
                        }
                    });
                }
                break;
            case BackgroundThread:
                if(Looper.myLooper() == Looper.getMainLooper()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(event);
                        }
                    }).start();
                }else {
                    dispatch(event);
                }
                break;
            default:throw new IllegalStateException("Unknown EventMode!");
        }
    }

    private void dispatch(Event event) {
        synchronized (this.subscribers) {
            String tag = event.getTag();
            // Iterating a copy lets onEvent register or unregister subscribers on this same
            // thread, which re-enters the lock, without disturbing the loop; other threads block
            // until every subscriber has returned.
            Object[] subscribers = this.subscribers.toArray();
            for (Object obj : subscribers) {
                if (event.isCanceled()) {
                    return;
                }

                if (obj == null) {
                    continue;
                }
                EventSubscriber subscriber = (EventSubscriber) obj;
                if (!tag.equals(subscriber.getTag())) {
                    continue;
                }
                try {
                    subscriber.onEvent(event);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    public static EventBus getInstance(){
        return Holder.INSTANCE;
    }

    private static class Holder{
        private static final EventBus INSTANCE = new EventBus();
    }

}
