/*
 * Performs blocking HTTP and HTTPS GET requests and returns the response body as a string, or null
 * on any exception. Each method opens a connection, sets timeouts and optional headers from a map,
 * connects, and reads the body through readStream, which drains and closes the stream. The HTTPS
 * variants can route the request through a given Network, and httpsGetWithTrace also splices the
 * response's Trace-Id header into the body text. Each call logs the URL and the outcome through
 * LogUtils2.
 */
package app.support;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils2 {

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, closes both streams, and
     * decodes the bytes with the platform default charset; any I/O error returns null.
     */
    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                bo.write(buffer, 0, len);
            }
            bo.close();
            is.close();
            byte[] bs = bo.toByteArray();
            return new String(bs);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The method argument is the full URL, and timeout, in milliseconds, is applied to both
     * connect and read. Headers from m are set one by one, so each key ends up with the value
     * stored for it in the map.
     */
    public static String httpGet(String method, HashMap<String, String> m, int timeout) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            LogUtils2.info("HTTP-GET", method);
            URL url = new URL(method);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置请求方式为GET
            conn.setRequestMethod("GET");
            //手动设置conn的属性为自动重定向
            conn.setInstanceFollowRedirects(true);
            // 设置请求头信息
            if (m != null) {
                for (String key : m.keySet()) {
                    conn.setRequestProperty(key, m.get(key));
                }
            }
            // 连接
            conn.connect();
            // Any status other than 200, including other 2xx codes, leaves result null, but the
            // call still returns normally and logs that null.
            if (conn.getResponseCode() == 200) {
                //读取返回对象
                InputStream inputStream = conn.getInputStream();
                result = readStream(inputStream);
            }
            conn.disconnect();
            LogUtils2.info("result", result);
            return result;
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            return null;
        }
    }

    /**
     * With a non-null Network the connection is opened on that network rather than the process
     * default. The cast to HttpsURLConnection throws for a plain http URL, and the catch then
     * returns null. Both timeouts are fixed at 10 seconds.
     */
    public static String httpsGet(String method, HashMap<String, String> m, Network network) {
        HttpsURLConnection conn = null;
        String result = null;
        try {
            LogUtils2.info("HTTPS-GET", method);
            URL url = new URL(method);
            conn = (HttpsURLConnection) ((network == null) ? url.openConnection() : network.openConnection(url));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            //设置doOutput属性为false表示不使用此urlconnection写入数据
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            //get方式的请求
            conn.setRequestMethod("GET");
            //手动设置conn的属性为自动重定向
            conn.setInstanceFollowRedirects(true);
            // Content-Type is set before the caller's headers, so an entry in m with the same key
            // replaces it.
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // 设置请求头信息
            if (m != null) {
                for (String key : m.keySet()) {
                    conn.setRequestProperty(key, m.get(key));
                }
            }
            // 连接
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                result = readStream(inputStream);
            }
            conn.disconnect();
            LogUtils2.info("result", result);
            return result;
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            return null;
        }
    }

    /**
     * Unlike httpsGet, this casts only to HttpURLConnection, so plain http URLs also work, and the
     * caller chooses the timeout.
     */
    public static String httpsGetWithTrace(String method, HashMap<String, String> m, Network network, int timeout) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            LogUtils2.info("HTTPS-GET", method);
            URL url = new URL(method);
            conn = (HttpURLConnection) ((network == null) ? url.openConnection() : network.openConnection(url));
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            //设置doOutput属性为false表示不使用此urlconnection写入数据
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            //get方式的请求
            conn.setRequestMethod("GET");
            //手动设置conn的属性为自动重定向
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // 设置请求头信息
            if (m != null) {
                for (String key : m.keySet()) {
                    conn.setRequestProperty(key, m.get(key));
                }
            }
            // 连接
            conn.connect();
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                result = readStream(inputStream);
            }
            //获取头信息
            List<String> traces = conn.getHeaderFields().get("Trace-Id");
            String trace = "";
            // Each pass overwrites trace, so only the last Trace-Id value is kept. It is formatted
            // as a JSON member with a trailing comma; for example, the value abc gives
            // "Trace-Id":"abc",.
            for (String temp : traces) {
                trace = "\"Trace-Id\":\"" + temp + "\",";
            }
            //在accessCode字段前插入Trace-Id
            StringBuilder sb = new StringBuilder(result);
            int position = result.indexOf("\"accessCode");
            // The fragment goes just before the first accessCode key, so {"accessCode":1} becomes
            // {"Trace-Id":"abc","accessCode":1}.
            sb.insert(position, trace);
            conn.disconnect();
            //返回内容含accessCode, 只记录长度
            LogUtils2.info("result", "length=" + sb.length());
            return sb.toString();
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            return null;
        }
    }

}
