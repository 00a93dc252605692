package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the China Telecom one-tap auth SDK (a carrier sign-in service, not served by any
 * registry here). It keeps the app id and key it is given and answers as the SDK does when the
 * carrier's gateway can't be reached: every request fails with a result code and its message, on
 * the main thread.
 */
public class CtAuth {
    /** The result code of a request the carrier's gateway did not answer. */
    public static final int RESULT_GATEWAY_UNREACHABLE = 80001;
    public static final String MSG_GATEWAY_UNREACHABLE = "carrier gateway unreachable";

    private static final CtAuth INSTANCE = new CtAuth();

    private Context context;
    private String appId;
    private String appKey;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, Object config) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /** Asks for the masked number of the SIM on the data network. */
    public void requestPreLogin(Object config, ResultListener listener) {
        answer(listener);
    }

    /** Asks for the access code that the app's server trades for the number. */
    public void requestPreCode(Object config, ResultListener listener) {
        answer(listener);
    }

    private void answer(final ResultListener listener) {
        final String data;
        try {
            data = new JSONObject().put("result", context == null ? -1 : RESULT_GATEWAY_UNREACHABLE)
                    .put("msg", context == null ? "not initialised" : MSG_GATEWAY_UNREACHABLE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(data);
            }
        });
    }
}
