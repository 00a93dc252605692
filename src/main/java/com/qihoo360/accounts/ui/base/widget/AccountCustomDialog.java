/*
 * A Dialog with an optional timeout. setTimeout posts a runnable on the main looper; when the
 * runnable runs and the dialog is still showing, it notifies the listener and dismisses the
 * dialog. dismiss removes any pending run first.
 */
package com.qihoo360.accounts.ui.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A dialog of the account pages that may give up after a time: the listener hears it, then it closes. */
public class AccountCustomDialog extends Dialog {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimeoutListener mTimeoutListener;

    public AccountCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each call posts another run of the same Runnable and replaces the listener. dismiss removes
     * every queued run.
     */
    public void setTimeout(long millis, ITimeoutListener listener) {
        mTimeoutListener = listener;
        mHandler.postDelayed(mTimeout, millis);
    }

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // A dialog that is already closed gets no timeout callback.
            if (isShowing()) {
                if (mTimeoutListener != null) {
                    mTimeoutListener.onTimeout(AccountCustomDialog.this);
                }
                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeout);
        super.dismiss();
    }

    public interface ITimeoutListener {
        void onTimeout(Dialog dialog);
    }
}
