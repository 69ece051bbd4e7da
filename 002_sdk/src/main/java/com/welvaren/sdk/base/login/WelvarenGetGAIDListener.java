/*
 * Signals that an advertising-ID lookup has ended, whether or not it succeeded.
 */
package com.welvaren.sdk.base.login;

/**
 * 查询gaid完成事件
 *
 */
public interface WelvarenGetGAIDListener {
    void onfinish();
}
