/*
 * Posts and cancels the app's system notifications from NotificationMessage objects. show
 * dispatches on the message type to a Helper method, which builds an Intent to the home activity
 * and wraps it in a PendingIntent. The notification is then built through create and posted
 * through Helper.show, which first makes the shared channel on Android O and later. Each type
 * posts under its own fixed id, and only the message type adds a tag, so a newer group or system
 * notification replaces the one already shown.
 */
package com.zero.xbzx.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.app.AppConfig;

import java.io.Serializable;

public class UINotification {


    /**
     * Notification ids, also used as PendingIntent request codes; posting again with the same id
     * and tag replaces the earlier notification.
     */
    public static final int ID_GROUP = 0x01;
    public static final int ID_MESSAGE = 0x10;
    public static final int ID_SYSTEM_MESSAGE = 0x100;

    private static final String CHANNEL_ID = "default";

    /**
     * Types other than the three constants fall to default, and nothing is posted.
     */
    public static void show(@NonNull NotificationMessage message) {
        switch (message.getType()) {
            case NotificationMessage.GROUP:
                Helper.showIMGroup(message);
                break;
            case NotificationMessage.MESSAGE:
                Helper.showIMMessage(message);
                break;
            case NotificationMessage.SYSTEM_MESSAGE:
                Helper.showSystemMessage(message);
                break;
            default:
                break;
        }
    }

    public static void cancel(int id) {
        cancel(id, null);
    }

    /**
     * To remove a message-type notification, the tag given here must equal its
     * NotificationMessage.getTag; a null or empty tag cancels by id alone.
     */
    public static void cancel(int id, String tag) {
        Helper.cancel(id, tag);
    }

    private static class Helper {

        static void showIMGroup(NotificationMessage message) {
            Context context = AppInstance.getInstance().getContext();
            Intent intent = new Intent();
            intent.setClass(context, AppConfig.getHomeActivityClass());
            // The home activity receives 2 under this key for group notifications and 1 for system
            // notifications.
            intent.putExtra("key_notify_message_type", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each helper uses its notification id as request code, so each type has its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces that one's extras with this intent's, and
            // every notification of the same type still showing then uses them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_GROUP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = create(message.getSmallIcon(), message.getLargeIcon(), message.getTitle(), message.getContent(), pendingIntent);
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            show(ID_GROUP, notification);
        }

        static void showIMMessage(NotificationMessage message) {
            Context context = AppInstance.getInstance().getContext();
            Intent intent = new Intent();
            intent.setClass(context, AppConfig.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = message.getBundle();
            // Without a Bundle no extra is added; with one, the groupInfo value is forwarded as
            // is, so a Bundle lacking that key yields a null extra.
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable("groupInfo");
                intent.putExtra("key_go_message_type", serializable);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_MESSAGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = create(message.getSmallIcon(), message.getLargeIcon(), message.getTitle(), message.getContent(), pendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The tag lets several message notifications show at once: a different tag makes a
            // separate entry, while the same tag replaces the earlier one.
            show(ID_MESSAGE, message.getTag(), notification);
        }

        static void showSystemMessage(NotificationMessage message) {
            Context context = AppInstance.getInstance().getContext();
            Intent intent = new Intent();
            intent.setClass(context, AppConfig.getHomeActivityClass());
            intent.putExtra("key_notify_message_type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_SYSTEM_MESSAGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = create(message.getSmallIcon(), message.getLargeIcon(), message.getTitle(), message.getContent(), pendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            show(ID_SYSTEM_MESSAGE, notification);
        }

        /**
         * Builds the notification on CHANNEL_ID, decoding the large icon resource into a Bitmap on
         * every call.
         */
        static Notification create(int smallIcon, int largeIcon, String title, CharSequence content, PendingIntent contentIntent) {

            Context context = AppInstance.getInstance().getContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(smallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(contentIntent);
            /*设置震动*/
            builder.setVibrate(new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100});
            // Priority and defaults take effect below Android O; from O on, the channel's
            // importance and settings apply instead.
            builder.setPriority(Notification.PRIORITY_HIGH);
            // DEFAULT_SOUND alone keeps the system sound without default vibration or lights,
            // leaving vibration to the pattern set above.
            builder.setDefaults(Notification.DEFAULT_SOUND);

            return builder.build();
        }

        static void show(int id, Notification notification) {
            show(id, null /* tag */, notification);
        }

        static void show(int id, String tag, Notification notification) {
            Context context = AppInstance.getInstance().getContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager the notification is dropped silently.
            if (manager == null) {
                return;
            }

            // The channel is created only when it is missing. Once it exists, Android keeps its
            // importance, vibration and light settings, so edits here reach only installs where
            // the channel has not been created yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "app", NotificationManager.IMPORTANCE_HIGH);
                //需要震动
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(channel);
            }
            // A null tag, as passed by show(int, Notification), posts by id alone.
            manager.notify(tag /* tag */, id /* id of notification */, notification);
        }

        static void cancel(int id, String tag) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(AppInstance.getInstance().getContext());
            // TextUtils.isEmpty treats null and "" alike, so both cancel by id only.
            if (TextUtils.isEmpty(tag)) {
                manager.cancel(id);
            } else {
                manager.cancel(tag, id /* id of notification */);
            }
        }
    }
}
