// StreamNetwork: written for the app's ResourceManager in Volley's package (the served Volley
// 1.0.19 has no such class). A Network over the HttpStack that does not read the response body
// into memory: a successful response is handed on with its HttpResponse, whose entity the
// request then reads as a stream (the stack's connection stays open until the request has parsed
// it, on the same dispatcher thread).
package com.android.volley.toolbox;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StreamNetwork implements Network {

    /**
     * A successful response whose body has not been read: httpResponse's entity holds it. Its
     * data is empty.
     */
    public static class StreamResponse extends NetworkResponse {

        public final HttpResponse httpResponse;

        public StreamResponse(int statusCode, Map<String, String> headers, HttpResponse httpResponse, long networkTimeMs) {
            super(statusCode, new byte[0], headers, false, networkTimeMs);
            this.httpResponse = httpResponse;
        }
    }

    protected final HttpStack mHttpStack;

    public StreamNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        long requestStart = SystemClock.elapsedRealtime();
        while (true) {
            try {
                HttpResponse httpResponse = mHttpStack.performRequest(request, new HashMap<String, String>());
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Map<String, String> headers = convertHeaders(httpResponse.getAllHeaders());
                long networkTimeMs = SystemClock.elapsedRealtime() - requestStart;
                if (statusCode < 200 || statusCode > 299) {
                    byte[] body = readAndClose(httpResponse.getEntity());
                    throw new ServerError(new NetworkResponse(statusCode, body, headers, false, networkTimeMs));
                }
                return new StreamResponse(statusCode, headers, httpResponse, networkTimeMs);
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (ConnectTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (AuthFailureError e) {
                throw e;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
        }
    }

    private static byte[] readAndClose(HttpEntity entity) throws IOException {
        if (entity == null) {
            return new byte[0];
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Map<String, String> convertHeaders(Header[] headers) {
        if (headers == null) {
            return Collections.emptyMap();
        }
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }
}
