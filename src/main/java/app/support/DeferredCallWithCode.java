/*
 * Holds a context and one code so that a later run() calls NetworkVerifier.dispatch with that code
 * and a fixed third argument of 1002.
 */
package app.support;

import android.content.Context;

import com.lorverel.sdk.NetworkVerifier;

public final class DeferredCallWithCode implements Runnable {

    public final Context context;

    public final int code;

    public DeferredCallWithCode(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void run() {
        NetworkVerifier.dispatch(context, code, 1002);
    }
}
