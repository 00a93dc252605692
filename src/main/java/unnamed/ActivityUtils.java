/*
 * Reports whether an Activity is unusable: null, finishing, or destroyed, where the destroyed
 * check runs only on API 17 and above.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
	
	/**
	 * 判断Activity是否已不可用 (为空、正在结束或已destroy时返回true)
	 */
	public static boolean isActivityGone(Activity activity) {

		if(activity == null || activity.isFinishing() || 
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
			return true;
		}
		
		return false;
	}
	
}
