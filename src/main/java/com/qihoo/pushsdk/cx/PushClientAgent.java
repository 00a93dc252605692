/*
 * Entry point an app calls to start and stop push and to set or clear an alias, held as one
 * process-wide instance. start resolves an app key (manifest metadata first, then the product id
 * set in PushClientConfig) and a user id (the configured one first, then a device-derived value).
 * It checks both and, unless open-API mode is on, the app secret. It then either launches the push
 * service or registers through a bound client, and runs vendor push registration, analytics init
 * and a status query. setAlias and unsetAlias share one timestamp, so together they send at most
 * one alias command per five seconds.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushManufactureManager;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.ThirdPartyManager;
import com.qihoo.pushsdk.keepalive.DaemonService;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.qdas.QDasManager;

public class PushClientAgent {

  public static final String APP_KEY = "APP_KEY";
  public static final String APP_SECRET = "APP_SECRET";

  private static final String TAG = PushClientAgent.class.getSimpleName();
  /**
   * Created lazily in getInstance; the second null check inside the lock stops a thread that
   * waited on the lock from replacing an instance another thread has just built.
   */
  private static PushClientAgent instance;
  /**
   * Starts true; PushLocalService only restarts push while this is true.
   */
  private boolean needRestart = true;
  /**
   * Time in milliseconds of the last accepted alias command, shared by setAlias and unsetAlias; 0
   * means none has been sent yet.
   */
  private Long time = (long) 0;
  
  public static PushClientAgent getInstance() {
    if (instance == null) {
      synchronized (PushClientAgent.class) {
        if (instance == null) {
          instance = new PushClientAgent();
        }
      }
    }
    return instance;
  }

  /**
   * SDK激活统计
   */
  public void activeStatistics(Context context) {
    if (context == null) {
      return;
    }
    // Without a process name there is nothing to put in the extra, so the service is not started.
    String process = AndroidUtils.getCurrentProcessName();
    if (TextUtils.isEmpty(process)) {
      return;
    }
    // Any failure to start the service is reported as an error event rather than thrown to the
    // caller.
    try {
      Intent i = new Intent(context, DaemonService.class);
      i.putExtra("process", process);
      context.startService(i);
    } catch (Throwable e) {
      QDasManager.onError(context, e, "error_qihoo");
    }
  }

  public boolean getNeedRestart() {
    return needRestart;
  }

  /**
   * 设置别名
   *
   * @param context 应用上下文
   * @param alias   别名，用作消息推送
   */
  public boolean setAlias(Context context, String alias) {
    if (context == null || TextUtils.isEmpty(alias)) {
      return false;
    }
    long now = System.currentTimeMillis();
    // Example: if the last command was at 10000 ms, a call at 14000 ms is refused (4000 < 5000),
    // and a call at 15000 ms is accepted and stores 15000. A refused call returns false and leaves
    // time unchanged.
    if (now - time < 5 * 1000) {
      return false;
    }
    time = now;
    PushMessageManager.getInstance().sendCommand(context, "set_alias", alias);
    return true;
  }

  public void setNeedRestart(boolean needRestart) {
    this.needRestart = needRestart;
  }

  public void start(Context context) throws Exception {
    if (context == null) {
      throw new Exception("Context is Empty");
    }
    // The manifest APP_KEY wins and the configured product id is only a fallback, so setProductId
    // has no effect when the manifest declares the key.
    String appKey = AndroidUtils.getMetaData(context, APP_KEY);
    if (TextUtils.isEmpty(appKey)) {
    	appKey = PushClientConfig.getProductId();
    }

    // The precedence here is the reverse of the app key: an explicitly set user id wins over the
    // device-derived one.
    String userId = PushClientConfig.getUserId();
    if (TextUtils.isEmpty(userId)) {
    	userId = AndroidUtils.getDeviceM2(context);
    }

    if (TextUtils.isEmpty(appKey)) {
      throw new Exception("APP_KEY is Empty");
    }

    if (TextUtils.isEmpty(userId)) {
      throw new Exception("userId is Empty");
    }

    // The app secret is required only when open-API mode is off; getAppSecret takes it from
    // setAppSecret or, failing that, the manifest.
    if (!PushClientConfig.isSupportOpenApi(context)) {
      String secret = PushClientConfig.getAppSecret(context);
      if (TextUtils.isEmpty(secret)) {
    	  throw new Exception("APP_SECRET is Empty");
      }
    }

    // Every check above runs before anything is started, so an exception leaves nothing half
    // started. Vendor setup then runs as get manufacturer, register, turn on push.
    PushService.startPush(context, appKey, userId);
    PushManufactureManager.getInstance().getPushManufacturer(context.getApplicationContext());
    PushManufactureManager.getInstance().register(context.getApplicationContext());
    PushManufactureManager.getInstance().turnOnPush(context.getApplicationContext());
    QDasManager.init(context.getApplicationContext());
    ThirdPartyManager.getInstance().queryPushStatus(context.getApplicationContext());
  }
  
  public void start(Context context, PushServiceInterface pushClient) throws Exception {
		if (context == null) {
			throw new Exception("Context is Empty");
		}
		// Without a client this falls back to the one-argument start, which launches the push
		// service itself.
		if (pushClient == null) {
			start(context);
			return;
		}
		String appKey = AndroidUtils.getMetaData(context, APP_KEY);
		if (TextUtils.isEmpty(appKey)) {
			appKey = PushClientConfig.getProductId();
		}

		String userId = PushClientConfig.getUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = AndroidUtils.getDeviceM2(context);
		}

		if (TextUtils.isEmpty(appKey)) {
			throw new Exception("APP_KEY is Empty");
		}

		if (TextUtils.isEmpty(userId)) {
			throw new Exception("userId is Empty");
		}

		if (!PushClientConfig.isSupportOpenApi(context)) {
			String secret = PushClientConfig.getAppSecret(context);
			if (TextUtils.isEmpty(secret)) {
				throw new Exception("APP_SECRET is Empty");
			}
		}
		
		// Registers key and user through the bound remote interface instead of starting the
		// service; the vendor steps that follow match the one-argument start.
		if (pushClient != null) {
			pushClient.registerClient(appKey, userId);
		} else {
			PushService.startPush(context, appKey, userId);
		}

		PushManufactureManager.getInstance().getPushManufacturer(context.getApplicationContext());
		PushManufactureManager.getInstance().register(context.getApplicationContext());
		PushManufactureManager.getInstance().turnOnPush(context.getApplicationContext());
		QDasManager.init(context.getApplicationContext());
		ThirdPartyManager.getInstance().queryPushStatus(context.getApplicationContext());
	}

  /**
   * The context must be non-null, since there is no check here as there is in start.
   */
  public void stop(Context context) {
    PushService.stopPush(context.getApplicationContext());
  }

  /**
   * 删除别名
   */
  public boolean unsetAlias(Context context) {
    if (context == null) {
      return false;
    }
    long now = System.currentTimeMillis();
    // Same five-second throttle and timestamp as setAlias; the unset command carries an empty
    // payload.
    if (now - time < 5 * 1000) {
      return false;
    }
    time = now;
    PushMessageManager.getInstance().sendCommand(context, "unset_alias", "");
    return true;
  }
}
