package com.welvaren.sdk.pay.catalog;

import android.content.Context;

import java.util.Timer;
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
        // Read once: an answer on the main thread may set the timer to null at any moment.
        Timer refreshTimer = ProductCatalog.refreshTimer;
        if (ProductCatalog.refreshCountdown <= 0 && refreshTimer != null) {
            refreshTimer.cancel();
        }
    }
}
