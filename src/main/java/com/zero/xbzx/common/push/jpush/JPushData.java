/*
 * JPush payload type that adds nothing to PushPayload and serves as the envelope's type argument.
 */
package com.zero.xbzx.common.push.jpush;

import com.zero.xbzx.common.push.core.message.PushPayload;

public class JPushData extends PushPayload {
}
