/*
 * Queries the account server's UserInfo.getThirdByApp call for one bound app, authenticated by a
 * single cookie, and returns the parsed RpcResponseInfo to an ICommonListener. Null arguments and
 * a missing network are reported synchronously, before any request is built; server replies arrive
 * later on the async wrapper's callbacks. A zero errno means success, and anything else, including
 * an unparseable body, becomes onError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 获取第三方账号信息
 */
public class GetThirdByApp
{
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	
	private final ICommonListener mListener;

	private final String PARAMS_BIND_APP_KEY = "bindapp"; // 需要执行查询的app

	public GetThirdByApp(Context context, ClientAuthKey authKey, ICommonListener listener) 
	{
		mContext = context;
		mAuthKey = authKey;
		mListener = listener;
	}

	public void check(String cookieKey, String cookieValue, String bindApp) 
	{
		// All three arguments are required; any null one stops here with codes 10002 and 20015,
		// before the network check runs.
		if(cookieKey == null || cookieValue == null || bindApp == null)
		{
			mListener.onError(10002, 20015, "无效的参数");
			return;
		}
		
		if(!NetCheckUtil.isNetworkAvailable(mContext))
		{
			mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}

		UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "UserInfo.getThirdByApp");
		rpc.cookie(cookieKey, cookieValue);
		rpc.params(PARAMS_BIND_APP_KEY, bindApp);
		new AsyncStringPostRequestWrapper(mContext, rpc) {

			protected void dataArrival(String responseString) {
				RpcResponseInfo info = new RpcResponseInfo();
				// An unparseable body is reported with an empty message, whereas the server-error
				// path forwards errmsg.
				if (!info.from(responseString)) {
					if (mListener != null) {
						mListener.onError(10002, 20001, "");
						return;
					}
					return;
				}
				if (info.errno == 0) {
					if (mListener != null) {
						mListener.onSuccess(info);
					}
				} else if (mListener != null) {
					mListener.onError(10000, info.errno, info.errmsg);
				}
			}

			public void exceptionCaught(Exception e) {
				int errCode = 20107;
				if (e instanceof HttpRequestException) {
					errCode = ((HttpRequestException) e).getErrorCode();
				}
				mListener.onError(10001, errCode,
						e.getMessage());
			}
		}.execute();
	}

}
