/*
 * Passes a finished payment-config refresh to continuePay on the shared Welvaren instance;
 * continuePay returns at once when no order is waiting.
 */
package com.welvaren.sdk.pay.catalog;

import com.welvaren.net.Welvaren;
import com.welvaren.sdk.PayStatusCallback;

/**
 * 支付配置刷新结束后，继续等待中的订单
 */
class CatalogListener implements PayStatusCallback {
    final ProductCatalog catalog;

    CatalogListener(ProductCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onComplete() {
        // Requires Welvaren.init to have run, since getInstance is null before that.
        Welvaren.getInstance().continuePay();
    }
}
