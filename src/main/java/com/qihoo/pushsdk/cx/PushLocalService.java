/*
 * Service in the app's process that takes input from the push service in two ways: started intents
 * with message, restart, connection or alias extras, and the RemoteService binder returned from
 * onBind. Each received message is verified, then passed through raw or parsed as a transmission
 * or a notification, and forwarded as a PushMessageModel through PushMessageManager; notifications
 * are also shown. On a restart request, and only when PushClientAgent allows it, push is started
 * again. On Android O and later in the background, this is done by binding to PushService and
 * registering through the returned PushServiceInterface.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.message.PushPacket;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * push本地服务
 * 接收推送进程转发的消息和连接状态，并在需要时重新启动push
 */
public class PushLocalService extends Service {

  private static final String TAG = PushLocalService.class.getSimpleName();

  /**
   * True after onServiceConnected, false after a disconnect or onDestroy.
   */
  private boolean isBound = false;
  /**
   * Remote push interface from the last bind; while it is null, restartAgent binds to PushService
   * again.
   */
  private PushServiceInterface pushClient;
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      pushClient = PushServiceInterface.Proxy.asInterface(iBinder);
      try {
		  // Start runs on every connect, so a reconnect registers key and user again; a failure is
		  // reported and isBound is still set.
		  PushClientAgent.getInstance().start(PushLocalService.this, pushClient);
      } catch (Exception e) {
        QDasManager.onError(PushLocalService.this, e, "error_qihoo");
      }
      isBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      pushClient = null;
      isBound = false;
    }
  };

  /**
   * Binder handed out by onBind; each callback catches every Throwable, so an error in handling is
   * reported instead of propagating back across the binder.
   */
  private RemoteService.Stub messageCallback = new RemoteService.Stub() {

    @Override
    public void checkConnection() {
      try {
        LogUtils.d(TAG, "check conn from PushClient");
        restartAgent();
      } catch (Throwable e) {
        QDasManager.onError(PushLocalService.this, e, "error_qihoo");
      }
    }

    @Override
    public void receiveMessage(long messageId, String content) {
      try {
        LogUtils.d(TAG, "receive_message_from PushClient");
        handleMessage(messageId, content);
      } catch (Throwable e) {
        QDasManager.onError(PushLocalService.this, e, "error_qihoo");
      }
    }
  };

  private boolean handleMessage(long messageId, String message) {
    // Failing verification is the only way this returns false; nothing is forwarded in that case.
    if (!PushMessageVerify.qpushMessageVerify(message)) {
      return false;
    }

    //透传消息
    if (PushClientConfig.getCloseSdkParseMessage(this)) {
      PushMessageModel pushMessageModel = new PushMessageModel();
      pushMessageModel.messageId = String.valueOf(messageId);
      pushMessageModel.messageSource = "qihoo";
      pushMessageModel.passThrough = 1;
      pushMessageModel.content = message;
      pushMessageModel.messageType = "key_receive_through_message";
      PushMessageManager.getInstance().sendMessage(this, pushMessageModel);

    } else {    //解析消息
      // Types other than transmission and notification are neither forwarded nor reported, and the
      // method still returns true.
      String messageType = PushPacket.parseMessageType(message);
      if (TextUtils.equals(messageType, "transmission")) {
        try {
          // getJSONObject throws JSONException when the key is missing or not an object, which
          // lands in the catch; only the content field of that object is forwarded.
          JSONObject result = new JSONObject(message).getJSONObject("transmission");
          if (result != null) {
            String item = result.optString("content");
            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.messageId = String.valueOf(messageId);
            pushMessageModel.content = item;
            pushMessageModel.messageSource = "qihoo";
            pushMessageModel.passThrough = 1;
            pushMessageModel.messageType = "key_receive_through_message";
            PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          QDasManager.onError(this, e, "error_qihoo");
        }
      } else if (TextUtils.equals(messageType, "notification")) {
        try {
          JSONObject jsonObject = new JSONObject(message);
          // optString yields an empty string when the key is absent, so a notification without a
          // body is dropped without an error.
          String item = jsonObject.optString("notification");
          if (!TextUtils.isEmpty(item)) {
            PushMessageModel pushMessageModel = new PushMessageModel();
            pushMessageModel.parseNotification(item);
            pushMessageModel.messageId = String.valueOf(messageId);
            pushMessageModel.messageSource = "qihoo";
            pushMessageModel.passThrough = 0;
            pushMessageModel.messageType = "key_notification_arrived";
            PushMessageManager.getInstance().sendMessage(this, pushMessageModel);

            // The arrival event goes out before the notification is shown and the enable event is
            // reported.
            NotificationUtil.showNotification(getApplicationContext(), pushMessageModel);
            QDasManager.notificationEnableEvent(getApplicationContext(), pushMessageModel);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          QDasManager.onError(this, e, "error_qihoo");
        }
      }
    }
    return true;
  }

  private void restartAgent() {
    // Does nothing when needRestart is false. On Android O and later with the app in the
    // background, push is started through the remote client or, without one, by binding so that
    // onServiceConnected does the start. Otherwise the one-argument start launches PushService
    // directly.
    if (PushClientAgent.getInstance().getNeedRestart()) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AndroidUtils.isAppForeground(this)) {
          if (pushClient != null) {
			  PushClientAgent.getInstance().start(this, pushClient);
          } else {
            Intent i = new Intent(this, PushService.class);
            bindService(i, serviceConnection, BIND_AUTO_CREATE);
          }
          return;
        }
		  PushClientAgent.getInstance().start(this);
      } catch (Exception e) {
        e.printStackTrace();
        QDasManager.onError(this, e, "error_qihoo");
      }
    }
  }

  /**
   * AIDL 通信接口
   */
  @Override
  public IBinder onBind(Intent intent) {
    return messageCallback;
  }

  @Override
  public void onDestroy() {
    try {
      // unbindService throws IllegalArgumentException when no bind is active, for example when
      // restartAgent never bound; that exception is caught and reported.
      unbindService(serviceConnection);
      isBound = false;
    } catch (Exception e) {
      QDasManager.onError(this, e, "error_qihoo");
    }
    super.onDestroy();
  }

  /**
   * 接收消息
   */
  @Override
  public int onStartCommand(Intent i, int flags, int startId) {

    // A null intent arrives when the system recreates a sticky service; returning START_STICKY
    // simply keeps the service alive.
    if (i == null) {
      return START_STICKY;
    }

    Bundle data = i.getExtras();
    if (data == null) {
      return START_STICKY;
    }

    //消息接收
    if (data.containsKey("message")) {
      // getLong gives 0 when message_id is absent.
      Long message_id = data.getLong("message_id");
      String message = data.getString("message");
      LogUtils.d(TAG, "check conn from onStartCommand");
      if (!handleMessage(message_id, message)) {
        return START_STICKY;
      }
    } else if (data.containsKey("restart")) {
      restartAgent();
    }
    else {
      if (data.containsKey("bindSuccess")) {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_connected";
        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
      } else if (data.containsKey("connectCanceled")) {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_disconnected";
        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
      } else if (data.containsKey("set_alias")) {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_set_alias";
        pushMessageModel.alias = data.getString("set_alias");
        pushMessageModel.aliasSuccess = data.getBoolean("set_alias_success");
        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
      } else if (data.containsKey("unset_alias")) {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_set_alias";
        pushMessageModel.alias = "";
        pushMessageModel.aliasSuccess = data.getBoolean("set_alias_success");
        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
      }
    }
    return START_STICKY;
  }
}
