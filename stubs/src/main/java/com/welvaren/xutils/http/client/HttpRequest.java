// Stand-in for the HTTP library's request methods (see the README).
package com.welvaren.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST here; xUtils' HttpMethod also has PUT, DELETE and other verbs.
     */
    public enum HttpMethod {
        GET,
        POST
    }
}
