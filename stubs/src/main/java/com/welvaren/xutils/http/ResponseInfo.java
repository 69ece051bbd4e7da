// Stand-in for the HTTP library's response (see the README).
package com.welvaren.xutils.http;

/**
 * A 2xx answer: its body text in result.
 */
public class ResponseInfo {
    public Object result;
}
