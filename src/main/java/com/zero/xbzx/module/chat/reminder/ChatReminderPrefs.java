/*
 * Stores three chat reminder flags as booleans in the helper opened under "UserAuthProvider". Each
 * getter reads false until its key has been written. clearReminders calls clear on the whole
 * helper rather than removing the three keys one by one.
 */
package com.zero.xbzx.module.chat.reminder;

import com.zero.xbzx.common.prefs.SharedPrefsHelper;

/**
 * 用于保存聊天相关的提醒设置是否开启的工具类.
 */
public class ChatReminderPrefs {
    /**
     * Opened under the "UserAuthProvider" name rather than a name of its own, so clearReminders
     * works on that shared helper.
     */
    private static final SharedPrefsHelper authPrefs = SharedPrefsHelper.getInstance("UserAuthProvider");

    // 答题视频提醒状态
    public static void enableAnswerVideoReminder() {
        // No method here sets this flag back to false; only clearReminders resets it.
        authPrefs.putBoolean(Key.ANSWER_VIDEO_REMINDER, true);
    }

    public static boolean isAnswerVideoReminderEnabled() {
        return authPrefs.getBoolean(Key.ANSWER_VIDEO_REMINDER, false);
    }

    // 拍摄视频小技巧提醒状态
    public static void setTakeVideoTipsReminder(boolean reminder) {
        authPrefs.putBoolean(Key.TAKE_VIDEO_TIPS_REMINDER, reminder);
    }

    public static boolean isTakeVideoTipsReminderEnabled() {
        return authPrefs.getBoolean(Key.TAKE_VIDEO_TIPS_REMINDER, false);
    }

    // 质量检测提示状态
    public static void setQualityTestTips(boolean enable) {
        authPrefs.putBoolean(Key.QUALITY_TEST_TIPS, enable);
    }

    public static boolean isQualityTestTipsEnabled() {
        return authPrefs.getBoolean(Key.QUALITY_TEST_TIPS, false);
    }

    // 清除所有的设置项
    public static void clearReminders() {
        authPrefs.clear();
    }

    /**
     * The string values are the stored key names, so changing one makes earlier saved values
     * unreadable.
     */
    private static class Key {
        private static final String ANSWER_VIDEO_REMINDER = "answer_video_reminder_state";
        private static final String TAKE_VIDEO_TIPS_REMINDER = "take_video_tips_reminder_state";
        private static final String QUALITY_TEST_TIPS = "quality_test_tips";
    }
}
