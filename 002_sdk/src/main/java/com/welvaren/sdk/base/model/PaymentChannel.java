/*
 * Mutable bean describing one payment channel by id, name, minimum amount and currency, all held
 * as strings.
 */
package com.welvaren.sdk.base.model;

/**
 * 支付渠道
 */
public class PaymentChannel {
    private String id;
    private String name;
    private String minMoney;
    private String currency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
