/*
 * Login outcome callback: LoginManager sends server content fields as strings, failures as
 * DialogError and loading-dialog cancels to onCancel.
 */
package com.welvaren.net;

import android.os.Bundle;

/**
 * 登录结果回调
 */
public interface WelvarenDialogListener {
    void onComplete(Bundle values);

    void onError(DialogError e);

    void onWelvarenException(WelvarenException e);

    void onCancel();
}
