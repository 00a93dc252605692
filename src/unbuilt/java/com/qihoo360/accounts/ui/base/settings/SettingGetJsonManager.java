/*
 * Downloads the area list from a fixed passport URL on an AsyncTask and reports it to a listener.
 * GetTask holds the Activity only through a weak reference, and each of its stages returns early
 * without calling the listener once the Activity is gone. The background step fetches the URL as a
 * string and keeps the text of the "data" array only when "errno" is 0. Any I/O, HTTP or JSON
 * failure leaves null, which onPostExecute reports as onError(10000, 20001, ...).
 */
package com.qihoo360.accounts.ui.base.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo360.accounts.api.http.HttpGetRequest;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGetJsonManager {

    private static final String GET_AREA_URL = "http://passport.example/index.php?o=data&m=area";

    @SuppressWarnings("unused")
    private static final String GET_NATION_URL = "http://passport.example/index.php?o=data&m=nation";

    public interface IGetJsonListener {

        public void onStart();

        public void onSuccess(String json);

        public void onError(int errNo, int netCode, String errMsg);
    }

    /**
     * Static, so it holds no reference to an outer instance; the listener is held strongly.
     */
    static class GetTask extends AsyncTask<String, Void, String> {
        final WeakReference<Activity> mWeakActivity;
        IGetJsonListener listener;

        public GetTask(Activity activity, IGetJsonListener listener) {
            mWeakActivity = new WeakReference<Activity>(activity);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // The activity is only checked here, not used, and a collected activity skips the
            // request entirely.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return null;
            }
            String resultData = null;
            HttpGetRequest getRequest = new HttpGetRequest();
            // params[0] is the URL, and getAreaJson passes exactly one.
            getRequest.setUri(URI.create(params[0]));
            StringHttpRequest httpRequest = new StringHttpRequest(getRequest);
            try {
                String resultString = httpRequest.requestString();
                JSONObject resultObject = new JSONObject(resultString);
                // getInt and getJSONArray throw JSONException when "errno" or "data" is missing or
                // of the wrong type, which also ends in null.
                if (0 == resultObject.getInt("errno")) {
                    resultData = resultObject.getJSONArray("data").toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpRequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            // An empty array arrives as "[]", which is not empty text, so it counts as success.
            if (TextUtils.isEmpty(result)) {
                if (listener != null) {
                    listener.onError(10000, 20001, "server response json error");
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so onStart precedes any result.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
            if (listener != null) {
                listener.onStart();
            }
        }

    }

    public void getAreaJson(Activity activity, IGetJsonListener listener) {
        // Each call creates a new task, since an AsyncTask instance can run only once.
        new GetTask(activity, listener).execute(GET_AREA_URL);
    }

    /**
     * 去掉
     */
    @Deprecated
    public void getNationJson(Activity activity, IGetJsonListener listener) {
    }

}
