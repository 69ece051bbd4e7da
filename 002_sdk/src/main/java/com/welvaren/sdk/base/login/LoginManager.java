/*
 * Process-wide singleton that holds the current user, the activity and listener of the latest
 * login, and a single loading dialog. init must run before any login, since it creates the
 * UserStore and restores the saved user. guestLogin hands the work to TempUserManager; on success
 * it saves the user, logs the event and passes the server content to the listener. showLoading and
 * dismissLoading share the dialog field and the canceled flag, and TextResponseCallback reads that
 * flag to drop results after a cancel.
 */
package com.welvaren.sdk.base.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.data.UserInfo;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 登录管理：当前用户、加载框和游客登录
 */
public final class LoginManager {
    private static LoginManager instance = null;

    /**
     * Public, and the same object as DeviceInfoProvider.getInstance for this app.
     */
    public DeviceInfoProvider deviceInfo;
    private UserStore userStore;
    private UserInfo currentUser;
    private Activity activity;
    private WelvarenDialogListener dialogListener;
    private ProgressDialog loadingDialog;
    /**
     * 当前加载框被用户取消
     */
    volatile boolean canceled = false;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 读取上次保存的用户
     */
    public void init(Context context) {
        deviceInfo = DeviceInfoProvider.getInstance(context);
        userStore = new UserStore(context);
        // Null when no user has been saved.
        currentUser = userStore.load();
    }

    /**
     * 未登录时为null
     */
    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * 当前会话，未登录时token为空
     */
    public UserInfo getSession() {
        // While logged out, a new object is returned on each call, so changes made to it are not
        // kept.
        return currentUser == null ? new UserInfo() : currentUser;
    }

    public String getCookie(Context context) {
        return context.getSharedPreferences("welvaren_cookie", Context.MODE_PRIVATE).getString("cookie", "");
    }

    /**
     * 游客登录。成功时保存用户、记录登录成功log，并把content的字段交给listener
     */
    public void guestLogin(final Activity activity, final WelvarenDialogListener listener) {
        // Kept so that showLoading builds its dialog on this activity and a cancel reaches this
        // listener; a newer login replaces both.
        this.activity = activity;
        this.dialogListener = listener;
        new TempUserManager(activity, new OnTempUserLoginListener() {
            @Override
            public void onLoginSuccess(JSONObject content) {
                UserInfo user = new UserInfo();
                // optString returns "" for a missing key, so a reply without a token gives a user
                // with an empty token.
                user.uid = content.optString("uid");
                user.token = content.optString("token");
                currentUser = user;
                userStore.save(user);
                ServerLogManager.startLogging(activity, ServerLogManager.loginSuccessEvent);

                Bundle values = new Bundle();
                Iterator<String> keys = content.keys();
                // Every value becomes a string, with nested objects and arrays as their JSON text.
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.putString(key, content.optString(key));
                }
                listener.onComplete(values);
            }

            @Override
            public void onLoginFail(String msg, int code) {
                listener.onError(new DialogError(msg));
            }
        }).login();
    }

    /**
     * 忘记当前用户后重新游客登录
     */
    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        // Cleared before the new login, so a failed login leaves no current or stored user.
        currentUser = null;
        userStore.clear();
        guestLogin(activity, listener);
    }

    /**
     * 显示可取消的加载框，取消时通知登录的listener
     */
    public void showLoading(String message) {
        // Closes any open dialog first, so only one loading dialog exists at a time.
        dismissLoading();
        // Reset so that a cancel on an earlier dialog does not hide results meant for this one.
        canceled = false;
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
                // Cleared so that a later dismissLoading does not act on a dialog the user already
                // cancelled.
                loadingDialog = null;
                if (dialogListener != null) {
                    dialogListener.onCancel();
                }
            }
        });
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            // Nulled after dismissing, so repeated calls do nothing after the first.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
