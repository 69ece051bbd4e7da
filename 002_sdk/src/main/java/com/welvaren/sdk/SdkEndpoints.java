package com.welvaren.sdk;

/**
 * SDK服务器地址。系统属性 welvaren.baseUrl / welvaren.logUrl 可以覆盖默认值
 */
public final class SdkEndpoints {
    /**
     * 接口地址，以 / 结尾
     */
    public static String baseUrl = System.getProperty("welvaren.baseUrl", "https://YOUR_SDK_HOST/");
    /**
     * log上报地址
     */
    public static String logUrl = System.getProperty("welvaren.logUrl", "https://YOUR_LOG_HOST/log/upload");
}
