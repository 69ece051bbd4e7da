/*
 * Pulls a numeric code out of server failure text and builds a user-facing error line from it.
 */
package com.welvaren.sdk.base.util;

import android.content.Context;

import com.welvaren.sdk.StringLookup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误码工具
 */
public final class ErrorCodeUtil {
    /**
     * 失败信息中的SDK错误码（服务器返回的JSON里的code），没有时为-1
     */
    public static int parseCode(String msg) {
        if (TextUtil.isEmpty(msg)) {
            return -1;
        }
        try {
            // optInt also converts a numeric string, so {"code":"5"} gives 5. A non-numeric code,
            // a missing key or non-JSON text all give -1.
            return new JSONObject(msg).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    public static String getMessage(Context context, int code) {
        // For code 5 this is the looked-up prefix followed by 5.
        return StringLookup.get("请求失败，错误码：") + code;
    }
}
