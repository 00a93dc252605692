/*
 * A subclass supplies dataArrival and exceptionCaught, then calls execute. Each execute call
 * starts a new "account-request" thread. That thread runs post, passes the body through the
 * helper's deCryptResult, and posts exactly one of the two callbacks to the main looper. post
 * fills mCookies before it returns, so the map is already filled when dataArrival runs.
 */
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a form to the account server on a background thread and hands the answer (text) or the
 * failure to the main thread. The cookies the server set are kept for getCookie().
 */
public abstract class AsyncStringPostRequestWrapper {
    private final IHttpPostHelper mHelper;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never cleared, so repeated execute calls merge cookies by name, later values replacing
     * earlier ones.
     */
    private final Map<String, String> mCookies = new HashMap<String, String>();
    private String mCookie;

    /** cookie: sent in place of the helper's own when given (SendSmsCode passes none). */
    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper, String cookie) {
        this(context, helper);
        mCookie = cookie;
    }

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        mHelper = helper;
    }

    protected abstract void dataArrival(String data);

    public abstract void exceptionCaught(Exception e);

    /** The cookies of the answer, by name. */
    public Map<String, String> getCookie() {
        return mCookies;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure in deCryptResult is caught below like a network failure and
                    // reaches exceptionCaught.
                    final String data = mHelper.deCryptResult(post());
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dataArrival(data);
                        }
                    });
                } catch (final Exception e) {
                    // This covers HttpRequestException, whose error code holds the HTTP status or
                    // 20107, as well as I/O and timeout errors.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            exceptionCaught(e);
                        }
                    });
                }
            }
        }, "account-request").start();
    }

    private String post() throws Exception {
        URI uri = mHelper.getUri();
        if (uri == null) {
            // With no address, the request fails before any connection is opened.
            throw new HttpRequestException(20107, "no server address");
        }
        StringBuilder form = new StringBuilder();
        // The pairs are joined in the map's iteration order, and a null value is sent as empty.
        // For example, {method=a b, from=x} gives "method=a+b&from=x".
        for (Map.Entry<String, String> param : mHelper.getCryptedParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading may each take up to 15 seconds before the request fails with
            // an exception.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A cookie given to the constructor wins over the helper's; when both are null, no
            // Cookie header is sent.
            String cookie = mCookie != null ? mCookie : mHelper.getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, fails with the status as the
            // error code.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException(status, "HTTP " + status);
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line's header key is null; equalsIgnoreCase(null) returns false, so
                // that entry is skipped.
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String setCookie : header.getValue()) {
                    // Only the name=value part before the first ';' is kept. For example, "Q=abc;
                    // path=/" stores Q→abc. A value containing '=' keeps everything after the
                    // first one, and a pair with no name or no '=' is dropped.
                    String pair = setCookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        mCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
                // the loop reads the whole body.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
