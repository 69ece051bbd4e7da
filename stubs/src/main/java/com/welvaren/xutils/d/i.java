// Stand-in for the HTTP library's response (see the README).
package com.welvaren.xutils.d;

/**
 * A 2xx answer: its body text in a.
 */
public class i {
    public Object a;
}
