/*
 * Callback with one method per outcome of a version check, from no update, through forced or
 * normal update, to storage, network and SDK errors.
 */
package com.welvaren.net;

/**
 * 版本更新回调
 */
public interface WelvarenVersionUpdateListener {
    void onNotNewVersion();

    void onNotSDCard();

    void onCancelForceUpdate();

    void onCancelNormalUpdate();

    void onCheckVersionFailure();

    void onForceUpdateLoading();

    void onNormalUpdateLoading();

    void onNetWorkError();

    void onWelvarenException(WelvarenException e);
}
