/*
 * One callback carrying a result code, a message and an extra params object.
 */
package com.welvaren.net;

/**
 * 通用结果回调，code为0表示成功
 */
public interface SsjjHaiWaiListener {
    void onCallback(int code, String msg, SsjjHaiWaiParams params);
}
