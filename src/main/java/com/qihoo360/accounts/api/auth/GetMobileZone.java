/*
 * Posts an area code to the account server asynchronously and passes back the zone and area_code
 * fields of the reply. The reply is parsed twice: GeneralInfo first decides success from errno,
 * then the raw string is read again as JSON for the two fields. Failures end in mListener.onError
 * with first code 10001 for no network or a transport failure, 10002 for an unreadable reply and
 * 10000 for a server errno.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IGetMobileZoneListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileZone
{
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	
	private final IGetMobileZoneListener mListener;

	public GetMobileZone(Context context, ClientAuthKey authKey, IGetMobileZoneListener listener) 
	{
		mContext = context;
		mAuthKey = authKey;
		mListener = listener;
	}
	
	public void getZone(String areaCode) 
	{
		if(!NetCheckUtil.isNetworkAvailable(mContext))
		{
			mListener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}
		
		UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, "CommonAccount.getMobileZoneByAreaCode");
		rpc.params("area_code", areaCode);
		new AsyncStringPostRequestWrapper(mContext, rpc){
			
			protected void dataArrival(String responseString) {
				GeneralInfo info = new GeneralInfo();
				if (!info.from(responseString)) {
					mListener.onError(10002, 20001, null);
					return;
				}
				
				if (info.errno != 0)
				{
					mListener.onError(10000, info.errno, info.errmsg);
					return;
				}
				
				try {
					JSONObject json = new JSONObject(responseString);
					// Missing fields become empty strings rather than failing, so onSuccess can
					// receive "" for the zone or the area code.
					String zone = json.optString("zone", "");
					String areaCode = json.optString("area_code", "");
					mListener.onSuccess(zone, areaCode);
				} catch (JSONException e) {
					mListener.onError(10002, 20001, null);
					return;
				}
				
			}

			// An HttpRequestException supplies its own error code; any other exception falls back
			// to 20107.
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
