/*
 * Package-private result hook between TempUserManager and guestLogin; a failure carries a message
 * and a numeric code.
 */
package com.welvaren.sdk.base.login;

import org.json.JSONObject;

/**
 * 游客登录结果回调
 */
interface OnTempUserLoginListener {
    /**
     * @param content 服务器返回的content（uid、token）
     */
    void onLoginSuccess(JSONObject content);

    void onLoginFail(String msg, int code);
}
