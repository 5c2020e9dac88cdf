package com.zero.xbzx.common.push.core.platform;

import android.content.Context;

/**
 * One push service SDK; init connects it and routes its messages into PushCenter.
 */
public interface PushPlatform {

    void init(Context context);
}
