/*
 * Holds the data for one local notification: a type fixed at construction, a tag, a title,
 * content, two drawable resource ids and an optional Bundle of extras. UINotification.show reads
 * the type to pick a handler. The handlers pass the icons, title and content to the notification
 * builder, and only the message type also reads the tag and the Bundle.
 */
package com.zero.xbzx.ui.notification;

import android.os.Bundle;
import android.support.annotation.DrawableRes;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationMessage {
    private int type;
    private String tag; // 通知消息的标签
    private String title; // 通知消息的标题
    private String content; // 通知消息的内容
    /**
     * The default depends on the app flavour: a student app gets the teacher icon and any other
     * app gets the student icon; largeIcon follows the same rule.
     */
    @DrawableRes
    private int smallIcon = AppConfig.isStudentApp() ? R.mipmap.notification_icon_teacher : R.mipmap.notification_icon_student;  // 小图标
    @DrawableRes
    private int largeIcon = AppConfig.isStudentApp() ? R.mipmap.notification_icon_teacher : R.mipmap.notification_icon_student; // 大图标
    private Bundle bundle; // 通知消息的附加数据

    /**
     * UINotification.show acts only on these values; a message of any other type is dropped
     * without showing anything.
     */
    public static final int GROUP = 1;   // 群消息通知
    public static final int MESSAGE = 2; // 单消息通知
    public static final int SYSTEM_MESSAGE = 3; // 系统消息通知

    public NotificationMessage(@Type int type) {
        this.type = type;
    }

    /**
     * 通知消息类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }


    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(@DrawableRes int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(@DrawableRes int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
