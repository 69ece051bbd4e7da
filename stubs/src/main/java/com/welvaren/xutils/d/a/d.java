// Stand-in for the HTTP library's answer callback (see the README).
package com.welvaren.xutils.d.a;

import com.welvaren.xutils.c.b;
import com.welvaren.xutils.d.i;

/**
 * Told on the main thread how a request ended.
 */
public abstract class d {
    public abstract void onSuccess(i response);

    public abstract void onFailure(b error, String message);
}
