/*
 * Holds a context and two ints so that NetworkVerifier.dispatch can be called with them later,
 * wherever a Runnable is accepted.
 */
package app.support;

import android.content.Context;

import com.lorverel.sdk.NetworkVerifier;

public final class DeferredCall implements Runnable {

    public final Context context;

    public final int type, flags;

    public DeferredCall(Context context, int type, int flags) {
        this.context = context;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public void run() {
        NetworkVerifier.dispatch(context, type, flags);
    }
}
