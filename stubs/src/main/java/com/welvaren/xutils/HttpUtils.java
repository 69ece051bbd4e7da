// Stand-in for the HTTP library that the SDK calls (xUtils' HttpUtils): a small working
// replacement over HttpURLConnection. See the README.
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request per call on a background thread and delivers the answer on the main thread.
 */
public class HttpUtils {
    private final int timeoutMs;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Sets how long answers may be cached. This replacement keeps no cache, so there is nothing to set.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        return this;
    }

    /**
     * A new thread is started per call and nothing is returned; xUtils runs requests on its own
     * thread pool and returns a handler that can cancel them.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo response = request(method, url, params);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final HttpException error) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private ResponseInfo request(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection connection = null;
        try {
            String query = params.query();
            connection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.headers().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST) {
                byte[] body = params.body().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (status / 100 != 2) {
                // Any non-2xx status fails with the body as the message, or HTTP and the status
                // when the body is empty. xUtils fails from 300 up with the status code and reason
                // phrase.
                throw new HttpException(text.isEmpty() ? "HTTP " + status : text);
            }
            ResponseInfo response = new ResponseInfo();
            response.result = text;
            return response;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
