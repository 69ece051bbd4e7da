/*
 * Receives the answer to the payment config request, copies its top-level settings into
 * ProductCatalog's static fields and hands the "pay_list" object to each channel parser in turn. A
 * success with code "0" and non-empty content is parsed. Any other code, empty content or a JSON
 * error sets ProductCatalog.paymentEnabled to false. Only a success stops the refresh timer, and
 * both outcomes then call the catalog's listener.
 */
package com.welvaren.sdk.pay.catalog;

import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseHandler extends RequestCallBack {
    final ProductCatalog catalog;

    ConfigResponseHandler(ProductCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        // A failure leaves the refresh timer running, so ConfigRefreshTask may send another
        // request.
        this.catalog.listener.onComplete();
    }

    @Override
    public void onSuccess(ResponseInfo info) {
        String response = (String)info.result;

        try {
            JSONObject json = new JSONObject(response);
            if("0".equals(json.getString("code")) && !"".equals(json.getString("content"))) {
                JSONObject content = new JSONObject(json.getString("content"));
                JSONObject payList = new JSONObject(content.getString("pay_list"));
                // Currency and product name are stored before the parsers run because the item
                // texts the parsers build read these fields.
                if(content.has("plat_currency")) {
                    ProductCatalog.currency = content.getString("plat_currency");
                }

                if(content.has("in_app_product_name")) {
                    ProductCatalog.productName = content.getString("in_app_product_name");
                }

                if(content.has("plat_money")) {
                    ProductCatalog.platMoneyReady = 0;
                    ProductCatalog.platMoney = content.getString("plat_money");
                }

                if(content.has("min_plat_money")) {
                    ProductCatalog.minPlatMoney = content.getString("min_plat_money");
                }

                if(content.has("area_code")) {
                    ProductCatalog.areaCode = content.getString("area_code");
                }

                // Copied even when "area_code" is absent; in that case the earlier value, possibly
                // null, is passed on.
                DeviceInfoProvider.getInstance(this.catalog.context).areaCode = ProductCatalog.areaCode;
                this.catalog.parseGoogleWallet(payList);
                this.catalog.parseMyCardIngame(payList);
                this.catalog.parseGmolEWallet(payList);
                // parseEasy2Pay and parseNewEasy2Pay can throw JSONException. It lands in the
                // catch below, which disables payment and skips the parsers after them.
                this.catalog.parseEasy2Pay(payList);
                this.catalog.parseNewEasy2Pay(payList);
                this.catalog.parseGmolPrepaidCard(payList);
                this.catalog.parsePaypal(payList);
                this.catalog.parseCodapay(payList);
            } else {
                ProductCatalog.paymentEnabled = false;
            }
        } catch (JSONException error) {
            ProductCatalog.paymentEnabled = false;
        }

        this.catalog.stopRefresh();

        this.catalog.listener.onComplete();
    }
}
