// Stand-in for the HTTP library's answer callback (see the README).
package com.welvaren.xutils.http.callback;

import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

/**
 * Told on the main thread how a request ended.
 */
public abstract class RequestCallBack {
    public abstract void onSuccess(ResponseInfo response);

    public abstract void onFailure(HttpException error, String message);
}
