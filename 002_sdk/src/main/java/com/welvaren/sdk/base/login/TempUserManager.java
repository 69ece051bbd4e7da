/*
 * Logs a user in as a guest. login() copies the pending listener into the active one and, when the
 * SDK settings call for it, first asks once for the IMEI. requestTempLogin then sends a GET to the
 * direct_login endpoint with device IDs, the common parameters and the login cookie. The text
 * reply produces at most one onLoginSuccess or onLoginFail call on the listener. No call is made
 * when the attempt was cancelled or the server code is 102, 103, 105 or 106.
 */
package com.welvaren.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.StringLookup;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.util.ErrorCodeUtil;
import com.welvaren.sdk.base.util.TextUtil;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客管理器
 *
 */
final class TempUserManager{
    private static String loginType = "temp";
    /**
     * This field is static, so an IMEI read by one manager stays as the fallback for managers
     * created later.
     */
    static String defaultImei = "0000000000000";

    final Context context;
    private final UserStore userStore;
    private DeviceInfoProvider deviceInfo;
    /**
     * Stays null until login() copies pendingListener into it, so calling requestTempLogin on its
     * own reports nothing.
     */
    OnTempUserLoginListener listener = null;
    private OnTempUserLoginListener pendingListener = null;

    TempUserManager(Context context, OnTempUserLoginListener listener) {
        this.context = context;
        this.pendingListener = listener;
        deviceInfo = DeviceInfoProvider.getInstance(context);
        userStore = new UserStore(context);
    }

    /**
     * 游客登录
     */
    final void requestTempLogin() {
        LoginManager.getInstance().showLoading(StringLookup.get("游客登录..."));

        String url = SdkEndpoints.baseUrl + "user/entry/direct_login";

        RequestParams params = new RequestParams();
        // A real did is sent together with deviceId. If did is the fixed fallback or empty, the
        // advertising ID is sent in both parameters instead.
        if (!"0000000000000".equals(DeviceInfoProvider.getInstance(context).did) && !"".equals(DeviceInfoProvider.getInstance(context).did)) {
            params.addQueryStringParameter("did", DeviceInfoProvider.getInstance(context).did);
            params.addQueryStringParameter("device_id", DeviceInfoProvider.getInstance(context).deviceId);
        } else {
            params.addQueryStringParameter("did", DeviceInfoProvider.getInstance(context).advertisingId);
            params.addQueryStringParameter("device_id", DeviceInfoProvider.getInstance(context).advertisingId);
        }
        deviceInfo.appendCommonParams(params);
        // Sets a 60-second timeout. The 1 ms cache expiry keeps a cached GET reply from being
        // reused.
        HttpUtils http = new HttpUtils(60 * 1000);
        http.configCurrentHttpCacheExpiry(1L);
        params.addHeader("Cookie", LoginManager.getInstance().getCookie(context));
        http.send(HttpMethod.GET, url, params, new TextResponseCallback() {

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                log("temp", error, msg);
                // A cancelled attempt ends silently, on failure here and on success below.
                if (hasCancel()) {
                    return;
                }
                // A positive code parsed from the error text is mapped to a localized message;
                // otherwise the message stays empty. The fail code on this path is always -1.
                int ssjj_code = ErrorCodeUtil.parseCode(msg);
                String errorMessage = "";
                if (ssjj_code > 0) {
                    errorMessage = ErrorCodeUtil.getMessage(context, ssjj_code);
                }
                if (listener != null) {
                    listener.onLoginFail(errorMessage, -1);
                }
            }


            @Override
            public void onSuccess(ResponseInfo response) {
                super.onSuccess(response);
                log("temp", response);
                if (hasCancel()) {
                    return;
                }

                String ret = (String) response.result;
                // Error text from the transport is passed to the listener unchanged.
                if (TextUtil.isErrorMessage(ret)) {
                    if (listener != null) {
                        listener.onLoginFail(ret, -1);
                    }
                } else if (TextUtil.isNotEmpty(ret)) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case -1:
                                    String msg = jsonObject.getString("content");
                                    if (listener != null) {
                                        listener.onLoginFail(msg, -1);
                                    }
                                    break;
                                // content is read as text and parsed again, so it may arrive
                                // either as a nested object or as a JSON string.
                                case 0:
                                    /*content 部分*/
                                    JSONObject content = new JSONObject(jsonObject.getString("content"));
                                    if (listener != null) {
                                        listener.onLoginSuccess(content);
                                    }
                                    break;
                                // These codes end here without calling the listener.
                                case 102:
                                case 103:
                                case 105:
                                case 106:
                                    break;
                                // Any other code passes the server's content text along with that
                                // code.
                                default:
                                    String contentMsg = jsonObject.getString("content");
                                    if (listener != null) {
                                        listener.onLoginFail(contentMsg, code);
                                    }
                                    break;
                            }
                        } else {
                            // A reply without a code counts as a failure.
                            if (listener != null) {
                                listener.onLoginFail("游客登录失败", -1);
                            }
                        }

                    } catch (JSONException e) {
                        // This path is also reached when code is not a number, content is missing,
                        // or content does not parse.
                        e.printStackTrace();
                        if (TextUtil.isErrorMessage(ret)) {
                            Log.w("", "" + ret);
                        }
                        if (listener != null) {
                            listener.onLoginFail("游客登录失败", -1);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onLoginFail("游客登录失败", -1);
                    }
                }
            }
        });

    }

    protected void login() {
        listener = pendingListener;
        // Asks only when no guest IMEI request is recorded and the IMEI setting is not 0, whereas
        // ServerLogManager asks only when the setting is exactly 1.
        if (!WelvarenSDK.getInstance().tempuserIMEIstat(context) && WelvarenSDK.getInstance().openIMEIstat(context) != 0) {
            WelvarenSDK.getInstance().requestIMEI(
                    context,
                    new SsjjHaiWaiListener() {

                        @Override
                        public void onCallback(int code, String msg, SsjjHaiWaiParams params) {
                            // A non-zero code leaves did and deviceId unchanged.
                            if (code == 0) {

                                try {
                                    TelephonyManager telephonyManager = (TelephonyManager) context
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    // If the read throws, defaultImei keeps its previous value,
                                    // and that value is still written to did and deviceId.
                                    defaultImei = telephonyManager.getDeviceId();
                                } catch (Exception e) {

                                }
                                DeviceInfoProvider.getInstance(context).did = defaultImei;
                                DeviceInfoProvider.getInstance(context).deviceId = defaultImei;
                            }

                            requestTempLogin();
                        }
                    });
            // The flag is written as soon as the request starts, before its answer comes back.
            SharedPreferences.Editor sharedPreferencesEdit = context.getSharedPreferences("sp_imei", Context.MODE_PRIVATE).edit();
            sharedPreferencesEdit.putBoolean("tempuser_use_open_imei", true);
            sharedPreferencesEdit.commit();
        } else {
            // Without an IMEI request, the login is sent at once with the current IDs.
            requestTempLogin();

        }
    }

}
