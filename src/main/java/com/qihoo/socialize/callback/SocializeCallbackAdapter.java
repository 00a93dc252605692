/*
 * Wraps a caller's listener so that any outcome first resets the manager's current platform and
 * then reaches the caller at most once. Each callback clears the wrapped listener after
 * forwarding.
 */
package com.qihoo.socialize.callback;

import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.SocializeListener;
import com.qihoo.socialize.SocializeManager;

import java.util.Map;

public class SocializeCallbackAdapter implements SocializeListener {

    private SocializeListener listener;
    private SocializeManager manager;

    public SocializeCallbackAdapter(SocializeManager manager, SocializeListener listener){
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * Runs on every callback, even after the listener has been cleared, so a repeated outcome
     * still resets the platform.
     */
    private void releaseManager(){
        if (manager != null) {
            manager.resetCurrentPlatform();
        }
    }


    @Override
    public void onCancel(String platform, int action) {
        // The reset comes before forwarding, so code in the caller's callback runs after it.
        releaseManager();

        if (listener != null) {
            listener.onCancel(platform, action);
        }

        listener = null;
    }

    @Override
    public void onComplete(String platform, int action, Map<String, String> data) {
        releaseManager();

        if (listener != null) {
            listener.onComplete(platform, action, data);
        }
        listener = null;
    }

    @Override
    public void onError(String platform, int action, SocializeException e) {
        releaseManager();

        if (listener != null) {
            listener.onError(platform, action, e);
        }

        listener = null;
    }
}
