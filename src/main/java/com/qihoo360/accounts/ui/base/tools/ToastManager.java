/*
 * Shows short messages for the accounts UI through one process-wide instance. showToast picks a
 * path by whether notifications are enabled: if so, it first offers the message to a pluggable
 * IToast and falls back to a reused system Toast on the main thread; if not, and the context is an
 * Activity, it builds a Dialog from the IErrorDialog class given to setToastDialog. Both setters
 * change shared state that every later call sees. View work goes through execOnUiThread, so
 * callers may call from any thread.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;
import com.qihoo360.accounts.ui.base.v.IToast;

import java.lang.ref.WeakReference;

public class ToastManager {

    /**
     * Held weakly so the Toast can be collected; while it is still alive, showToastByNew reuses it
     * through setText, so a new message replaces the shown one instead of queueing another Toast.
     */
    private WeakReference<Toast> mToastRef;

    private IToast mToast;
    private Class<? extends IErrorDialog> mToastDialog = null;

    private ToastManager() {

    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialization makes it a single instance.
     */
    private static class SingletonInstance {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    private void execOnUiThread(Runnable run) {
        Looper uiLooper = Looper.getMainLooper();
        if (null == uiLooper) {
            return;
        }
        // Runs inline when already on the main thread; otherwise posts to a new main-looper
        // Handler, so the runnable executes later and the caller does not wait for it.
        if (Looper.myLooper() == uiLooper) {
            run.run();
        } else {
            Handler uiHandler = new Handler(uiLooper);
            uiHandler.post(run);
        }
    }

    public static ToastManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private void showToastByNew(Context context, CharSequence msg) {
        Toast toast;
        if (null != mToastRef && null != mToastRef.get()) {
            toast = mToastRef.get();
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            mToastRef = new WeakReference<Toast>(toast);
        }
        toast.show();
    }

    private void showToastInternal(final Context context, final CharSequence msg) {
        if (null == context) {
            return;
        }
        // With no IToast set, or one that returns false, the message falls through to the system
        // Toast; the IToast call itself runs on the caller's thread.
        if (null == mToast || !mToast.showToast(context.getApplicationContext(), msg)) {
            execOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastByNew(context, msg);
                }
            });
        }
    }

    private Dialog showToastDialogInternal(Activity act, CharSequence msg, final DialogToastClickListener listener) {
        IErrorDialog toastdialog = null;
        try {
            // newInstance needs an accessible no-argument constructor; if no class was set, the
            // NullPointerException is caught as well and the method returns null without showing
            // anything.
            toastdialog = mToastDialog.newInstance();
        } catch (Exception e) {
        }
        if (null == toastdialog) {
            return null;
        }
        final Dialog realDialog = new Dialog(act, R.style.qihoo_accounts_dialog_style);
        realDialog.setCanceledOnTouchOutside(true);
        View contentview = toastdialog.onCreateDialogView(act.getLayoutInflater());
        // The confirm button dismisses the dialog before notifying the caller's listener; the
        // title is passed as an empty string.
        toastdialog.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {

            @Override
            public void onClick(int which) {
                realDialog.dismiss();
                if (null != listener) {
                    listener.onClick();
                }
            }
        }, "", msg, ResourceReadUtils.getString(act, R.string.qihoo_accounts_dialog_error_btn_confirm));
        realDialog.setContentView(contentview);
        realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(act), ViewGroup.LayoutParams.WRAP_CONTENT);

        // When the activity is finishing, the dialog is never shown and null is returned.
        if (!act.isFinishing()) {
            realDialog.show();
            return realDialog;
        }
        return null;
    }

    public void showToast(Context context, CharSequence msg) {
        showToast(context, msg, null);
    }

    /**
     * listener is used only on the dialog path; the Toast path ignores it.
     */
    public void showToast(Context context, final CharSequence msg, final DialogToastClickListener listener) {
        if (NotificationUtils.isNotificationEnable(context)) {
            // 通知开关打开的时候用Toast
            showToastInternal(context, msg);
        } else {
            // 通知开关关闭的时候必须用dialog
            boolean isActivity = context instanceof Activity;
            // With notifications off and a context that is not an Activity, nothing is shown and
            // the listener never fires.
            if (isActivity) {
                final Activity act = (Activity) context;
                execOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastDialogInternal(act, msg, listener);
                    }
                });
            }
        }
    }

    public void setToast(IToast toast) {
        mToast = toast;
    }

    public void setToastDialog(Class<? extends IErrorDialog> dialogClass) {
        mToastDialog = dialogClass;

    }

    public interface DialogToastClickListener {
        void onClick();
    }
}
