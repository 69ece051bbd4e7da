/*
 * Lazy singleton that exposes the SDK version and three phone-state checks: whether the app's
 * manifest requests READ_PHONE_STATE, whether the guest-login IMEI flag is stored, and whether the
 * permission is granted now. The first reads the package manifest, the second reads a private
 * SharedPreferences file, and the third answers SsjjHaiWaiListener at once on the calling thread.
 */
package com.welvaren.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;

import java.util.Arrays;

/**
 * SDK版本与IMEI开关
 */
public final class WelvarenSDK {
    public static final String SDK_VERSION = "1.0.0";

    private static WelvarenSDK instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WelvarenSDK getInstance() {
        if (instance == null) {
            instance = new WelvarenSDK();
        }
        return instance;
    }

    /**
     * IMEI开关：应用的manifest申请了READ_PHONE_STATE时为1，否则为0
     */
    public int openIMEIstat(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests no permissions, so the null
            // check keeps that case at 0.
            if (info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE)) {
                return 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package normally resolves; if it does not, the method falls through
            // and returns 0.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 游客登录是否已经请求过IMEI（TempUserManager写入的标记）
     */
    public boolean tempuserIMEIstat(Context context) {
        return context.getSharedPreferences("sp_imei", Context.MODE_PRIVATE).getBoolean("tempuser_use_open_imei", false);
    }

    /**
     * 已获得READ_PHONE_STATE权限时回调0，否则回调非0
     */
    public void requestIMEI(Context context, SsjjHaiWaiListener listener) {
        // Outside an IPC call this checks the app itself. The listener is called before
        // requestIMEI returns, each time with new, empty params.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            listener.onCallback(0, "", new SsjjHaiWaiParams());
        } else {
            listener.onCallback(1, "READ_PHONE_STATE not granted", new SsjjHaiWaiParams());
        }
    }
}
