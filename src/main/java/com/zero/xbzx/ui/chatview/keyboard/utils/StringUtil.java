package com.zero.xbzx.ui.chatview.keyboard.utils;

import java.util.UUID;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * A random UUID in its 36-character form, e.g. "3f2504e0-4f89-11d3-9a0c-0305e82c3301".
     */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }
}
