/*
 * Presents an already received HttpResponse2 through the HttpURLConnection API, so code written
 * for that API can read it. connect and disconnect do nothing; the status code, body and error
 * stream all come from the held response.
 */
package unnamed;

import com.qihoo.adsdk.report.HttpResponse2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CachedHttpConnection extends HttpURLConnection {
    private final HttpResponse2 response;

    public CachedHttpConnection(URL url, HttpResponse2 response) {
        super(url);
        this.response = response;
    }

    @Override
    public final void connect() {
    }

    @Override
    public final void disconnect() {
    }

    @Override
    public final boolean usingProxy() {
        return false;
    }

    @Override
    public final int getResponseCode() {
        HttpResponse2 response = this.response;
        if (response == null) {
            // 600 is returned when the connection was built without a response.
            return 600;
        }
        return response.getStatusCode();
    }

    @Override
    public final InputStream getInputStream() {
        //Nullity indicates that there is nothing to return
        if (response.getBody() == null) {
            return null;
        }

        // Each call wraps the body in a new stream, so the body can be read more than once.
        return new ByteArrayInputStream(response.getBody());
    }

    @Override
    public final InputStream getErrorStream() {
        //Nullity indicates that there is nothing to return
        if (response.getBytes() == null) {
            return null;
        }

        return new ByteArrayInputStream(response.getBytes());
    }
}
