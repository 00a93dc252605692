/*
 * A Dialog that keeps the current dialog in a static field and holds its context through a weak
 * reference. dismissCurrent hides whatever dialog is stored in that field and resets it to null.
 * onKey routes the back key to dismissCurrent, and onCancel shows a short toast only while the
 * context is still reachable.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class WaitDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {

    //弱引用持有context
    public WeakReference<Context> contextRef;
    //当前的Dialog
    public volatile static WaitDialog instance = null;

    //对话框隐藏
    public static void dismissCurrent() {
        if (instance != null && instance.isShowing()) instance.dismiss();
        // The field is cleared even when the dialog was not showing, so a repeated call does
        // nothing.
        instance = null;
    }

    protected WaitDialog(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Context context = contextRef.get();
        if (context != null) {
            Toast.makeText(context, "cancel", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //用户按下返回键隐藏消失
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissCurrent();
            // Returning true consumes the back key, so the dialog's default key handling does not
            // also act on it.
            return true;
        }
        return false;
    }
}
