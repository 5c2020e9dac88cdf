/*
 * EventBus calls onEvent on subscribers whose getTag equals the event tag, higher getPriority
 * first.
 */
package com.zero.xbzx.common.eventbus;

public abstract class EventSubscriber {
    /**
     * 优先级
     */
    public int getPriority(){
        return 0;
    }
    /**
     * 注册Tag
     */
    public abstract String getTag();

    /**
     * 事件生效
     */
    public abstract void onEvent(Event event);
}
