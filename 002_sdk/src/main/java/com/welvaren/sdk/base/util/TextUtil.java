/*
 * Null-safe emptiness checks and a test that tells server error text apart from JSON replies.
 */
package com.welvaren.sdk.base.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本工具
 */
public final class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * 非空且不是JSON对象的文本，视为服务器返回的出错信息
     */
    public static boolean isErrorMessage(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            // Only a JSON object counts as a normal reply; a JSON array such as [] fails to parse
            // here and is treated as error text.
            new JSONObject(text);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }
}
