/*
 * Mutable order holder filled by the game; continuePay reads sku for the billing flow, and
 * serverId, roleId, money and callbackInfo for the payload.
 */
package com.welvaren.net;

/**
 * 支付订单信息
 */
public class WelvarenTradeInfo {
    public String storeType;
    public String roleId;
    public String roleName;
    public String serverId;
    public String callbackInfo;
    public String roleLevel;
    public String money;
    public String productName;
    public String GWPublicKey;
    public Boolean isShowMC;
    public String sku;
    public String merchantId;
    public String secret;
}
