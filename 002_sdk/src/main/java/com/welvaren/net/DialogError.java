/*
 * Immutable holder for a login dialog's error text, fixed at construction and read through
 * getMessage.
 */
package com.welvaren.net;

/**
 * 登录对话框出错信息
 */
public class DialogError {
    private final String message;

    public DialogError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
