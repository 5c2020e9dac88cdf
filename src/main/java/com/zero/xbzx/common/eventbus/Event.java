/*
 * Carries the tag that selects subscribers, optional arguments, and the thread mode EventBus.post
 * uses to pick a dispatch thread; EventBus also reads the canceled and sticky flags.
 */
package com.zero.xbzx.common.eventbus;

public class Event {
    private final String tag;
    private Object[] args;
    private boolean canceled;
    private boolean sticky;
    private ThreadMode threadMode = ThreadMode.MainThread;//默认主UI线程
    public Event(String tag) {
        this.tag = tag;
    }

    public Event(String tag, Object... args) {
        this(tag);
        this.args=args;
    }


    public String getTag() {
        return this.tag;
    }


    public void setArgs(Object... args) {
        this.args=args;
    }


    public synchronized Object[] getArgs() {
        return this.args;
    }


    public boolean isCanceled() {
        return this.canceled;
    }



    /**
     * Ignoring null keeps threadMode non-null, which EventBus.post relies on because it switches
     * on that value.
     */
    public void setThreadMode(ThreadMode mode) {
        if (mode == null)
            return;
        this.threadMode = mode;
    }

    public ThreadMode getThreadMode() {
        return this.threadMode;
    }


    public boolean isSticky() {
        return this.sticky;
    }

}
