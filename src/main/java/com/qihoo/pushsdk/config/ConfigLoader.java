/*
 * Fetches over HTTP the push server address a session should use and parses it into a SessionInfo.
 * load() builds the URL from manifest meta-data plus the encoded app id, reads the whole body and
 * parses it as one JSON object. Missing meta-data, a network error, or an absent host, port or
 * timestamp all throw to the caller.
 */
package com.qihoo.pushsdk.config;

import android.content.Context;

import com.qihoo.pushsdk.utils.AndroidUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the dispatch server, whose URL is the manifest's meta-data PUSH_DISPATCH, which push server
 * this device is to connect to. The answer is JSON: host, port, heartbeat (ms), timestamp (ms).
 */
public class ConfigLoader {
    private final Context context;

    ConfigLoader(Context context) {
        this.context = context;
    }

    Context context() {
        return context;
    }

    SessionInfo load() throws Exception {
        String url = AndroidUtils.getMetaData(context, "PUSH_DISPATCH");
        if (url == null) {
            throw new IOException("no PUSH_DISPATCH meta-data");
        }
        String appId = PushConfigStore.getInstance().getProductId();
        // A null app id is sent as an empty value; an id such as my app is sent as my+app.
        url += "?app=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        // The stream is closed and the connection disconnected even when reading or parsing
        // throws.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // Without a heartbeat field, the store's clamped interval is used; with the store's
            // defaults, that is 60000 ms.
            long heartbeat = json.optLong("heartbeat", PushConfigStore.getInstance().getHeartBeatTimeOut());
            return new SessionInfo(json.getString("host"), json.getInt("port"), heartbeat, json.getLong("timestamp"));
        } finally {
            conn.disconnect();
        }
    }
}
