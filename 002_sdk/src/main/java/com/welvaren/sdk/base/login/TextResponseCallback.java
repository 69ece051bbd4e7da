/*
 * Base HTTP callback for login requests. Both success and failure close LoginManager's loading
 * dialog; subclasses use hasCancel to skip results after a cancel and the log helpers to write to
 * Logcat.
 */
package com.welvaren.sdk.base.login;

import android.util.Log;

import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.ResponseInfo;

/**
 * 文本结果的http回调，结束时关闭加载框
 */
class TextResponseCallback extends RequestCallBack {
    @Override
    public void onSuccess(ResponseInfo response) {
        LoginManager.getInstance().dismissLoading();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LoginManager.getInstance().dismissLoading();
    }

    void log(String tag, HttpException error, String msg) {
        Log.w(tag, "request failed: " + msg, error);
    }

    void log(String tag, ResponseInfo info) {
        // Logs the whole result text at debug level.
        Log.d(tag, "response: " + info.result);
    }

    /**
     * 用户取消了加载框时为true，这时结果不再回调
     */
    boolean hasCancel() {
        return LoginManager.getInstance().canceled;
    }
}
