// Stand-in for the HTTP library's exception (see the README).
package com.welvaren.xutils.c;

/**
 * A request that got no 2xx answer, and why.
 */
public class b extends Exception {
    public b(String message) {
        super(message);
    }

    public b(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
