/*
 * Hooks a lifecycle listener to an Activity by placing a headless SplashLifecycleFragment under a
 * tag in that Activity's fragment manager, reusing one already added under the same tag. Contexts
 * that are not Activities are ignored, so no callbacks arrive for them.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

public class FragmentAttacher {
    public FragmentAttacher() {
    }

    private static Activity getActivity(Context context) {
        return context != null && context instanceof Activity ? (Activity)context : null;
    }

    private static SplashLifecycleFragment getFragment(Activity activity, String tag) {
        return findOrAddFragment(activity.getFragmentManager(), tag);
    }

    private static SplashLifecycleFragment findOrAddFragment(FragmentManager fm, String tag) {
        SplashLifecycleFragment current = (SplashLifecycleFragment)fm.findFragmentByTag(tag);
        if (current == null) {
            current = new SplashLifecycleFragment();
            // commitAllowingStateLoss lets the add go through even after the Activity has saved
            // its state, where a plain commit would throw.
            fm.beginTransaction().add(current, tag).commitAllowingStateLoss();
        }

        return current;
    }

    private static void attachToActivity(Activity activity, LifecycleListener lifecycleListener, String tag) {
        SplashLifecycleFragment fragment = getFragment(activity, tag);
        fragment.setLifecycle(lifecycleListener);
    }


    public static void attachToContext(Context context, LifecycleListener lifecycle, String tag) {
        Activity activity = getActivity(context);
        if (activity != null) {
            attachToActivity(activity, lifecycle, tag);
        }
    }

}
