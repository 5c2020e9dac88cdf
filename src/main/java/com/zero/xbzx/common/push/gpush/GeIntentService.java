/*
 * Handles callbacks from the com.igexin push SDK, but only pass-through data messages are
 * processed; the other callbacks are empty or only log. onReceiveMessageData acknowledges the
 * message and parses the payload as JSON, then reads the nested extras JSON. It may reconnect the
 * chat socket, then hands a GePushMessage to PushMessageStore, which records it by newsid and
 * dispatches it only the first time that id is seen.
 */
package com.zero.xbzx.common.push.gpush;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.push.core.model.PushEnvelope;
import com.zero.xbzx.common.push.store.PushMessageStore;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.chat.socket.SocketManager;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来⾃个推的消息
 */

public class GeIntentService extends GTIntentService {


  @Override
  public void onReceiveServicePid(Context context, int i) {

  }

  @Override
  public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
    //数据透传
    String taskId = gtTransmitMessage.getTaskId();
    byte[] payload = gtTransmitMessage.getPayload();

    //发送回执
    PushManager.getInstance().sendFeedbackMessage(context, taskId, gtTransmitMessage.getMessageId(), 90001);

    if (payload == null) {
      Logger.debug("GePush", "receiver payload = null");
    } else {
      try {
        // Bytes are decoded with the platform default charset.
        String data = new String(payload);
        Logger.debugObjects("GePush", "receiver payload = ====", data);
        Logger.debugJson("GePush", data);

        JSONObject jsonObject = new JSONObject(data);
        // extras is a JSON string nested inside the payload JSON. If it is missing or empty,
        // handling ends with no reconnect and no dispatch.
        String extrasStr = jsonObject.optString("extras");

        if (TextUtils.isEmpty(extrasStr)) return;
        JSONObject extras = new JSONObject(extrasStr);

        String type = extras.optString("type");


        // Any type other than "999" triggers a socket reconnect when the network is up, including
        // a missing type, for which optString gives "". This happens even if newsid turns out
        // empty below.
        if (!"999".equals(type)) {
          if (NetworkUtil.isNetworkConnected()) {
            SocketManager.getInstance().reconnect();
          }
        }
        String newsID = extras.optString("newsid");
        // Messages without newsid stop here, before the store is touched.
        if (TextUtils.isEmpty(newsID)) return;
        GePushMessage gePushMessage = new GePushMessage(taskId);
        gePushMessage.setNewsId(newsID);
        String messageBodyStr = extras.optString("messageBody");
        if (!TextUtils.isEmpty(messageBodyStr)) {
          JSONObject messageBody = new JSONObject(messageBodyStr);
          gePushMessage.setMessageBody(messageBody);
        }
        PushEnvelope<GePushMessage> gePushEnvelope = new PushEnvelope<>(gePushMessage);
        // saveIfAbsent returns false only when it has just inserted this newsid. A repeated
        // delivery of the same newsid is therefore stored once and dispatched once.
        if (!PushMessageStore.saveIfAbsent(newsID, gePushMessage)) {
          PushMessageStore.dispatch("com.zerone.xbzx.push_message", type, gePushEnvelope);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取个推设备ID
   */
  @Override
  public void onReceiveClientId(Context context, String cid) {
    Logger.debug("GePush", "jdoe clientid = " + cid);
  }

  @Override
  public void onReceiveOnlineState(Context context, boolean b) {

  }

  /**
   * 接收个推指令的消息
   */
  @Override
  public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    Logger.debug("GePush", "onReceiveCommandResult得到的消息" + gtCmdMessage.toString());
  }

  /**
   * 接收通知消息
   */
  @Override
  public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

  }

  @Override
  public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
  }

}
