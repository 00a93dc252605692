/*
 * Keeps one process-wide location callback in a lazily created singleton; getInstance returns null
 * until init has run, and repeated init calls keep the same instance and only replace the
 * callback.
 */
package com.qihoo360.accounts.api;

import com.qihoo360.accounts.api.auth.i.ILocationCallback;

public class QihooLocationManager 
{
	private ILocationCallback mLocationCallback;

	public static volatile QihooLocationManager mInstance;

	private QihooLocationManager(ILocationCallback locationCallback) 
	{
		mLocationCallback = locationCallback;
	}

	public static QihooLocationManager getInstance() 
	{
		return mInstance;
	}

	/**
	 * Double-checked locking: the volatile field publishes the new instance to other threads, and
	 * a caller that loses the race just swaps the callback instead of creating a second instance.
	 */
	public static void init(ILocationCallback locationCallback) 
	{
		if (mInstance == null) 
		{
			synchronized(QihooLocationManager.class)
			{
				if (mInstance == null) 
				{
					mInstance = new QihooLocationManager(locationCallback);
				}
				else
				{
					mInstance.setLocationCallback(locationCallback);
				}
			}
		}
		else
		{
			mInstance.setLocationCallback(locationCallback);
		}
	}

	public ILocationCallback getLocationCallback() 
	{
		return mLocationCallback;
	}

	public void setLocationCallback(ILocationCallback locationCallback) 
	{
		mLocationCallback = locationCallback;
	}
}
