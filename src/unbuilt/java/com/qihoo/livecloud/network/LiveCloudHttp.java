/*
 * Performs one HTTP request on its own thread. get(), getByte(), post() or upload() records the
 * request kind and starts the thread, and run() dispatches to the matching send method. Text
 * results go to HttpCallBack and raw bytes to HttpByteCallBack. A 200 status gives onSuccess; any
 * other status gives onFailed with the error body, and exceptions give onFailed with -602, -603,
 * -604 or -605. The connection and stream fields are shared with cancelHttpRequest, whose flag
 * silences later result callbacks. Because of the start() override, an instance sends at most one
 * request.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveCloudHttp extends Thread {
    private final static int REQUEST_GET = 1;
    private final static int REQUEST_POST = 2;
    private final static int REQUEST_GET_BYTE = 3;

    /**
     * 设置默认超时时间 15s
     */
    private final static int DEFAULT_TIMEOUT = 15000;
    /**
     * 默认重传次数
     */
    private final static int DEFAULT_RETRY = 1;

    /**
     * Kept in a field so that cancelHttpRequest, running on another thread, can disconnect it. It
     * is never reset to null after the request ends.
     */
    private HttpURLConnection mConnection = null;

    protected LiveCloudHttpParam mParam;
    private HttpCallBack mCallBack;
    private HttpByteCallBack mByteCallBack;
    private String mUrl;
    /**
     * Used for both the connect and read timeouts, in milliseconds. It is fixed at construction,
     * so setLiveCloudHttpParam does not change it.
     */
    private int mTimeout;

    /**
     * Atomic so that a cancel made on the caller's thread is seen by the worker. Once set, the
     * four private and public result methods drop their callbacks.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);

    private DataOutputStream mDos = null;
    /**
     * The upload source set by upload(). When present, sendPostRequest sets multipart headers and
     * streams it as the body, and closeIO closes it.
     */
    private InputStream mInputStream;
    private InputStream mResponseIn = null;
    private BufferedReader bReader = null;
    private ByteArrayOutputStream bos = null;
    /**
     * Defaults to POST, and upload() sends a POST because it starts the thread without setting
     * this field.
     */
    private int currRequestType = REQUEST_POST;

    /**
     * Byte length for fixed-length streaming. It stays 0, meaning unknown, unless upload(byte[])
     * sets it.
     */
    private int uploadTotalLength;

    public LiveCloudHttp(String url) {
        this(url, null, null);
    }

    public LiveCloudHttp(String url, LiveCloudHttpParam param) {
        this(url, param, null);
    }

    /**
     * A null param is replaced by a default LiveCloudHttpParam with a 15000 ms timeout, so later
     * code reads mParam without a null check. A non-null param supplies its own timeout.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack cb) {
        this.mUrl = url;
        this.mParam = param;
        this.mCallBack = cb;

        if (mParam != null) {
            mTimeout = param.getTimeout();
        } else {
            this.mParam = new LiveCloudHttpParam();
            mTimeout = DEFAULT_TIMEOUT;
        }
    }

    /**
     * Uses the same defaults as the three-argument constructor; the extra byte callback is the one
     * that getByte() reports to.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack cb, HttpByteCallBack byteCallBack) {
        this.mUrl = url;
        this.mParam = param;
        this.mCallBack = cb;
        this.mByteCallBack = byteCallBack;

        if (mParam != null) {
            mTimeout = param.getTimeout();
        } else {
            this.mParam = new LiveCloudHttpParam();
            mTimeout = DEFAULT_TIMEOUT;
        }
    }

    /**
     * Closes each held stream and clears its field. The first close that throws ends the sequence
     * and leaves the later fields set.
     */
    private void closeIO() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
            mInputStream = null;

            if (mResponseIn != null) {
                mResponseIn.close();
            }

            mResponseIn = null;

            if (bReader != null) {
                bReader.close();
            }

            bReader = null;

            if (mDos != null) {
                mDos.close();
            }

            mDos = null;

            if (bos != null) {
                bos.close();
            }

            bos = null;

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private String createUrlForGet(String url) {
        HashMap<String, Object> httpParameter = mParam.getParameter();
        StringBuffer sb = new StringBuffer();
        if (httpParameter != null && httpParameter.size() > 0) {
            Set<String> set = httpParameter.keySet();
            if (set != null) {
                for (String str : set) {
                    sb.append(str + "=" + httpParameter.get(str) + "&");
                }

                sb.delete(sb.length() - 1, sb.length());
            }

            String result = sb.toString();

            // append to an existing query string, otherwise start one
            if (url.indexOf("?") > 0) {
                url = url + "&" + result;
            } else {
                url = url + "?" + result;
            }
        }
        return url;
    }

    /**
     * Both bounds are inclusive: 400 and 499 return true.
     */
    public static boolean isHttpStatus4XX(int httpState) {
        return httpState >= 400 && httpState <= 499;
    }

    private void onFailedByte(int responseCode, byte[] errorMessage) {
        if (!canceled.get() && mByteCallBack != null) {
            mByteCallBack.onFailed(responseCode, errorMessage);
        }
    }

    private void onSuccess(String response) {
        if (!canceled.get() && mCallBack != null) {
            mCallBack.onSuccess(response);
        }
    }

    private void onSuccessByte(byte[] allByte) {
        if (!canceled.get() && mByteCallBack != null) {
            mByteCallBack.onSuccess(allByte);
        }

    }

    /**
     * Failures in this path go through onFailedByte, so they reach the byte callback. The null
     * check throws on the worker thread, outside the try block.
     */
    private void sendGetByteRequest() {
        if (mByteCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }

        try {
            // Unlike sendGetRequest, this path sets no request properties from mParam on the
            // connection.
            URL url = new URL(createUrlForGet(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setUseCaches(false);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);
            mConnection.connect();

            int responseCode = mConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                // Non-200 replies are read from the error stream so that the server's error body
                // reaches onFailedByte.
                mResponseIn = mConnection.getErrorStream();
            }


            bos = new ByteArrayOutputStream();
            int i;
            // Copies one byte per read call until end of stream. If getErrorStream returned null,
            // the read throws and the failure is reported as -605.
            while ((i = mResponseIn.read()) != -1) {
                bos.write(i);
            }
            bos.flush();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                onSuccessByte(bos.toByteArray());
            } else {
                onFailedByte(responseCode, bos.toByteArray());
            }
        } catch (MalformedURLException e) {
            // String.valueOf turns a null message into the text "null", so getBytes always has a
            // string to encode.
            onFailedByte(-602, String.valueOf(e.getMessage()).getBytes());
            e.printStackTrace();
        } catch (IOException e) {
            onFailedByte(-604, String.valueOf(e.getMessage()).getBytes());
            e.printStackTrace();
        } catch (Exception e) {
            onFailedByte(-605, String.valueOf(e.getMessage()).getBytes());
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the callbacks, so the streams and the connection
            // are released once per request.
            closeIO();
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

    }

    /**
     * Sends a text GET with the request properties from mParam as headers and reports through
     * onSuccess or onFailed. The null-callback check throws on the worker thread before any
     * connection is made.
     */
    private void sendGetRequest() {
        if (mCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }

        try {
            URL url = new URL(createUrlForGet(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setUseCaches(false);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);

            // set request property
            if (mParam.getRequestProperty() != null) {
                HashMap<String, String> requestPropery = mParam.getRequestProperty();
                for (String key : requestPropery.keySet()) {
                    String value = requestPropery.get(key);
                    mConnection.setRequestProperty(key, value);
                }
            }

            mConnection.connect();

            int responseCode = mConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }

            StringBuffer buffer = new StringBuffer();
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            String line = null;
            // readLine drops line terminators and each line gets '\n' back, so CRLF endings come
            // back as LF and a non-empty body always ends with '\n'. The reader uses the platform
            // default charset.
            while ((line = bReader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            String allBufferString = buffer.toString();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                onSuccess(allBufferString);
            } else {
                onFailed(responseCode, allBufferString);
            }
        } catch (MalformedURLException e) {
            onFailed(-602, e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            onFailed(-604, e.getMessage());
            e.printStackTrace();
        } catch (Throwable e) {
            onFailed(-605, e.getMessage());
            e.printStackTrace();
        } finally {
            closeIO();
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }


    }

    /**
     * Sends a POST: query parameters go on the URL, while form parameters and any upload stream go
     * in the body. The reply is read and reported the same way as in sendGetRequest.
     */
    private void sendPostRequest() {
        if (mCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }
        try {
            URL url = new URL(addParameterForUrl(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
            mConnection.setRequestMethod("POST");
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);


            // set request property
            if (mParam.getRequestProperty() != null) {
                HashMap<String, String> requestPropery = mParam.getRequestProperty();
                for (String key : requestPropery.keySet()) {
                    String value = requestPropery.get(key);
                    mConnection.setRequestProperty(key, value);
                }
            }

            boolean isChunked = false;
            if (mParam != null) {
                isChunked = mParam.isUseChunkMode();
            }

            if (isChunked || (null != mInputStream)) {
                // 保持连接
                mConnection.setRequestProperty("Connection", "Keep-Alive");
                // 设置字符编码
                mConnection.setRequestProperty("Charset", "UTF-8");
                // 设置边界字符
                String BOUNDARY = "1a2b3c";
                mConnection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + BOUNDARY);
            }
            if (isChunked) {
                // A non-positive chunk length asks HttpURLConnection for its default chunk size.
                // connect() is not called here; getOutputStream or getResponseCode opens the
                // connection.
                mConnection.setChunkedStreamingMode(-1);
            } else {
                if (null != mInputStream && uploadTotalLength > 0) {
                    // Fixed length is used only when upload(byte[]) has set uploadTotalLength;
                    // the byte count written must then equal it.
                    mConnection.setFixedLengthStreamingMode(uploadTotalLength);
                }

                // before connect, set Header information
                mConnection.connect();
            }


            // Each pair is written with a leading '&' that substring(1) then drops, so {a=x, b=y}
            // becomes a=x&b=y. Values go through UrlSafeEncode; keys do not.
            if (mParam.getPostParameter() != null && !mParam.getPostParameter().isEmpty()) {
                StringBuilder param = new StringBuilder();
                for (Map.Entry<String, String> entry : mParam.getPostParameter()
                        .entrySet()) {
                    param.append("&");
                    param.append(entry.getKey());
                    param.append("=");
                    param.append(UrlSafeEncode.encode(entry.getValue()));
                }
                PrintWriter outStrem = new PrintWriter(
                        mConnection.getOutputStream());
                outStrem.write(param.toString().substring(1));
                outStrem.flush();
            }

            // When both form parameters and an upload stream exist, the stream's bytes follow the
            // form text on the same output stream.
            if (null != mInputStream) {
                mDos = new DataOutputStream(mConnection.getOutputStream());
                int size = 10 * 1024;
                byte[] data = new byte[size];
                int total = 0;
                int maxread = size;
                // Reads up to 10240 bytes per pass. onProgressAdd gets the count for that pass,
                // not a running total, and it is called without checking the canceled flag.
                while ((total = mInputStream.read(data, 0, maxread)) != -1) {
                    mDos.write(data, 0, total);
                    mCallBack.onProgressAdd(total);
                }
                mDos.flush();
            }


            int responseCode = mConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }


            StringBuffer buffer = new StringBuffer();
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            String line = null;
            while ((line = bReader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            String allBufferString = buffer.toString();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                onSuccess(allBufferString);
            } else {
                onFailed(responseCode, allBufferString);
            }
        } catch (MalformedURLException e) {
            // MalformedURLException and ProtocolException are subclasses of IOException, so their
            // catches must stay ahead of the IOException catch to keep -602 and -603 apart from
            // -604. Stack traces print only when Logger.LOG_ENABLE is set.
            if (Logger.LOG_ENABLE) {
                e.printStackTrace();
            }
            onFailed(-602, e.getMessage());
        } catch (ProtocolException e) {
            if (Logger.LOG_ENABLE) {
                e.printStackTrace();
            }
            onFailed(-603, e.getMessage());
        } catch (IOException e) {
            if (Logger.LOG_ENABLE) {
                e.printStackTrace();
            }
            onFailed(-604, e.getMessage());
        } catch (Exception e) {
            if (Logger.LOG_ENABLE) {
                e.printStackTrace();
            }
            onFailed(-605, e.getMessage());
        } finally {
            closeIO();
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

    }


    /**
     * Builds the query the same way as createUrlForGet and is used for POST. Subclasses can
     * override it.
     */
    protected String addParameterForUrl(String url) {
        HashMap<String, Object> httpParameter = mParam.getParameter();
        if (httpParameter != null && httpParameter.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, Object>> set = httpParameter.entrySet();
            if (set != null) {
                for (Map.Entry<String, Object> item : set) {
                    sb.append(item.getKey()).append("=").append(item.getValue())
                            .append("&");
                }

                sb.delete(sb.length() - 1, sb.length());
            }

            // append to an existing query string, otherwise start one
            if (url.indexOf("?") > 0) {
                url = url + "&" + sb.toString();
            } else {
                url = url + "?" + sb.toString();
            }
        }
        return url;
    }

    /**
     * Acts only while a connection exists and the thread is alive. The flag is set before
     * disconnecting so that any result the worker reaches afterwards is not reported. closeIO then
     * runs on the caller's thread.
     */
    public void cancelHttpRequest() {
        if (mConnection != null && isAlive()) {
            if (mConnection != null) {
                try {
                    canceled.set(true);
                    mConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeIO();
        }
    }

    public void get() {
        currRequestType = REQUEST_GET;
        start();
    }

    public void getByte() {
        currRequestType = REQUEST_GET_BYTE;
        start();
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    /**
     * 网络状态
     */
    public boolean isRunning() {
        // True from the moment the connection is created until the worker thread ends; false
        // before start and after completion.
        return mConnection != null && isAlive();
    }

    /**
     * Applies the same cancel and null-callback checks as the private result methods. The text GET
     * and POST paths report every failure through this method.
     */
    public void onFailed(int responseCode, String errorMessage) {
        if (!canceled.get() && mCallBack != null) {
            mCallBack.onFailed(responseCode, errorMessage);
        }
    }

    public void post() {
        currRequestType = REQUEST_POST;
        start();
    }

    /**
     * Executes on the worker thread and dispatches on the type recorded before start().
     */
    @Override
    public void run() {
        if (currRequestType == REQUEST_POST) {
            sendPostRequest();
        } else if (currRequestType == REQUEST_GET) {
            sendGetRequest();
        } else if (currRequestType == REQUEST_GET_BYTE) {
            sendGetByteRequest();
        }
    }

    /**
     * Both setters, like setUrl and setLiveCloudHttpParam, take effect only before the thread
     * starts, because run reads these fields on the worker.
     */
    public void setCallBack(HttpByteCallBack callBack) {
        this.mByteCallBack = callBack;
    }

    public void setCallBack(HttpCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Leaves mTimeout as it is, and a null param here is not replaced with a default as it is in
     * the constructors.
     */
    public void setLiveCloudHttpParam(LiveCloudHttpParam param) {
        this.mParam = param;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public synchronized void start() {
        try {
            super.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves uploadTotalLength at 0, so no fixed-length mode is set and the body length is left to
     * HttpURLConnection.
     */
    public void upload(InputStream is) {
        this.mInputStream = is;
        start();
    }

    public void upload(byte[] buffer) {
        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        // The length has to be set before upload(is) starts the thread for fixed-length streaming
        // to apply. An empty buffer leaves that mode off.
        uploadTotalLength = buffer.length;
        this.upload(is);
    }
}
