/*
 * Tracks the app's activities in a process-wide singleton stack of weak references. After register
 * is called with the Application, lifecycle callbacks do the work: each created activity is pushed
 * and keeps the screen on, and each destroyed one is removed. Start, stop, resume and pause events
 * also go to Analytics. Outside the parent app, every resume also asks SocketManager to check its
 * connection. Callers can finish the top activity, a given instance, the first of a class from the
 * top, or all of them. Because the references are weak, a collected activity leaves a stale entry
 * until it is popped or skipped.
 */
package com.zero.xbzx.common.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.Analytics;
import com.zero.xbzx.module.chat.socket.SocketManager;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 管理{@link Activity}
 */
public class ActivityStack {

    /**
     * A Stack is a Vector: index 0 is the oldest entry and size-1 is the top. Weak references keep
     * finished activities from being held in memory by this list.
     */
    private final Stack<WeakReference<Activity>> activities = new Stack<>();
    private static final ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }


    /**
     * Null until the first successful register. This null check is what stops callbacks from being
     * registered twice.
     */
    private ActivityLifecycleHook hook;

    /**
     * Returns true only on the first successful registration. It returns false if already
     * registered, or if the SDK is below 14 and no hook is created. Activities created before this
     * call are never pushed.
     */
    public boolean register(@NonNull Application application) {
        if (hook == null) {
            ActivityLifecycleHook hook = ActivityLifecycleHook.create(application, this);
            if (hook != null) {
                hook.register();
                this.hook = hook;
                return true;
            }
        }
        return false;
    }

    /**
     * 压栈一个Activity
     *
     * @param activity 托管的activity
     */
    public void push(Activity activity) {
        if (activity == null) return;
        // No duplicate check: pushing the same activity twice leaves two entries, and
        // removeActivity drops only the lower one.
        activities.push(new WeakReference<>(activity));
    }

    /**
     * 关闭栈顶Activity
     */
    public void finishTop() {
        if (activities.isEmpty()) return;
        // Pops exactly one entry, even when its activity has already been collected. In that case
        // nothing is finished, and the live activity below stays open.
        Activity activity = activities.pop().get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 关闭指定的Activity，如果存在
     *
     * @param activity 指定的Activity
     */
    public void finishActivity(@Nullable Activity activity) {
        if (activity == null) return;
        // The Vector iterator runs from the bottom up. The method returns right after remove, so
        // the iterator is never advanced on the changed list, which would throw
        // ConcurrentModificationException.
        for (WeakReference<Activity> reference : activities) {
            if (activity == reference.get()) {
                activities.remove(reference);
                // finish later triggers onActivityDestroyed, which calls removeActivity. That call
                // finds nothing because the entry was already removed here.
                activity.finish();
                return;
            }
        }
    }

    @Nullable
    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // A stale top reference makes this return null even when live activities sit below it.
        WeakReference<Activity> activity = activities.peek();
        return activity != null ? activity.get() : null;
    }

    public void removeActivity(@Nullable Activity activity) {
        if (activity == null) {
            return;
        }
        for (WeakReference<Activity> weak : activities) {
            if (activity == weak.get()) {
                activities.remove(weak);
                return;
            }
        }
    }

    /**
     * 从栈顶向下查找，关闭第一个属于指定Class的Activity，并移除途中已回收的引用
     *
     * @param clazz 指定Activity Class
     */
    public void finishActivityOfClass(@Nullable Class<?> clazz) {
        if (clazz == null) return;
        // Walks down by index. Removing index i only shifts entries above i, which were already
        // visited. Example with size 3: a stale entry at i=2 is removed, and i=1 still names the
        // same element as before.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity == null) {
                activities.remove(i);
            } else if (clazz.equals(activity.getClass())) {
                // finishActivity rescans from the bottom for this exact instance, removes its
                // entry and finishes it.
                finishActivity(activity);
                return;
            }
        }
    }


    /**
     * 关闭栈中所有Activity
     */
    public void finishAll() {
        // Each activity is popped before finish. Its later onActivityDestroyed call then finds no
        // entry to remove.
        while (!activities.isEmpty()) {
            WeakReference<Activity> weak = activities.pop();
            if (weak == null) {
                break;
            }
            Activity activity = weak.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }


    /**
     * 用于监听Activity生命周期，创建{@link ActivityLifecycleHook}，从而注册监听事件
     */
    private static abstract class ActivityLifecycleHook {

        static ActivityLifecycleHook create(Application application, ActivityStack manager) {
            // ActivityLifecycleCallbacks needs API 14. Below that, no hook is created and register
            // returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return new ActivityLifecycleHookV14(application, manager);
            }
            return null;
        }

        public abstract void register();


        private static class ActivityLifecycleHookV14 extends ActivityLifecycleHook {

            private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Pushes in creation order, so the top is the most recently created activity
                    // that has not yet been destroyed.
                    stack.push(activity);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Analytics.onPageStart(activity.getLocalClassName());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Analytics.onResume(activity);
                    // Runs on every resume of any activity, except in the parent app.
                    if (!AppConfig.isParentApp()){//家长APP不创建SocketIO
                        SocketManager.getInstance().checkConnection(true);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Analytics.onPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Analytics.onPageEnd(activity.getLocalClassName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    stack.removeActivity(activity);
                }
            };

            private final ActivityStack stack;//事件回调处理

            private final Application application;//注册的Application实现类

            ActivityLifecycleHookV14(Application application, ActivityStack stack) {
                this.application = application;
                this.stack = stack;
            }


            @Override
            public void register() {
                // Once added, the callbacks are not unregistered by any code here.
                application.registerActivityLifecycleCallbacks(callbacks);
            }

        }
    }
}
