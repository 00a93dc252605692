/*
 * Implements HttpRequester over HttpURLConnection, with GET for request and POST for
 * requestWithBody. Both go through one private method that applies headers, timeouts and no-cache
 * settings, optionally installs certificate pinning, and streams a fixed-length body. It returns
 * the status code and the UTF-8 response text as an HttpResponse2. Pinning applies only to HTTPS
 * and only while QHConfig2 holds at least one pin. PinnedTrustManager checks the chain, and
 * PinnedHostnameVerifier checks both the host name and a pinned hash. The connection is
 * disconnected after the response is read, or as soon as writing the body fails.
 */
package com.qihoo.adsdk.report.util;

import com.qihoo.adsdk.report.HttpRequester;
import com.qihoo.adsdk.report.HttpResponse2;
import com.qihoo.adsdk.report.QHConfig2;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public final class DefaultHttpProvider implements HttpRequester {

    private HttpResponse2 sendRequest(String domoUrl, String requestMethod, Map<String, String> headers, byte[] body) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(domoUrl).openConnection();
        if (headers != null) {
            for (Object keyObj : headers.keySet()) {
                String key = (String) keyObj;
                String value = headers.get(key);
                urlConnection.setRequestProperty(key, value);
            }
        }
        // Below API 19 each request asks for the connection to be closed afterwards, so it is not
        // kept alive for reuse.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            urlConnection.setRequestProperty("Connection", "close");
        }

        // 45 s to connect and 60 s to read. Redirects are not followed, so a 3xx response comes
        // back as its own status code.
        urlConnection.setConnectTimeout(45000);
        urlConnection.setReadTimeout(60000);
        urlConnection.setAllowUserInteraction(false);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod(requestMethod);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        // Copied per request, so later changes to the shared set do not affect this connection's
        // trust manager or verifier.
        final Set<String> pinnedCerts = new HashSet<String>(QHConfig2.getPinnedCertHashes());
        if ((urlConnection instanceof HttpsURLConnection) && !pinnedCerts.isEmpty()) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new PinnedTrustManager(pinnedCerts)}, new SecureRandom());
                httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                httpsUrlConnection.setHostnameVerifier(new PinnedHostnameVerifier(pinnedCerts));
            } catch (Exception e) {
                CommonUtils2.logError("DefaultBufferedHttpProvider", "", e);
            }
        }

        if (body != null) {
            long dataSize = body.length;
            // Fixed-length streaming sends the body without buffering it all first. The long
            // overload exists only from API 19, so older devices use the int overload.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                urlConnection.setFixedLengthStreamingMode(dataSize);
            } else {
                urlConnection.setFixedLengthStreamingMode((int) dataSize);
            }
            urlConnection.setRequestProperty("Content-Length", String.valueOf(dataSize));
            urlConnection.setDoOutput(true);

            OutputStream output = null;
            try {
                output = urlConnection.getOutputStream();
                output.write(body);
                output.flush();
            } catch (Exception e) {
                urlConnection.disconnect();
                throw e;
            } finally {
                CommonUtils2.closeQuietly(output);
            }
        }

        final int statusCode;
        final String responseBody;
        try {
            // getInputStream throws for statuses of 400 and above. Such responses therefore reach
            // the caller as an Exception wrapping that error, not as a response object.
            int rspCode = urlConnection.getResponseCode();
            String rspBody = CommonUtils2.readStream(urlConnection.getInputStream(), "UTF-8");
            responseBody = rspBody;
            statusCode = rspCode;
        } catch (Throwable e) {
            throw new Exception(e);
        } finally {
            CommonUtils2.closeQuietly((Closeable) null);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new HttpResponse2() {
            public int getStatusCode() {
                return statusCode;
            }

            public byte[] getBody() {
                if (responseBody == null) {
                    return null;
                }
                return responseBody.getBytes();
            }

            public byte[] getBytes() {
                return null;
            }
        };
    }

    @Override
    public HttpResponse2 request(String domoUrl, Map<String, String> headers) throws Exception {
        return sendRequest(domoUrl, "GET", headers, null);
    }

    @Override
    public HttpResponse2 requestWithBody(String domoUrl, Map<String, String> headers, byte[] body) throws Exception {
        return sendRequest(domoUrl, "POST", headers, body);
    }

    /**
     * Accepts when the hostname matches the peer certificate and any certificate in the peer chain
     * has a pinned SHA-256 hash in lowercase hex.
     * Any error rejects.
     */
    static final class PinnedHostnameVerifier implements HostnameVerifier {
        private final Set<String> pinnedCerts;

        private PinnedHostnameVerifier(Set<String> pinnedCerts) {
            this.pinnedCerts = pinnedCerts;
        }

        public final boolean verify(String hostname, SSLSession session) {
            try {
                // The platform's default host-name check runs first, so a pinned certificate
                // cannot make up for a host-name mismatch.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                    return false;
                }
                Certificate[] peerCertificates = session.getPeerCertificates();
                for (Certificate cert : peerCertificates) {
                    byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
                    // Lowercased so the hash matches pins stored in lowercase hex, whatever case
                    // toHex produces.
                    String hash = CommonUtils2.toHex(digestBytes).toLowerCase();
                    if (pinnedCerts.contains(hash)) {
                        return true;
                    }
                }
            } catch (Throwable e) {
                return false;
            }
            return false;
        }

    }
}
