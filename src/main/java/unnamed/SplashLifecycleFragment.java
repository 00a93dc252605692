/*
 * Forwards this fragment's start, resume, stop and destroy callbacks to an optional listener, so
 * its holder can follow the host Activity's lifecycle.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;

public class SplashLifecycleFragment extends Fragment{
	
	private LifecycleListener lifecycle;
	
	public void setLifecycle(LifecycleListener listener){
		lifecycle = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each callback calls super first and skips forwarding while no listener is set.
		if (null != lifecycle) {
			lifecycle.onDestroy();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (null != lifecycle) {
			lifecycle.onResume();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (null != lifecycle) {
			lifecycle.onStart();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (null != lifecycle) {
			lifecycle.onStop();
		}
	}

}
