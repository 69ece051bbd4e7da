package com.welvaren.sdk.pay.catalog;

import android.content.Context;

import java.util.TimerTask;

class ConfigRefreshTask extends TimerTask {
    final ProductCatalog catalog;
    final Context context;

    ConfigRefreshTask(ProductCatalog catalog, Context context) {
        this.catalog = catalog;
        this.context = context;
    }

    @Override
    public void run() {
        // The countdown drops before each request, so a start value of 3 sends requests at 0 s, 10
        // s and 20 s, then stops.
        ProductCatalog.refreshCountdown--;
        this.catalog.requestConfig(this.context);
        if (ProductCatalog.refreshCountdown <= 0) {
            ProductCatalog.refreshTimer.cancel();
        }
    }
}
