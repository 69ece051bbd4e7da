/*
 * Called on the main thread once for each setPluginListener call.
 */
package com.welvaren.net;

/**
 * 插件初始化回调
 */
public interface WelvarenPluginListener {
    void onSuccess();
}
