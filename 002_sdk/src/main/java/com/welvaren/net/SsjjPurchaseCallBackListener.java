/*
 * Reports a purchase's outcome through one success and one failure method.
 */
package com.welvaren.net;

/**
 * 支付结果回调
 */
public interface SsjjPurchaseCallBackListener {
    void onPurchaseSuccess();

    void onPurchaseFailure();
}
