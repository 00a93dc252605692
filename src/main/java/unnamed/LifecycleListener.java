package unnamed;

/**
 * The host page's lifecycle, relayed by SplashLifecycleFragment.
 */
public interface LifecycleListener {
    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
