// Stand-in for the HTTP library's exception (see the README).
package com.welvaren.xutils.exception;

/**
 * A request that got no 2xx answer, and why.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
