package com.zero.xbzx.common.eventbus;

/**
 * Event 发布事件所执行的thread
 */
public enum ThreadMode {
    /**
     * Sticky events ignore this mode.
     */
    PostThread,//发布事件所执行的线程
    MainThread,//主线程
    BackgroundThread//后台线程
}
