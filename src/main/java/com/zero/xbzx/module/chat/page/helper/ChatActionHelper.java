/*
 * Provides static helpers for the tutoring chat screen. The camera and photo picker are launched
 * after checking permissions, and an ask is made through the activity when they are missing. Help,
 * complaint and guide pages open in a web view, chosen by a key string. Outgoing text, image,
 * voice and video messages are built and handed to the shared message sender. Each send method
 * first checks its input, then gets a message with the common fields and an id from createMessage,
 * sets its type-specific data, and passes the message on together with the push flag. Message ids
 * depend on one static counter that is shared by every send.
 */
package com.zero.xbzx.module.chat.page.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.entities.AudioInfo;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.entities.VideoInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.utils.BitmapDecoder;
import com.zero.xbzx.ui.chatview.takevideo.CameraActivity;
import com.zero.xbzx.ui.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 辅导页面各种行为的处理
 */

public class ChatActionHelper {

  /**
   * takeType 0 starts the camera in photo mode. When all three permissions are already granted,
   * the camera opens at once. Otherwise the same permissions are requested, the camera opens once
   * they are granted, and a toast is shown if they are denied.
   */
  public static void takePhoto(final BaseActivity activity, final int requestCode) {
    if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), //检查是否有权限
        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO})) {
      Intent intent = new Intent(activity, CameraActivity.class); //定义Intent
      intent.putExtra("takeType", 0); //设置拍照类型 拍照/摄像
      activity.startActivityForResult(intent, requestCode); //不用去申请权限 直接去activity
      return;
    }
    // The permission request goes through the activity, so a null activity means nothing happens
    // on this path.
    if(activity != null){
      activity.requestPermission("拍摄需要申请开通系统拍照权限，是否申请开通？",
              new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
              new PermissionResultListener() {
                @Override
                public void onGetPermission() {
                  Intent intent = new Intent(activity, CameraActivity.class);
                  intent.putExtra("takeType", 0);
                  activity.startActivityForResult(intent, requestCode);
                }

                @Override
                public void onPermissionDenied() {
                  UIToast.show("拒绝了获取拍照权限");
                }
              });
    }
  }

  /**
   * Checks camera, read storage and write storage permissions against the activity. If they are
   * missing, it asks for them and opens the picker only once they are granted.
   */
  public static void pickPhoto(final BaseActivity activity, final int requestCode, final ArrayList<String> imageUrls) {
    if (PermissionHelper.hasPermissions(activity,
        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
      startPhotoPicker(activity, requestCode, imageUrls);
      return;
    }

    activity.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new PermissionResultListener() {
          @Override
          public void onGetPermission() {
            startPhotoPicker(activity, requestCode, imageUrls);
          }

          @Override
          public void onPermissionDenied() {
            ToastUtil.showLongToast("拒绝了获取拍照权限");
          }
        });
  }

  /**
   * Allows one photo, hides the camera tile, and marks imageUrls as already selected.
   */
  private static void startPhotoPicker(BaseActivity activity, int requestCode, ArrayList<String> imageUrls) {
    PhotoPicker.builder().setPhotoCount(1).setShowCamera(false).setSelected(imageUrls).start(activity, requestCode);
  }

  /**
   * Works the same way as takePhoto, except that takeType 1 selects video mode and imageUrls is
   * passed to the camera screen under "image_urls".
   */
  public static void recordVideo(final BaseActivity activity, final int requestCode, final ArrayList<String> imageUrls) {
    if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(),
        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO})) {
      Intent intent = new Intent(activity, CameraActivity.class);
      intent.putExtra("takeType", 1);
      intent.putStringArrayListExtra("image_urls", imageUrls);
      activity.startActivityForResult(intent, requestCode);
      return;
    }
    if (activity != null) {
      activity.requestPermission("拍摄需要申请开通系统拍照权限，是否申请开通？", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.RECORD_AUDIO},
          new PermissionResultListener() {
            @Override
            public void onGetPermission() {
              Intent intent = new Intent(activity, CameraActivity.class);
              intent.putExtra("takeType", 1);
              intent.putStringArrayListExtra("image_urls", imageUrls);
              activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onPermissionDenied() {
              UIToast.show("拒绝了获取拍照权限");
            }
          });
    }
  }

  /**
   * Each page helper opens WebViewActivity from the top activity with a key that selects the page.
   * When the activity stack is empty, it does nothing.
   */
  public static void openHelp() {
    Activity topActivity = ActivityStack.getInstance().getTopActivity();
    if(topActivity != null){
      Intent intent = new Intent(topActivity, WebViewActivity.class);
      intent.putExtra("intent_key_for_web_view", "helpAndFeedback");
      topActivity.startActivity(intent);
    }
  }

  public static void openComplaint(){
    Activity topActivity = ActivityStack.getInstance().getTopActivity();
    if (topActivity != null) {
      Intent intent = new Intent(topActivity, WebViewActivity.class);
      intent.putExtra("intent_key_for_web_view", "complaint");
      topActivity.startActivity(intent);
    }
  }

  public static void openUserGuide(){
    Activity topActivity = ActivityStack.getInstance().getTopActivity();
    if(topActivity != null){
      Intent intent = new Intent(topActivity, WebViewActivity.class);
      intent.putExtra("intent_key_for_web_view", "userGuidance");
      topActivity.startActivity(intent);
    }
  }

  /**
   * Sends the same "complaint" key as openComplaint.
   */
  public static void openComplaintPage() {
    Activity topActivity = ActivityStack.getInstance().getTopActivity();
    if(topActivity != null){
      Intent intent = new Intent(topActivity, WebViewActivity.class);
      intent.putExtra("intent_key_for_web_view","complaint");
      topActivity.startActivity(intent);
    }
  }



  /**
   * Holds the sequence used in message ids; 0 means it has not yet been seeded from the database.
   */
  private static long lastMessageSeq = 0;

  /**
   * An empty text or a null group drops the message without any notice.
   */
  public static void sendTextMessage(String text, AoGroup group, boolean push) {
    if (TextUtils.isEmpty(text) || group == null) {
      return;
    }

    AoMessage message = createMessage(ImContentType.Text, group);
    if (message == null) {
      return;
    }
    message.setMessage(text);
    // The push flag is forwarded unchanged to the sender.
    ChatMessageManager.getInstance().getMessageSender().onMessageResult(message, push);
  }

  public static void sendImageMessage(String url, AoGroup group, boolean push) {
    if (TextUtils.isEmpty(url) || group == null) {
      return;
    }

    AoMessage message = createMessage(ImContentType.Image, group);
    if (message == null) {
      return;
    }
    PicInfo picInfo = new PicInfo();
    picInfo.setLocalFilePath(url);
    message.setPicInfo(picInfo);

    ChatMessageManager.getInstance().getMessageSender().onMessageResult(message, push);
  }

  public static void sendVoiceMessage(String url, AoGroup group, float timeLength, boolean push) {
    if (TextUtils.isEmpty(url) || group == null) {
      return;
    }

    AoMessage message = createMessage(ImContentType.Voice, group);
    if (message == null) {
      return;
    }

    // The key hash comes from the current time in milliseconds. The duration is stored as the
    // float's string form, so 3.5f becomes "3.5".
    String hash = "audio_" + System.currentTimeMillis() + ".amr";
    AudioInfo audioInfo = new AudioInfo();
    audioInfo.setLocalFilePath(url);
    audioInfo.setKeyHash(hash);
    audioInfo.setDuration(String.valueOf(timeLength));
    message.setAudioInfo(audioInfo);

    ChatMessageManager.getInstance().getMessageSender().onMessageResult(message, push);
  }


  public static void sendVideoMessage(String url, AoGroup group, boolean push) {
    if (TextUtils.isEmpty(url) || group == null) {
      return;
    }

    AoMessage message = createMessage(ImContentType.Video, group);
    if (message == null) {
      return;
    }

    // The thumbnail path comes from the video path with "mp4" replaced by "jpg", so /a/v.mp4 gives
    // /a/v.jpg. String.replace swaps every occurrence of "mp4" in the path.
    String thumbPath = BitmapDecoder.extractThumbnail(url, url.replace("mp4", "jpg"));
    VideoInfo videoInfo = new VideoInfo();
    videoInfo.setLocalThumbPath(thumbPath);
    videoInfo.setLocalVideoPath(url);
    message.setVideoInfo(videoInfo);

    ChatMessageManager.getInstance().getMessageSender().onMessageResult(message, push);
  }


  /**
   * Returns null for a null type or group, and each caller then stops. The sender, receiver and
   * group id are copied from the group.
   */
  private static AoMessage createMessage(ImContentType type, AoGroup group) {
    if (type == null || group == null) {
      return null;
    }

    AoMessage message = new AoMessage();
    message.setSender(group.getUsername());
    message.setRecevier(group.getRecevier());
    message.setGroupId(group.getGroupId());
    message.setCreateTime(System.currentTimeMillis());
    message.setType(type);
    // The order number is 2 in the student app and 1 otherwise. Every new message starts with send
    // state 1.
    message.setOrderNum(AppConfig.isStudentApp() ? 2 : 1);
    message.setSendState(1);

    String messageId = nextMessageId();
    message.setId(messageId);

    return message;
  }

  /**
   * Builds the id from the current milliseconds, the last four characters of the username, and a
   * four-digit sequence. For example, time 1700000000000, user "abc12345" and sequence 7 give
   * "1700000000000" + "2345" + "0007".
   */
  private static String nextMessageId() {
    // The first call seeds the sequence from the stored message count: 42 rows give sequence 42.
    // The next call then gives 43.
    if (lastMessageSeq == 0) {
      lastMessageSeq = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().count();
    } else {
      lastMessageSeq++;
    }

    // A sequence of 10000 wraps to 1, so the padded part always stays four digits.
    if (lastMessageSeq > 9999) {
      lastMessageSeq = 1;
    }

    String username = LoginPrefs.getUserName();
    String messageId = System.currentTimeMillis() +  //时间戳
      username.substring(username.length() - 4) + //用户名后4位
        String.format(Locale.CHINA, "%04d", lastMessageSeq);

    Logger.debugObjects("message", "create messageId==:", messageId);

    return messageId;
  }
}
