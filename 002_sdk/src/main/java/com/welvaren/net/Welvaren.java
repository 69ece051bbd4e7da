/*
 * Game-facing entry point that forwards logging, login and lifecycle calls to static managers and
 * runs payment in two steps. pay stores the activity, order and listener in fields and starts a
 * catalog refresh. When that refresh ends, CatalogListener calls continuePay on the shared
 * instance, which checks the payment switches and starts the Play Billing flow. init must run
 * first, because getInstance returns null until then. The host activity must pass its results to
 * doOnActivityResult so billing results reach the purchase listener, while Facebook share results
 * come back through the caller's CallbackManager.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.PlayBilling;
import com.facebook.CallbackManager;
import com.welvaren.facebook.FBShareCallback;
import com.welvaren.facebook.FBShareDoc;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.ServerLogManager;
import com.welvaren.sdk.pay.catalog.ProductCatalog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：登录、支付、log、分享和助手插件
 */
public class Welvaren {
    /**
     * Request codes keep billing results apart from share results in onActivityResult, so they
     * must differ from each other and from any request codes the host uses.
     */
    private static final int REQUEST_PURCHASE = 10001;
    private static final int REQUEST_FB_SHARE = 10002;
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Null until init runs, so getInstance before init returns null and CatalogListener would then
     * fail.
     */
    private static Welvaren instance = null;

    private final Activity activity;
    private final PlayBilling billing = new PlayBilling();
    /**
     * Order state written by pay and read once by continuePay. A second pay before the refresh
     * ends overwrites all three fields, so only the latest order continues.
     */
    private Activity payActivity;
    private WelvarenTradeInfo pendingTrade;
    private SsjjPurchaseCallBackListener purchaseListener;

    private Welvaren(Activity activity) {
        this.activity = activity;
    }

    /**
     * googlePublicKey verifies Google Play's purchase signatures; the billing stand-in signs none.
     */
    public static void init(Activity activity, String clientId, String clientKey, String googlePublicKey, String gameId) {
        // The same application-wide instance that LoginManager.init fetches next, so the ids set
        // here are already in place when login starts.
        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance(activity);
        deviceInfo.clientId = clientId;
        deviceInfo.clientKey = clientKey;
        deviceInfo.gameId = gameId;
        LoginManager.getInstance().init(activity);
        // Each init replaces the instance, so a reference taken earlier keeps the old activity.
        instance = new Welvaren(activity);
        Log.d("Welvaren", "init client " + clientId + ", game " + gameId);
    }

    public static Welvaren getInstance() {
        return instance;
    }

    /************************************** log *********************************************/
    public void activityOpenLog(Context context) {
        ServerLogManager.startLogging(context, ServerLogManager.openGameEvent);
    }

    public void activityBeforeLoginLog(Context context) {
        ServerLogManager.startLogging(context, ServerLogManager.openLoginEvent);
    }

    public void createRolePageLog() {
        ServerLogManager.startLogging(activity, ServerLogManager.openLoginEvent);
    }

    public void loginServerLog(Context context, String serverId) {
        ServerLogManager.startLogging(context, ServerLogManager.selectServerEvent);
    }

    public void createRoleLog(Context context, String roleName) {
        // Static fields that ServerLogManager reads when it builds the event, so they must be set
        // before startLogging.
        ServerLogManager.roleName = roleName;
        ServerLogManager.startLogging(context, ServerLogManager.createRoleEvent);
    }

    public void roleLevelLog(Context context, int level) {
        // Stored as text, for example level 12 becomes "12".
        ServerLogManager.roleLevel = String.valueOf(level);
        ServerLogManager.startLogging(context, ServerLogManager.roleLevelChangeEvent);
    }

    public void setServerId(String serverId) {
        DeviceInfoProvider.getInstance(activity).serverId = serverId;
    }

    /************************************** 登录 *********************************************/
    public void authorize(Activity activity, WelvarenDialogListener listener) {
        LoginManager.getInstance().guestLogin(activity, listener);
    }

    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        LoginManager.getInstance().switchUser(activity, listener);
    }

    /************************************** 支付 *********************************************/
    /**
     * 保存订单并刷新支付配置，刷新结束后由continuePay继续
     */
    public void pay(Activity activity, WelvarenTradeInfo tradeInfo, SsjjPurchaseCallBackListener listener) {
        payActivity = activity;
        pendingTrade = tradeInfo;
        purchaseListener = listener;
        // Nothing else moves the order forward; continuePay runs only when this refresh reports
        // completion.
        ProductCatalog.getInstance().startRefresh(activity);
    }

    /**
     * 支付配置刷新结束：等待中的订单只继续一次。支付或GooglePlay关闭时失败，否则发起GooglePlay支付
     */
    public void continuePay() {
        WelvarenTradeInfo trade = pendingTrade;
        if (trade == null) {
            return;
        }
        // Cleared before the switch check, so a disabled payment also drops the order and any
        // later continuePay returns early.
        pendingTrade = null;
        final SsjjPurchaseCallBackListener listener = purchaseListener;
        // Both switches must be on. If either is off, the listener gets a failure without the
        // billing flow starting.
        if (!ProductCatalog.paymentEnabled || !ProductCatalog.googleWalletEnabled) {
            listener.onPurchaseFailure();
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            // JSONObject.put removes a key whose value is null, so a missing order field is left
            // out of the payload rather than sent as "null".
            payload.put("serverId", trade.serverId).put("roleId", trade.roleId).put("money", trade.money).put("callbackInfo", trade.callbackInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the activity given to pay, not the one from init; the result arrives only after the
        // host forwards it to doOnActivityResult.
        billing.launchPurchaseFlow(payActivity, trade.sku, REQUEST_PURCHASE, new PlayBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    listener.onPurchaseSuccess();
                } else {
                    listener.onPurchaseFailure();
                }
            }
        }, payload.toString());
    }

    public void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to billing, which is expected to ignore request codes other than its
        // own.
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    /************************************** 网页与分享 *********************************************/
    public void openInSDKWebview(Activity activity, String url, String title) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        WebView webView = new WebView(activity);
        // A plain WebViewClient makes link clicks load inside this WebView instead of being handed
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * 用Facebook应用分享，结果经callbackManager回调；没有安装Facebook时直接失败
     */
    public void shareToFB(Activity activity, FBShareDoc doc, CallbackManager callbackManager, final FBShareCallback callback) {
        try {
            // Throws NameNotFoundException when the Facebook app is not installed, which ends the
            // share with a failure before any intent is built.
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onShareFail();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, doc.link);
        intent.putExtra(Intent.EXTRA_SUBJECT, doc.name);
        intent.putExtra("description", doc.description);
        intent.putExtra("picture", doc.picture);
        // Any result code other than RESULT_OK, including a cancel, is reported as a share
        // failure.
        callbackManager.registerCallback(REQUEST_FB_SHARE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onShareSuccess();
                } else {
                    callback.onShareFail();
                }
                return true;
            }
        });
        activity.startActivityForResult(intent, REQUEST_FB_SHARE);
    }

    /************************************** 助手插件 *********************************************/
    /**
     * 插件不需要加载，在UI线程直接通知成功
     */
    public void setPluginListener(final WelvarenPluginListener listener) {
        // Posted instead of called directly, so the listener always runs after setPluginListener
        // returns, even when it is called on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    /**
     * 调用插件中该名称的方法
     */
    public void invokePlugin(Activity activity, int index, String name, Object[] args) {
        try {
            // Looks up a public no-argument method of Plugin by name. A missing method, an access
            // error or an exception thrown inside it (wrapped as InvocationTargetException) is
            // logged and not rethrown.
            Plugin.class.getMethod(name).invoke(Plugin.getInstance());
        } catch (ReflectiveOperationException e) {
            Log.w("Welvaren", "plugin method " + name + " failed", e);
        }
    }

    /************************************** 生命周期 *********************************************/
    public void onStart() {
        Plugin.getInstance().onResume();
    }

    public void onResume() {
        Plugin.getInstance().onResume();
    }

    public void onPause() {
        Plugin.getInstance().onPause();
    }

    public void onStop() {
        Plugin.getInstance().onPause();
    }

    /**
     * 停止log和支付配置定时器，关闭加载框；可以重复调用
     */
    public void onDestroy() {
        ServerLogManager.stopLogging();
        ProductCatalog.getInstance().stopRefresh();
        LoginManager.getInstance().dismissLoading();
    }
}
