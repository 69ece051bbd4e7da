/*
 * Receives a Facebook share's outcome through one success and one failure method.
 */
package com.welvaren.facebook;

/**
 * Facebook分享结果回调
 */
public interface FBShareCallback {
    void onShareSuccess();

    void onShareFail();
}
