/*
 * Returns the device brand string from Build.BRAND.
 */
package com.zero.xbzx.common.util;

import android.os.Build;

/**
 * 设备工具
 *
 */
public class DeviceUtil {
    public static String getBrand() {
        return Build.BRAND;
    }
}
