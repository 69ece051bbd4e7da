// Stand-in for the HTTP library that the SDK calls under obfuscated names: a small working
// replacement over HttpURLConnection. See the README.
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.xutils.c.b;
import com.welvaren.xutils.d.a.d;
import com.welvaren.xutils.d.b.c_2;
import com.welvaren.xutils.d.g;
import com.welvaren.xutils.d.i;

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
public class b_2 {
    private final int timeoutMs;

    public b_2() {
        this(15 * 1000);
    }

    public b_2(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Sets how long answers may be cached. This replacement keeps no cache, so there is nothing to set.
     */
    public b_2 a(long expiryMs) {
        return this;
    }

    public void a(final c_2 method, final String url, final g params, final d callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final i response = send(method, url, params);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final b error) {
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

    private i send(c_2 method, String url, g params) throws b {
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
            if (method == c_2.POST) {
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
                throw new b(text.isEmpty() ? "HTTP " + status : text);
            }
            i response = new i();
            response.a = text;
            return response;
        } catch (IOException e) {
            throw new b(e);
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
