package com.welvaren.sdk.base.login;

import android.util.Log;

import com.welvaren.xutils.c.b;
import com.welvaren.xutils.d.a.d;
import com.welvaren.xutils.d.i;

/**
 * 文本结果的http回调，结束时关闭加载框
 */
class TextResponseCallback extends d {
    @Override
    public void onSuccess(i responseStream) {
        LoginManager.getInstance().dismissLoading();
    }

    @Override
    public void onFailure(b error, String msg) {
        LoginManager.getInstance().dismissLoading();
    }

    void log(String tag, b error, String msg) {
        Log.w(tag, "request failed: " + msg, error);
    }

    void log(String tag, i info) {
        Log.d(tag, "response: " + info.a);
    }

    /**
     * 用户取消了加载框时为true，这时结果不再回调
     */
    boolean hasCancel() {
        return LoginManager.getInstance().canceled;
    }
}
