/*
 * Starts the MTA statistics service with the application context from AppInstance. Success, or the
 * MtaSDkException on failure, is logged at debug level and not rethrown, so the caller carries on
 * either way.
 */
package com.zero.xbzx.common.analytics;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.log.Logger;

/**
 * mta初始化
 */
public class MtaInitializer {

    public static void start() {

        try {
            StatService.startStatService(AppInstance.getInstance().getContext(), "YOUR_MTA_APP_KEY", "3.3.1");
            Logger.debug("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            //MTA 初始化失败
            Logger.debug("MTA", "MTA初始化失败" + e);
        }
    }
}
