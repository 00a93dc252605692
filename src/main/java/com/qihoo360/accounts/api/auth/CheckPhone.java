/*
 * Sends an area code plus phone number to the account server's checkPhone call asynchronously and
 * maps the reply to one of three listener outcomes: success, an unknown result, or an error. With
 * no network the listener gets an error at once and no request is made. Every outcome is delivered
 * only through the listener, since check itself returns nothing.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICheckPhoneListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class CheckPhone
{
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	
	private final ICheckPhoneListener mListener;

	public CheckPhone(Context context, ClientAuthKey authKey, ICheckPhoneListener listener) 
	{
		mContext = context;
		mAuthKey = authKey;
		mListener = listener;
	}
	
	public void check(String areaCode, String phone) 
	{
		if(!NetCheckUtil.isNetworkAvailable(mContext))
		{
			mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}
		
		UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.checkPhone");
		// The area code and number are joined with no separator, so area code "86" and phone "123"
		// are sent as "86123".
		rpc.params("account", areaCode + phone);
		new AsyncStringPostRequestWrapper(mContext, rpc){
			
			protected void dataArrival(String responseString) {
				GeneralInfo info = new GeneralInfo();
				if (!info.from(responseString)) {
					mListener.onError(10002, 20001, null);
					return;
				}
				
				// Errno 1109 is tested before the general nonzero check, so it reaches
				// onResultUnKnow rather than onError.
				if(info.errno == 1109)
				{    
					mListener.onResultUnKnow();
				}
				else
				{
					if (info.errno != 0)
					{
						mListener.onError(10000, info.errno, info.errmsg);
						return;
					}
					mListener.onSuccess();
				}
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
