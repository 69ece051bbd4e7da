/*
 * Completion hook for a payment-config refresh; CatalogListener implements it to resume the
 * pending order.
 */
package com.welvaren.sdk;

/**
 * 支付配置刷新结束回调
 */
public interface PayStatusCallback {
    void onComplete();
}
