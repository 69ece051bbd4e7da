/*
 * Reads app, device and network facts once, in the constructor, and keeps game ids in public
 * fields that init and setServerId write. appendCommonParams then copies them into a request's
 * query string. Because values are read only at construction, a later network or advertising-id
 * change is not seen until a new instance is made. That happens only when getInstance gets a
 * different application context.
 */
package com.welvaren.sdk.base.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welvaren.xutils.http.RequestParams;

/**
 * 设备与游戏信息，每个应用一份
 */
public class DeviceInfoProvider {
    /**
     * 保存gaid的SharedPreferences名称和key
     */
    public static final String GAID_KEY = "gaid";

    private static DeviceInfoProvider instance = null;

    private final Context context;

    public String clientId = "";
    public String clientKey = "";
    public String gameId = "";
    public String channelId = "";
    public String serverId = "";
    public String areaCode;
    public String afSiteId = "";
    public String newInstall = "0";
    public String appVersion = "";
    public String versionCode = "";
    /**
     * Build values are fixed for the process and read once per instance.
     */
    public String osVersion = Build.VERSION.RELEASE;
    public String device = Build.MODEL;
    public String screen;
    public String mno;
    public String network;
    public String androidId;
    /**
     * Default value until a caller sets it; appendCommonParams does not send this field or
     * deviceId.
     */
    public String did = "0000000000000";
    public String deviceId = "0000000000000";
    public String advertisingId;

    private DeviceInfoProvider(Context context) {
        this.context = context;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            versionCode = String.valueOf(info.versionCode);
            // Equal install and update times mean the app was never updated, giving "1"; after any
            // update this becomes "0".
            newInstall = info.firstInstallTime == info.lastUpdateTime ? "1" : "0";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example "1080x1920"; width and height follow the orientation at the moment of
        // construction.
        screen = metrics.widthPixels + "x" + metrics.heightPixels;
        // orEmpty keeps the field non-null, so a missing operator name is sent as an empty value.
        mno = orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // "none" when there is no active network, otherwise the platform's type name, such as WIFI
        // or MOBILE.
        network = networkInfo == null ? "none" : orEmpty(networkInfo.getTypeName());
        androidId = orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Empty until something stores a GAID under this key; it is read only here, at
        // construction.
        advertisingId = context.getSharedPreferences(GAID_KEY, Context.MODE_PRIVATE).getString(GAID_KEY, "");
    }

    /**
     * 应用上下文变了（新的应用进程）时重新读取设备信息
     */
    public static synchronized DeviceInfoProvider getInstance(Context context) {
        // Keyed by the application context, so an Activity passed in is never kept alive by the
        // singleton.
        Context app = context.getApplicationContext();
        // A different application context builds a fresh instance, which resets clientId, gameId
        // and serverId to empty, so init must run again.
        if (instance == null || instance.context != app) {
            instance = new DeviceInfoProvider(app);
        }
        return instance;
    }

    /**
     * 加入公共请求参数：client id、key和设备信息。did、device_id由调用者设置
     */
    public void appendCommonParams(RequestParams params) {
        params.addQueryStringParameter("client_id", clientId);
        // The client key is sent as the client_secret query parameter on every request that uses
        // these params.
        params.addQueryStringParameter("client_secret", clientKey);
        params.addQueryStringParameter("gameId", gameId);
        params.addQueryStringParameter("channelId", channelId);
        params.addQueryStringParameter("appVersion", appVersion);
        params.addQueryStringParameter("os", "android");
        params.addQueryStringParameter("osVersion", osVersion);
        params.addQueryStringParameter("device", device);
        params.addQueryStringParameter("deviceType", "android");
        params.addQueryStringParameter("screen", screen);
        params.addQueryStringParameter("mno", mno);
        params.addQueryStringParameter("nm", network);
        params.addQueryStringParameter("android_id", androidId);
        params.addQueryStringParameter("advertising_id", advertisingId);
        params.addQueryStringParameter("new_install", newInstall);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
