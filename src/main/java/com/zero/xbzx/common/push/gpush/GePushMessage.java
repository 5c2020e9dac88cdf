/*
 * Getui payload that also carries the SDK task id of this delivery.
 */
package com.zero.xbzx.common.push.gpush;

import com.zero.xbzx.common.push.core.message.PushPayload;

public class GePushMessage extends PushPayload {

    private String taskId;

    public GePushMessage(String taskId) {
        this.taskId = taskId;
    }
}
