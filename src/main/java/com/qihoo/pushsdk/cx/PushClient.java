/*
 * Keeps one push connection to a server open and hands incoming packets to a PushCallback. start()
 * asks ConfigDispatcher for session info, onConfigLoad stores it and startConnect opens a
 * PushConnection, onConnected stores the channel and bind() sends the session packet, and a
 * successful bind ack starts the ping cycle in which each pong schedules the next ping. Every
 * connect, send and delayed retry runs on one single-threaded scheduled executor. Send failures,
 * timeouts and lost connections all lead to onDisconnected, which closes everything and retries
 * with exponential backoff. stop() sets isStop, and every later entry point checks that flag.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.timeout.ErrorCallback;
import com.qihoo.pushsdk.timeout.TimeoutEvent;
import com.qihoo.pushsdk.timeout.TimeoutEventManager;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.ConfigLoader;
import com.qihoo.pushsdk.config.PushConfigStore;
import com.qihoo.pushsdk.config.SessionInfo;
import com.qihoo.pushsdk.transport.ConnectionListener;
import com.qihoo.pushsdk.transport.PacketCodec;
import com.qihoo.pushsdk.connection.PushConnection;
import com.qihoo.pushsdk.observer.PacketListener;
import com.qihoo.pushsdk.callback.PushCallback;
import com.qihoo.pushsdk.request.PushRequestInfo;
import com.qihoo.pushsdk.message.PacketFactory;
import com.qihoo.pushsdk.message.PushPacket;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Receives config results through ConfigDispatcher.Listener and connection and packet events
 * through PacketListener; mSocketChannel, mUsedPushConfig and the timeout manager are the state
 * these callbacks share.
 */
public class PushClient implements ConfigDispatcher.Listener, PacketListener<PushPacket> {

  private static final String TAG = PushClient.class.getSimpleName();
  /**
   * Once set by stop() it is never cleared, so a stopped client cannot be restarted and a new
   * instance is needed.
   */
  private boolean isStop = false;

  public String mDeviceId;


  /**
   * 当前长连接与服务器传输数据用的配置信息
   */
  private SessionInfo mUsedPushConfig;

  /**
   * 底层库stack的配置信息
   */
  private final PushConfigStore mStackConfig;

  private PushCallback pushMessageObserver;

  /**
   * 连接server的connection
   */
  private PushConnection mConnection;


  /**
   * schedule to send message to connection executor
   */
  private ScheduledExecutorService mScheduleExecutorService;

  /**
   * send ping future
   */
  private ScheduledFuture<?> mSendPingFuture;

  /**
   * connection的socket
   */
  private SocketChannel mSocketChannel;
  private ConfigDispatcher mConfigDispatcher;
  /**
   * The pending backoff task from reconnect(); a task that is not yet done stops a second
   * reconnect from being scheduled, and start() cancels it.
   */
  private ScheduledFuture<?> mReconnectingFuture;
  /**
   * Refers to the current mConnection, so each new connection replaces it and timeout events of
   * the old connection go with the old instance.
   */
  private TimeoutEventManager mResponseTimeOutEventManager;

  // 最后一次收消息的时间戳
  private long lastRecvTimestamp;

  /**
   * Exponent for the backoff delay; it is reset to 0 only by start() and by a successful bind ack.
   */
  private int mReconnectCount;

  /**
   * True from the config request until onConnected or a failed config load; isWorking() uses it so
   * start() and reconnect() do not open a second connection while one is being set up.
   */
  private boolean isConnecting;

  private Context mContext;

  /**
   * @param id 设备ID
   * @param binder 同时作为回调和Context使用
   */
  public <T> PushClient(String id, T binder) {
    mDeviceId = id;

    // One thread runs connects, sends and retries one at a time, in the order of their scheduled
    // times.
    mScheduleExecutorService = Executors.newScheduledThreadPool(1);
    mConfigDispatcher = ConfigDispatcher.getInstance(AppContext.getContext());
    mStackConfig = PushConfigStore.getInstance();
    // binder must be both a PushCallback and a Context, otherwise these casts throw
    // ClassCastException.
    pushMessageObserver = (PushCallback) binder;
    mContext = (Context) binder;
  }

  /**
   * 给服务器发送绑定包
   */
  private void bind() {
    if (isStop)
      return;

    // Binding needs an open channel and session info; without them the client goes back through
    // reconnect() to fetch new config instead of binding.
    if (mSocketChannel == null || !mSocketChannel.isConnected()) {
      LogUtils.d(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
      reconnect();
      return;
    }

    if (mUsedPushConfig == null) {
      LogUtils.d(TAG, "bind mUsedPushConfig is null");
      reconnect();
      return;
    }

    LogUtils.d(TAG, "bind mDeviceId:" + mDeviceId);
    PushRequestInfo requestInfo = new PushRequestInfo();
    requestInfo.setProductId(mStackConfig.getProductId());
    requestInfo.setDeviceId(mDeviceId);

    // 增加超时机制
    final PushPacket packet = PacketFactory.createSessionPacket(requestInfo, mUsedPushConfig);
    // The bind timeout event is registered only after the packet is actually sent; if it fires,
    // the connection is torn down and rebuilt through onDisconnected.
    try {
      sendMessage(packet, 0, new TimeoutEvent(packet, mStackConfig.getBindTimeout(),
          new TimeoutEvent.Listener() {

            @Override
            public void onTimeout(String eventId, boolean isReSend) {
              LogUtils.d(TAG, "bind ack timeout eventId:" + eventId);
              onDisconnected();
            }
          }), null);
    } catch (Exception e) {

      LogUtils.e(TAG, e.getLocalizedMessage(), e);
      QDasManager.onError(mContext, e, "error_qihoo");
    }
  }

  /**
   * Nulling mSocketChannel makes isConnected() false right away, and clearing the events stops
   * timeouts of the old connection from firing another onDisconnected.
   */
  private synchronized void disconnect() {
    LogUtils.d(TAG, "[disconnect]");
    if (mConnection != null)
      mConnection.close();
    if (mSocketChannel != null) {
      try {
        LogUtils.d(TAG, "mSocketChannel!=null,try to close");
        mSocketChannel.close();
      } catch (Exception e) {
        QDasManager.onError(mContext, e, "error_qihoo");
      }
      mSocketChannel = null;
    }
    if (mResponseTimeOutEventManager != null)
      mResponseTimeOutEventManager.clearEvents();
  }

  /**
   * 获取下次加载下发配置的间隔时间
   */
  private long getNextLoadConfigPending() {
    LogUtils.d(TAG, "getNextLoadConfigPending mGetDispatchListFailedCount:" + mReconnectCount);
    // Delay doubles with each attempt: count 0 gives 1000 ms, 1 gives 2000 ms, 3 gives 8000 ms.
    return (long) (Math.pow(2, mReconnectCount) * 1000);
  }

  private synchronized void reconnect() {
    if (isStop || isWorking())
      return;
    // At most one backoff task is pending, so repeated onDisconnected calls during the wait do not
    // pile up retries.
    if (mReconnectingFuture != null && !mReconnectingFuture.isDone())
      return;
    // 关闭channel和connection
    disconnect();

    // 等待多久执行下次拉取dispatch的任务
    long pendingTime = getNextLoadConfigPending();
    LogUtils.d(TAG, "[======= reconnect =======] pendingTime:" + pendingTime);
    // The count grows after the delay is computed, so after a good bind the retries wait 1000,
    // 2000, 4000 ms and so on.
    mReconnectCount++;

    mReconnectingFuture =
        mScheduleExecutorService.schedule(new Runnable() {

          @Override
          public void run() {
            // The state is checked again when the task runs, because start() or stop() may have
            // run during the wait.
            if (isStop || isWorking())
              return;

            setConnecting(true);
            // 发起拉取dispatch list任务
            mConfigDispatcher.requestConfig(PushClient.this, true);
          }
        }, pendingTime, TimeUnit.MILLISECONDS);
  }

  /**
   * 别名数据包发送失败时，通知调用者设置别名失败
   *
   * @param context context
   * @param packet 发送失败的数据包
   */
  private void sendErrorCallback(Context context, PushPacket packet) {
    // Only type 17 packets, the alias packets, produce a failure report; other failed packets are
    // only logged. An empty "sa" is sent on as an empty alias.
    if (packet.getMessageType() == 17) {
      String alias = packet.getParam("sa");
      if (TextUtils.isEmpty(alias)) {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_set_alias";
        pushMessageModel.alias = "";
        pushMessageModel.aliasSuccess = false;
        PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
      } else {
        PushMessageModel pushMessageModel = new PushMessageModel();
        pushMessageModel.messageSource = "qihoo";
        pushMessageModel.messageType = "key_on_set_alias";
        pushMessageModel.alias = alias;
        pushMessageModel.aliasSuccess = false;
        PushMessageManager.getInstance().sendMessage(context, pushMessageModel);
      }
    }
  }

  /**
   * upload Manufacturer DeviceToken to server
   *
   * @param token DeviceToken
   */
  private void sendManufacturerDeviceToken(String token) {
    // An empty argument, as passed from onRecvBindAck, means the token saved in preferences is
    // used; with no saved token nothing is sent.
    if (TextUtils.isEmpty(token)) {
      token =
          SharePreferenceUtils.getInstance(AppContext.getContext())
              .getManufacturerDeviceToken();
      if (TextUtils.isEmpty(token)) {
        return;
      }
    }

    String lastTimeMillis = SharePreferenceUtils
        .getInstance(AppContext.getContext())
        .getSendTokenLastTime();
    if (!TextUtils.isEmpty(lastTimeMillis)) {
      try {
        long lastSendTokenTime = Long.valueOf(lastTimeMillis);
        long currentTime = System.currentTimeMillis();
        //小于于24小时不会再发送Manufacturer Device Token
        if (Math.abs(lastSendTokenTime - currentTime) < 24 * 60 * 60 * 1000) {
          return;
        }
      } catch (Exception e) {
        QDasManager.onError(mContext, e, "error_qihoo");
      }
    }
    PushPacket pkt = PacketFactory.createBindPacket(token);
    sendMessage(pkt);
  }

  /**
   * 真正发送数据，如果发送数据异常将会返回异常错误
   *
   * @param pkt 数据
   */
  private void sendMessage(final PushPacket pkt) {
    // Unlike the four-argument overload, this path adds no timeout event, and any exception thrown
    // while sending is turned into an alias failure report through sendErrorCallback.
    try {
      // After stop() the executor is null, so sending becomes a no-op.
      if (mScheduleExecutorService == null)
        return;
      mScheduleExecutorService.schedule(new Runnable() {
        @Override
        public void run() {
          try {
            mConnection.send(mSocketChannel, pkt);
          } catch (Exception e1) {
            if (pkt != null && mContext != null) {
              sendErrorCallback(mContext, pkt);
            }
            QDasManager.onError(mContext, e1,
                "error_qihoo");
          }
        }
      }, 0, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      QDasManager.onError(mContext, e, "error_qihoo");
    }
  }

  private void sendPing() {
    // mSendPingFuture is set by sendMessage for type 0 packets, so only one ping can be waiting at
    // a time.
    if (mSendPingFuture != null && !mSendPingFuture.isDone()) {
      LogUtils.d(TAG, "Schedule to send ping, but has ping in schedule already\uff01");
      return;
    }

    // The ping is delayed to 15 s before the heartbeat interval ends: with a 60000 ms interval it
    // goes out after 45000 ms, and once it is sent a pong timeout that calls onDisconnected is
    // armed.
    final PushPacket pktPing = PacketFactory.createEmptyPacket();
    // 在心跳间隔到达前15s发送ping
    sendMessage(pktPing, mUsedPushConfig.getHeartbeatInterval() - 15000l, new TimeoutEvent(pktPing,
        mStackConfig.getPingTimeout(), new TimeoutEvent.Listener() {

          @Override
          public void onTimeout(String eventId, boolean isReSend) {
            LogUtils.d(TAG, "pong timeout eventId:" + eventId);
            onDisconnected();
          }
        }), null);
  }

  private void setConnecting(boolean connecting) {
    LogUtils.d(TAG, "setConnecting:" + connecting);
    this.isConnecting = connecting;
  }

  private void startConnect() {
    if (isStop)
      return;

    if (mUsedPushConfig == null) {
      LogUtils.d(TAG, "startConnect mUsedPushConfig is null");
      return;
    }

    // Each attempt builds a new connection, and that connection also acts as the timeout manager
    // for all later events.
    mConnection = new PushConnection(new ConnectionListener(this), new PacketCodec());
    mResponseTimeOutEventManager = mConnection;
    final InetSocketAddress address =
        new InetSocketAddress(mUsedPushConfig.getHost(), mUsedPushConfig.getPort());
    mScheduleExecutorService.schedule(new Runnable() {
      @Override
      public void run() {
        try {
          LogUtils.d(TAG, "[PushStackAgent try connecting remote]");
          // 连接服务器
          mConnection.connect(address);

          // 超时机制
          mResponseTimeOutEventManager.addEvent(new TimeoutEvent("" + TimeoutEvent.CONNECT_EVENT_ID,
              mStackConfig.getConnectTimeout(),
              new TimeoutEvent.Listener() {
                @Override
                public void onTimeout(String eventId, boolean isReSend) {
                  if (isReSend) {
                    LogUtils.d(TAG, "onEvent connecting timeout");
                    onDisconnected();
                  }
                }
              }));
        } catch (IOException e) {
          QDasManager.onError(mContext, e, "error_qihoo");
          // A failed connect call goes straight into the disconnect and backoff path.
          onDisconnected();
        }
      }
    }, 0, TimeUnit.MILLISECONDS);
  }

  public String getUid() {
    return mDeviceId;
  }

  public synchronized boolean isConnected() {
    // The link counts as alive only if something arrived within the heartbeat interval plus 10 s:
    // with a 60000 ms interval, 70000 ms of silence after the last bind ack, pong or message makes
    // this false.
    boolean isConnected =
        mSocketChannel != null
            && mSocketChannel.isConnected()
            && mUsedPushConfig != null
            && (System.currentTimeMillis() - lastRecvTimestamp) < (mUsedPushConfig.getHeartbeatInterval() + 10 * 1000l);

    LogUtils.d(TAG, "isConnected:" + isConnected);
    return isConnected;
  }

  public boolean isWorking() {
    return isConnected() || isConnecting;
  }

  @Override
  public void onConfigLoad(ConfigLoader loader, SessionInfo pc, boolean succ, int errorCode,
      boolean isSorted) {

    if (isStop)
      return;
    // On failure the session info is dropped, so bind() and the pong handler will not use old
    // server settings.
    if (!succ || pc == null || loader == null) {
      setConnecting(false);
      LogUtils.d(TAG, "onConfigLoad failed ,try again reason:" + errorCode);
      mUsedPushConfig = null;
      // 特殊错误情况，不再尝试自动重连
      switch (errorCode) {
        // Error code 1 stops retries and asks the callback to stop, according to the log line;
        // every other code goes into backoff.
        case 1: {
          LogUtils.d(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
          if (pushMessageObserver != null)
            pushMessageObserver.onStopRequest();
          return;
        }
        default: {
          LogUtils.d(TAG, "onConfigLoad failed!!!");
          // reconnect and request new config
          reconnect();
          return;
        }
      }
    }

    // Storing the config before startConnect() matters, because startConnect reads the host and
    // port from it.
    this.mUsedPushConfig = pc;
    startConnect();

  }

  @Override
  public void onConnected(SocketChannel channel) {
    setConnecting(false);
    LogUtils.d(TAG, "PushClient onConnected ");
    // A null channel is handled like a lost connection.
    if (channel == null) {
      onDisconnected();
      return;
    }
    this.mSocketChannel = channel;
    if (mResponseTimeOutEventManager != null) {
      // 连接成功 把mResponseTimeOutEventManager的连接事件干掉
      mResponseTimeOutEventManager.removeEvent("" + TimeoutEvent.CONNECT_EVENT_ID);
    }

    bind();

  }

  @Override
  public void onDisconnected() {
    LogUtils.d(TAG, "PushClient onDisconnected ");
    setConnecting(false);
    disconnect();
    // try to reconnect,
    reconnect();
  }

  @Override
  public void onRecvAliasAck(PushPacket pkt) {
    try {
      // The alias result goes to PushLocalService: "f" equal to "0" sets set_alias_success, and an
      // empty "sa" is sent as unset_alias instead of set_alias.
      if (mContext != null && pkt != null && pkt.getMessageType() == 17) {
        Intent intent = new Intent(mContext.getApplicationContext(), PushLocalService.class);
        String alias = pkt.getParam("sa");
        intent.putExtra("set_alias_success", TextUtils.equals(pkt.getParam("f"), "0"));
        if (TextUtils.isEmpty(alias)) {
          intent.putExtra("unset_alias", "");
        } else {
          intent.putExtra("set_alias", alias);
        }
        mContext.startService(intent);
      }
    } catch (Throwable throwable) {
      QDasManager.onError(mContext, throwable, "error_qihoo");
    }
  }

  @Override
  public void onRecvBindAck(PushPacket pkt) {
    LogUtils.d(TAG, "PushClient onRecvBindAck");
    if (mUsedPushConfig == null) {
      LogUtils.v(TAG, "onRecvBindAck mUsedPushConfig is null");
      return;
    }

    String bindResult = pkt.getParam("r");
    // Any "r" other than "0" returns before handleResponse, so the pending bind timeout event is
    // not answered here.
    if (!TextUtils.equals(bindResult, "0")) {
      LogUtils.d(TAG, "onRecvBindAck bind result server tell client r:0 success\uff0cr:1 fail");
      return;
    }

    // A successful bind resets the backoff and starts the liveness window used by isConnected().
    mReconnectCount = 0;
    lastRecvTimestamp = System.currentTimeMillis();
    try {
      if (pushMessageObserver != null)
        pushMessageObserver.onBindSuccess();

      if (mResponseTimeOutEventManager != null)
        mResponseTimeOutEventManager.handleResponse(pkt);

      // 如果有厂商的DeviceToken上传厂商的Token给服务端
      sendManufacturerDeviceToken("");

      // Starts the heartbeat; from here each pong calls sendPing again.
      sendPing();
    } catch (Exception e) {
      LogUtils.e(TAG, "onRecvBindAck exception ", e);
      QDasManager.onError(mContext, e, "error_qihoo");
    }
  }

  @Override
  public void onRecvManufacturerTokenAck(PushPacket pkt) {
    SharePreferenceUtils
        .getInstance(AppContext.getContext())
        .setSendTokenLastTime(System.currentTimeMillis() + "");
  }

  @Override
  public void onRecvMessage(PushPacket pkt) {
    // Any incoming message keeps the connection alive for isConnected(), even without a pong.
    lastRecvTimestamp = System.currentTimeMillis();
    String ack = pkt.getParam("ack");

    boolean isSendMessageToApp = false;
    if (pushMessageObserver != null)
      isSendMessageToApp = pushMessageObserver.handleMessageBatch(pkt);

    // The server gets an ack only when the packet has an "ack" value and the callback says it
    // delivered the batch to the app.
    if (!TextUtils.isEmpty(ack) && isSendMessageToApp) {
      PushPacket replyPacket = PacketFactory.createAckPacket(ack);
      try {
        sendMessage(replyPacket, 0, null, null);
      } catch (Exception e) {
        LogUtils.e(TAG, e.getLocalizedMessage(), e);
        QDasManager.onError(mContext, e, "error_qihoo");
      }
    } else {
      LogUtils.e(TAG, String.format("the ack is null and isSendMessageToApp:%b,please check", isSendMessageToApp));
    }
  }

  @Override
  public void onRecvPong(PushPacket pkt) {

    if (mUsedPushConfig == null) {
      LogUtils.v(TAG, "onRecvPong mUsedPushConfig is null");
      return;

    }
    // Updating the time before sendPing keeps isConnected() true across the ping cycle.
    lastRecvTimestamp = System.currentTimeMillis();

    try {
      if (mResponseTimeOutEventManager != null) {
        mResponseTimeOutEventManager.handleResponse(pkt);
      }
      sendPing();
    } catch (Exception e) {
      QDasManager.onError(mContext, e, "error_qihoo");
    }
  }

  @Override
  public void onRecvUnbindAck(PushPacket pkt) {
    if (pushMessageObserver != null) {
      // An unbind ack asks the owner to stop; it does not close the connection here.
      pushMessageObserver.onStopRequest();
    }
    if (mResponseTimeOutEventManager != null) {
      mResponseTimeOutEventManager.handleResponse(pkt);
    }
  }

  @Override
  public void onSendBind(PushPacket pkt, boolean isReSend) {

  }

  @Override
  public void onSendMsgAck(PushPacket pkt, boolean isReSend) {

  }

  @Override
  public void onSendPing(PushPacket pkt, boolean isReSend) {

  }

  @Override
  public void onSendUnBind(PushPacket pkt, boolean isReSend) {

  }

  public void sendCommand(String action, String message) {
    // Both alias actions build the same packet from the message text and are matched
    // case-insensitively; unknown actions are ignored.
    if ("set_alias".equalsIgnoreCase(action) || "unset_alias".equalsIgnoreCase(action)) {
      // 用户输入的命令是设置一个别名 注册
      PushPacket packet = PacketFactory.createTokenPacket(message);
      sendMessage(packet);
    } else if ("manufacturer_token".equalsIgnoreCase(action)) {
      // 上传厂商的DeviceToken
      sendManufacturerDeviceToken(message);
    }
  }

  /**
   * isStop is checked again when the task runs, because stop() may come after scheduling. With no
   * connection or channel the packet is silently dropped, and the timeout event is added only
   * after a send succeeds, so a failed send arms no timeout and only the ErrorCallback hears of
   * it.
   */
  public void sendMessage(final PushPacket packet, long delayTime, final TimeoutEvent event,
      final ErrorCallback callback) {

    if (isStop)
      return;
    ScheduledFuture future = mScheduleExecutorService.schedule(new Runnable() {

      @Override
      public void run() {
        if (isStop)
          return;
        if (mConnection != null && mSocketChannel != null) {
          try {
            mConnection.send(mSocketChannel, packet);
            if (event != null) {
              LogUtils.d(TAG, "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
              if (mResponseTimeOutEventManager != null)
                mResponseTimeOutEventManager.addEvent(event);
            }
          } catch (Exception e) {
            if (callback != null)
              callback.onError(e);
            QDasManager.onError(mContext, e, "error_qihoo");
          }
        }
      }
    }, delayTime, TimeUnit.MILLISECONDS);

    // 类型0为ping包
    if (packet.getMessageType() == 0) {
      // The future of a ping is kept so that sendPing can tell a ping is still waiting.
      mSendPingFuture = future;
    }

  }

  /**
   * Any packet object that is not a PushPacket makes this cast throw ClassCastException.
   */
  public void sendMessage(Object packet, long delayTime, TimeoutEvent event, ErrorCallback callback) {
    sendMessage((PushPacket) packet, delayTime, event, callback);
  }

  /**
   * 发起连接
   */
  public boolean start() {
    // 判断是否已连接或正在连接中
    if (isStop || isWorking())
      return true;
    // Returns true on every path; marking the client as connecting first makes pending backoff
    // tasks and reconnect() skip while the new attempt runs.
    setConnecting(true);
    if (mReconnectingFuture != null && !mReconnectingFuture.isDone())
      mReconnectingFuture.cancel(true);
    disconnect();

    // clear past count
    mReconnectCount = 0;

    // 发起拉取dispatch list任务
    mConfigDispatcher.requestConfig(this, true);
    return true;
  }

  /**
   * 停止连接
   */
  public void stop() {
    if (isStop)
      return;
    // The flag is set first so that tasks already queued or running see it and return;
    // shutdownNow() then interrupts them, and the channel is closed last.
    isStop = true;

    if (mResponseTimeOutEventManager != null) {
      mResponseTimeOutEventManager.clearEvents();
      mResponseTimeOutEventManager = null;
    }

    if (mScheduleExecutorService != null) {
      mScheduleExecutorService.shutdownNow();
      mScheduleExecutorService = null;
    }
    mConfigDispatcher = null;
    pushMessageObserver = null;
    mDeviceId = null;
    disconnect();
  }
}
