/*
 * Registers a phone account by sending an uplink SMS, then polling a server until it reports the
 * outcome. A register call builds a one-time random code and puts it, with the hashed password and
 * mAuthKey.getFrom(), into the SMS text. The SMS goes out through the default SmsManager or
 * through MultiSimUtil for a chosen SIM. When the send broadcast reports success, a Handler
 * runnable calls CommonAccount.checkMobileSmsReg with that code every five seconds until the
 * server answers or 35 seconds pass. Outcomes reach IUpSmsRegListener, and destroy drops the
 * receiver and any queued check.
 */
package com.qihoo360.accounts.api.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UpSmsRegResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.MultiSimUtil;

import java.security.SecureRandom;

@Deprecated
public class UpSmsRegister {

    private static final String TAG = "ACCOUNT.UpSmsRegister";

    /**
     * Destination number for every registration SMS; register always passes this value to sendSMS.
     */
    private static final String UP_SMS_RECEIVER = "10690133603";

    /**
     * Delay in milliseconds before every result check, both the first one after the send is
     * confirmed and each retry.
     */
    private static final int CHECK_INTERNAL_TIME = 5000;
    /**
     * Total polling window in milliseconds, measured from mCheckStartTime; tryCheckResult stops
     * rescheduling once it is reached.
     */
    private static final int CHECK_RESULT_TIMEOUT = 35000;
    private final boolean DEBUG = false;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IUpSmsRegListener mListener;

    /**
     * One-shot listener for the send PendingIntent: it either reports a send failure or starts
     * polling, then unregisters itself and clears mReceiver so the next sendSMS registers a fresh
     * one.
     */
    private class SMSSendResultReceiver extends BroadcastReceiver {
        public static final String ACTION_SEND_SMS = "SENT_SMS_ACTION";

        public IntentFilter getFilter() {
            return new IntentFilter(ACTION_SEND_SMS);
        }

        @Override
        public void onReceive(Context context, Intent arg1) {
            // Any code other than RESULT_OK counts as a failed send, and no polling is scheduled.
            if (Activity.RESULT_OK != getResultCode()) {
                if (mListener != null) {
                    mListener.onRegError(10002, 20005, null, null);
                }
            } else {
                // The timeout window starts when the SMS is confirmed sent, not when register was
                // called.
                mCheckStartTime = System.currentTimeMillis();
                mHandler.postDelayed(mCheckResult, CHECK_INTERNAL_TIME);
            }
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }

    private SMSSendResultReceiver mReceiver = null;

    /**
     * Built lazily by mCheckResult with the current mRandCode and reused by every poll; register
     * sets it back to null so a new code gets a new request.
     */
    private UserCenterRpc mCheckResultHttpHelper = null;

    /**
     * One-time code sent inside the SMS and sent again to the server to look up this
     * registration's result.
     */
    private String mRandCode = null;

    private String mPassword;

    private long mCheckStartTime = 0;

    private class CheckRegResultWrapper extends AsyncStringPostRequestWrapper {
        public CheckRegResultWrapper(Context context, IHttpPostHelper helper) {
            super(context, helper);
        }

        /**
         * 注册结果尚未确定时返回的错误码，收到后继续轮询。
         */
        private static final int ERROR_CODE_KNOWN = 1020302;

        /**
         * Example: a reply handled 34000 ms after the send schedules one more check 5000 ms later,
         * while a reply handled at 35000 ms or later reports 10002/20006 and polling ends.
         */
        private void tryCheckResult() {
            // 累计时间未超过 CHECK_RESULT_TIMEOUT 时，间隔 CHECK_INTERNAL_TIME 后再次查询
            long passedTime = System.currentTimeMillis() - mCheckStartTime;
            if (passedTime < CHECK_RESULT_TIMEOUT) {
                mHandler.postDelayed(mCheckResult, CHECK_INTERNAL_TIME);
            } else {
                // 超时，放弃查询
                if (mListener != null) {
                    mListener.onRegError(10002, 20006, null, null);
                }
            }
        }

        @Override
        protected void dataArrival(String result) {
            UpSmsRegResultInfo rrRrsult = new UpSmsRegResultInfo();
            // A reply that cannot be parsed, or that has no data block, is treated like a pending
            // result and only reschedules.
            if (!(rrRrsult.from(result) && rrRrsult.data != null)) {
                // 和 ERROR_CODE_KNOWN 一样，解析失败时也继续查询
                tryCheckResult();
                return;
            }

            // mUserInfo is filled before the success test, so getUserInfo also returns the
            // server's fields after a failed registration reply.
            mUserInfo = new UserTokenInfo();
            if (rrRrsult.data != null) {
                mUserInfo.u = rrRrsult.data.mobile;
                mUserInfo.qid = rrRrsult.data.qid;
                mUserInfo.q = rrRrsult.data.q;
                mUserInfo.t = rrRrsult.data.t;
                mUserInfo.mSecPhoneNumber = rrRrsult.data.mobile;
            }
            if ("yes".equals(rrRrsult.data.isregsucc)) {
                if (mListener != null) {
                    mListener.onRegSuccess(mUserInfo);
                }
            } else {
                if (ERROR_CODE_KNOWN == rrRrsult.data.errno) {
                    // 忽略这个返回的数据，继续后边的工作
                    tryCheckResult();
                } else {
                    // 返回给调用层的直接抛出该错误
                    if (mListener != null) {
                        // Any other errno ends polling; the server's errno, message and mobile are
                        // passed on unchanged under 10000.
                        mListener.onRegError(10000, rrRrsult.data.errno, rrRrsult.data.errmsg,
                                rrRrsult.data.mobile);
                    }
                }
            }
        }

        @Override
        public void exceptionCaught(Exception e) {
            // Transport failures end polling without a retry; the listener gets 10001 with the
            // HTTP error code, or 20107 for any other exception type.
            int errorCode = 0;
            if (e instanceof HttpRequestException) {
                errorCode = ((HttpRequestException) e).getErrorCode();
            } else {
                errorCode = 20107;
            }

            if (mListener != null) {
                mListener.onRegError(10001, errorCode, e.getMessage(), null);
            }
        }
    }

    private UserTokenInfo mUserInfo = null;

    private final Runnable mCheckResult = new Runnable() {
        @Override
        public void run() {
            if (mCheckResultHttpHelper == null) {
                mCheckResultHttpHelper = new UserCenterRpc(mContext, mAuthKey,
                        "CommonAccount.checkMobileSmsReg")
                        .params("randCode", mRandCode);
            }
            // Each poll creates a new wrapper around the shared helper, and the wrapper's
            // callbacks decide whether to post this runnable again.
            new CheckRegResultWrapper(mContext, mCheckResultHttpHelper).execute();
        }
    };

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one.
     */
    private Handler mHandler = new Handler();

    private boolean mIsMultiSimCard = false;

    public UpSmsRegister(Context context, ClientAuthKey authKey, IUpSmsRegListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
        MultiSimUtil.init(mContext);
        // The multi-SIM answer is computed once, after MultiSimUtil.init, and cached for
        // isMultiSimCard.
        mIsMultiSimCard = MultiSimUtil.isMultiSimCard(context);
    }

    /**
     * 短信内容格式：{password}##{randCode}##{from}##no
     * <p>
     * {password}: 密码的 MD5，密码为空时为 auto。
     * <p>
     * {randCode}: 一次性的字符串，用于查询注册结果。 {from}: 渠道号。
     */
    private String generateNormalSmsContent(String password, String randCode) {
        // Example: password "abc" gives "MD5(abc)##randCode##from##no"; an empty or null password
        // gives "auto##randCode##from##no".
        StringBuffer sb = new StringBuffer();

        String mdPassword = password;
        if (null != mdPassword && !"".equals(mdPassword)) {
            mdPassword = MD5Util.getMD5code(mdPassword);
        } else {
            mdPassword = "auto";
        }

        sb.append(mdPassword)
                .append("##")
                .append(randCode)
                .append("##")
                .append(mAuthKey.getFrom())
                .append("##")
                .append("no");

        return sb.toString();
    }

    // 发送sms代码处理
    private void sendSMS(String destination, String content, MultiSimUtil.SimNo simNo) {
        // A receiver still waiting from an earlier send is reused rather than registered twice.
        if (mReceiver == null) {
            mReceiver = new SMSSendResultReceiver();
            mContext.registerReceiver(mReceiver, mReceiver.getFilter());
        }

        Intent intent = new Intent(SMSSendResultReceiver.ACTION_SEND_SMS);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        // A null simNo uses the default SmsManager; an exception there unregisters the receiver
        // and reports 10002/20005, the same as a failed send broadcast.
        if (simNo == null) {
            try {
                SmsManager manager = SmsManager.getDefault();
                manager.sendTextMessage(destination, null, content, pi, null);
            } catch (Exception e) {
                if (mReceiver != null) {
                    mContext.unregisterReceiver(mReceiver);
                    mReceiver = null;
                }

                if (mListener != null) {
                    mListener.onRegError(10002, 20005, null, null);
                }
            }
        } else {
            // With a SIM chosen, sending goes through MultiSimUtil with the same PendingIntent, so
            // the same receiver handles the result.
            MultiSimUtil.sendSms(mContext, destination, content, pi, simNo);
        }
    }

    /**
     * 释放掉所有资源
     */
    public void destroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // removeCallbacks cancels only a check still waiting in the Handler queue.
        mHandler.removeCallbacks(mCheckResult);

        mUserInfo = null;
    }

    public UserTokenInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 判断是否多卡机设备
     */
    public boolean isMultiSimCard() {
        return mIsMultiSimCard;
    }

    /**
     * 判断指定的 SIM 卡是否存在
     */
    public boolean isSimCardExist(MultiSimUtil.SimNo simNo) {
        return MultiSimUtil.isSimCardExist(mContext, simNo);
    }

    /**
     * 通过上行短信注册
     *
     * @param password 密码，不能为 null
     */
    public void register(String password) {
        // null is rejected here, and the two-argument overload also rejects an empty string, so
        // every accepted password is hashed rather than sent as "auto".
        if (password == null) {
            throw new IllegalArgumentException("Parameter 'Password' "
                    + "not set before call register");
        }
        register(password, null);
    }

    /**
     * 通过指定 SIM 卡发送上行短信注册
     *
     * @param password 密码，不能为空
     */
    public void register(String password, MultiSimUtil.SimNo simNo) {
        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("password is empty");
        }
        // Without a network the listener gets 10002/20100, and no code is generated and no SMS is
        // sent.
        if (!NetCheckUtil.isNetworkAvailable(mContext)) {
            if (mListener != null) {
                mListener.onRegError(10002, 20100, null, null);
            }
            return;
        }
        mPassword = password;

        // 生成码
        String deviceId = "";
        // Any failure to read the device id leaves it empty; the code still combines the time and
        // a random value.
        try {
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Activity.TELEPHONY_SERVICE);
            deviceId = manager.getDeviceId();
        } catch (Throwable t) {

        }
        // The string is the current time in decimal, then the device id, then a SecureRandom long
        // in hex; its MD5 becomes the one-time code.
        String randString = Long.toString(System.currentTimeMillis()) + deviceId
                + Long.toHexString(new SecureRandom().nextLong());
        mRandCode = MD5Util.getMD5code(randString);
        // Clearing the helper makes the next poll build a request carrying the new mRandCode
        // instead of an earlier one.
        mCheckResultHttpHelper = null;
        String content = generateNormalSmsContent(mPassword, mRandCode);
        sendSMS(UP_SMS_RECEIVER, content, simNo);
    }

}
