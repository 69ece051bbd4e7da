// Stand-in for the HTTP library's request parameters (see the README).
package com.welvaren.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters, headers and form body fields of one request.
 */
public class RequestParams {
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Adds a query parameter. */
    public void addQueryStringParameter(String name, String value) {
        append(query, name, value);
    }

    /** Sets a header. */
    public void addHeader(String name, String value) {
        // This replaces an earlier value under the same name; xUtils' addHeader adds another
        // header, and setHeader replaces.
        headers.put(name, value == null ? "" : value);
    }

    /** Adds a form body field. */
    public void addBodyParameter(String name, String value) {
        append(body, name, value);
    }

    public String query() {
        return query.toString();
    }

    public String body() {
        return body.toString();
    }

    public Map<String, String> headers() {
        return headers;
    }

    private static void append(StringBuilder to, String name, String value) {
        if (to.length() > 0) {
            to.append('&');
        }
        to.append(encode(name)).append('=').append(encode(value == null ? "" : value));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
