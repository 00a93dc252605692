/*
 * Sends a user's custom info fields to the account server's modifyUserCustomInfo call,
 * authenticated by one cookie and keyed by qid, and reports the outcome to an ICommonListener.
 * Argument and network checks run synchronously; the response is handled on the async wrapper's
 * callbacks. On success the listener receives an RpcResponseInfo built as a string-type response
 * and carrying the cookies from the HTTP reply.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * 修改用户个人信息
*/
public class ModifyUserCustomInfo 
{
	private final static String TAG = "ACCOUNT.modifyUserinfo";

	private final Context mContext;
	private final ClientAuthKey mAuthKey;

	private final ICommonListener mListener;

	private final String PARAMS_QID_KEY = "qid";
	private final String PARAMS_FIELDS_DATA_KEY = "fields_data";

	public ModifyUserCustomInfo(Context context, ClientAuthKey authKey, ICommonListener listener) 
	{
		mContext = context;
		mAuthKey = authKey;

		mListener = listener;
	}

	public final void request(String cookieKey, String cookieValue, String qid, String fieldsData)
	{
		if(cookieKey == null || cookieValue == null || qid == null || fieldsData == null)
		{
			mListener.onError(10002, 20015, "无效的参数");
			return;
		}
		if(!NetCheckUtil.isNetworkAvailable(mContext))
		{
			mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}

		UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.modifyUserCustomInfo");
		rpc.cookie(cookieKey, cookieValue);
		rpc.params(PARAMS_QID_KEY, qid);
		rpc.params(PARAMS_FIELDS_DATA_KEY, fieldsData);

		new AsyncStringPostRequestWrapper(mContext, rpc){

			protected void dataArrival(String responseString) 
			{
				RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
				// Cookies are attached before parsing, so the info object handed to onSuccess
				// already holds them.
				info.setCookies(this.getCookie());
				// Parse failure and a nonzero errno share one branch, so both report first code
				// 10000 with whatever errno and errmsg the info object holds.
				if(!info.from(responseString)
						|| info.errno != 0)
				{
					mListener.onError(10000, info.errno, info.errmsg);
					return;
				}
				mListener.onSuccess(info);
			}

			public void exceptionCaught(Exception e) 
			{
				int errCode = 20107;
				if (e instanceof HttpRequestException) 
				{
					errCode = ((HttpRequestException) e).getErrorCode();
				}
				mListener.onError(10001, errCode, e.getMessage());
			}
		}.execute();
	}
}
