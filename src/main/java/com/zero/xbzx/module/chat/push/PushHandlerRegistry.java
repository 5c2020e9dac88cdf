/*
 * Keeps one instance of each push handler in this package and registers them all with the
 * PushCenter singleton when registerAll is called.
 */
package com.zero.xbzx.module.chat.push;

import com.zero.xbzx.common.push.core.PushCenter;
import com.zero.xbzx.common.push.core.PushHandler;

/**
 * 在该类中注册application中所使用的推送处理类
 */

public class PushHandlerRegistry {
    /**
     * Built once when the class loads; the array order is the order in which the handlers are
     * registered.
     */
    private static PushHandler[] handlers = {
            new AnswerGroupPushHandler(),//答疑群推送
            new ChatMessagePushHandler(),//聊天消息
            new PayOrderPushHandler(),
            new GroupPushHandler(),//群消息推送
            new SystemNoticePushHandler(),
            new AnswerGroupReplyPushHandler(),
            new AbilityTestPushHandler(),
            new RealNameAuditPushHandler(),
            new RefundAppealPushHandler(),//退款申述相关消息
            new TeacherCertificationPushHandler(),
            new TestMessagePushHandler(),
            new DeviceOfflinePushHandler()
    };


    public static void registerAll() {
        // Each instance is registered as-is, so its getTopics and accepts answers are what
        // PushCenter receives.
        for (PushHandler handler : handlers) {
            PushCenter.getInstance().register(handler);
        }
    }
}
