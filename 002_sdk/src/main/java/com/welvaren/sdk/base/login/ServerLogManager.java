/*
 * Records analytics events and uploads them as one stored batch. startLogging refreshes the
 * current user and may first ask for the device IMEI. It then looks up the advertising ID on a new
 * thread, after which scheduleLogUpload builds an event from DeviceInfoProvider and the static
 * role fields. mergeLogData folds that event into the batch kept in SharedPreferences: shared
 * device fields go into "common", and events are grouped into arrays by name. The batch is saved
 * and posted up to three times, 15 seconds apart, on a Timer held in a static field. A reply with
 * code "1" for one of the six login-flow events stops the timer and clears storage, but only while
 * the stored batch still equals what was posted.
 */
package com.welvaren.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welvaren.net.SsjjHaiWaiListener;
import com.welvaren.net.SsjjHaiWaiParams;
import com.welvaren.sdk.DebugConfig;
import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.SignUtil;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.data.DeviceInfoProvider;
import com.welvaren.sdk.base.data.UserInfo;
import com.welvaren.sdk.base.util.TextUtil;
import com.welvaren.sdk.debug.DebugLogWriter;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器log记录工具类
 *
 */
public final class ServerLogManager {
    private static String sendLogName = "sendlog";

    /**
     * 打开游戏事件
     */
    public static String openGameEvent = "open_game";
    /**
     * 打开登录面板事件
     */
    public static String openLoginEvent = "open_login";
    /**
     * 登录成功事件
     */
    public static String loginSuccessEvent = "login_success";
    /**
     * 选择服务器
     */
    public static String selectServerEvent = "select_server";
    /**
     * 创建角色
     */
    public static String createRoleEvent = "create_role";
    /**
     * 角色等级变化
     */
    public static String roleLevelChangeEvent = "role_level_change";
    /**
     * 手机发送验证码
     */
    public static String sendPhoneRegEvent = "send_phone_reg";
    /**
     * 发送出错事件
     */
    public static String sendErrorEvent = "send_error";
    //保存log先关的SharedPreferencesname
    private static String prefsName = "statistics_log_base";
    /**
     * The batch text is kept under this key in the prefs file above. An empty string means there
     * is no batch.
     */
    private static String prefsKeyLogData = "logData";
    /**
     * 定时发送日志定时器
     */
    static Timer timer = null;

    /**
     * 定时器最大重复次数
     */
    static int retryCount = 3;

    /**
     * 当前角色名
     */
    public static String roleName = "";

    /**
     * 当前角色级别
     */
    public static String roleLevel = "0";

    /**
     * 当前用户
     */
    public static UserInfo currentUser = null;

    public static String phoneSendEvent = "phone_send";

    public static String phoneShowEvent = "phone_show";

    public static String phoneClickEvent = "phone_click";

    /**
     * 手机注册事件
     */
    public static String phoneRegisterEvent = "phone_register";

    /**
     * 建立post提交时使用的http参数：time、flag（签名）、data
     *
     * @return 返回请求参数
     */
    public static RequestParams buildRequestParams(JSONObject data) {
        //计算发送时间
        String time = String.valueOf((int) (System.currentTimeMillis() / 1000));
        //获得组装好的json格式参数，此时的data是明文
        String values = data.toString();
        //建立请求参数
        RequestParams params = new RequestParams();
        //时间放到时间参数中
        params.addQueryStringParameter("time", time);
        //标签参数
        params.addQueryStringParameter("flag", SignUtil.digest(new StringBuffer(values).append(time).append("YOUR_LOG_SIGN_KEY").toString()).toLowerCase());
        //数据放到data
        params.addBodyParameter("data", values);

        // The request carries time (Unix seconds as text) and flag as query parameters, and data
        // as a body field. flag is the lowercased SignUtil.digest of the data text followed by the
        // time and the signing key literal, so checking it needs the exact same data text and
        // time.
        Log.d("data :", "{\n" + values + " \ntime:" + time + " \nflag:" + SignUtil.digest(new StringBuffer(values).
                append(time).append("YOUR_LOG_SIGN_KEY").toString()).toLowerCase() + "}");
        return params;
    }


    /**
     * 将事件合并进本地缓存的log数据，公共字段放入common
     */
    public static JSONObject mergeLogData(Context context, JSONObject jsonObject, String eventName) {
        // Fields named here are moved from each event into the batch's shared "common" object. Any
        // other field, such as nm, uid or eventTime, stays in the event itself.
        String keys[] = new String[]{"client_secret", "client_id", "did", "device", "redirect_uri", "eventId", "os", "response_type", "osVersion", "mac", "mno", "screen", "gameId", "areaId", "deviceType", "device_id", "android_id", "advertising_id", "new_install"};
        JSONObject result = null;
        try {

            // An absent or cleared batch both read as "", so either case starts a new, empty batch
            // here.
            String data = loadLogData(context);
            if (data == null || "".equals(data)) {
                result = new JSONObject();
            } else {
                try {
                    result = new JSONObject(data);
                } catch (Exception e) {
                    // Stored text that does not parse is dropped from storage, and a new batch starts.
                    clearLogData(context);
                    e.printStackTrace();
                    result = new JSONObject();
                }
            }
            // The batch layout is {"data": {"common": {...}, "<event name>": [event, ...]}}. Each
            // missing level is created in the steps below.
            JSONObject log = null;

            if (!result.isNull("data")) {
                log = result.getJSONObject("data");
            }

            if (log == null) {
                log = new JSONObject();
            }

            JSONObject common = null;
            if (!log.isNull("common")) {
                common = log.getJSONObject("common");
            }

            if (common == null) {
                common = new JSONObject();
            }

            JSONArray events = null;
            if (!log.isNull(eventName)) {
                events = log.getJSONArray(eventName);
            }

            if (events == null) {
                events = new JSONArray();
            }

            // Hoisted values are stored as text through getString and overwrite earlier values, so
            // common always holds the latest event's device fields.
            Iterator<String> eventKeys = jsonObject.keys();
            while (eventKeys.hasNext()) {
                String key = eventKeys.next();
                String value = jsonObject.getString(key);
                for (int i = 0; i < keys.length; i++) {
                    if (key.equals(keys[i])) {
                        common.put(key, value);
                    }
                }
            }

            // Every key in common is removed from the event, including keys put there by earlier
            // events. Example: the event {did:"a", nm:"wifi"} leaves common as {did:"a"} and is
            // stored as {nm:"wifi"}. The caller's object is changed in place.
            Iterator<String> commonKeys = common.keys();
            while (commonKeys.hasNext()) {
                String key = commonKeys.next();
                jsonObject.remove(key);
            }

            // Events of the same name accumulate in this array until the batch is cleared.
            events.put(jsonObject);

            log.put(eventName, events);
            log.put("common", common);
            result.put("data", log);


        } catch (Exception e) {
            // On a JSON error the batch built so far is returned, and the caller gets no error
            // signal.
            e.printStackTrace();
        }


        return result;
    }


    /**
     * 获得gaid信息
     */
    public static void fetchGaid(final Context context, final WelvarenGetGAIDListener listener) {
        try {
            // getAdvertisingIdInfo blocks and will not run on the main thread, which is why
            // sendLogsInBackground calls this method from a new thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            DeviceInfoProvider.getInstance(context).advertisingId = adInfo.getId();
            // The ID is also persisted, in a prefs file and under a key that are both named
            // GAID_KEY.
            context.getSharedPreferences(DeviceInfoProvider.GAID_KEY, Context.MODE_PRIVATE).edit().putString(DeviceInfoProvider.GAID_KEY, adInfo.getId()).commit();

            if (listener != null) {
                listener.onfinish();
            }
        } catch (Exception exception) {
            // The listener fires on failure too, so the upload still goes ahead with whatever
            // advertisingId was already held.
            if (listener != null) {
                listener.onfinish();
            }
            exception.printStackTrace();
        }
    }


    /**
     * 保存Log数据
     */
    public static void startLogging(final Context context, final String eventName) {
        // A null context or an empty event name drops the event without storing anything.
        if (context == null || TextUtil.isEmpty(eventName)) {
            return;
        }

        // The user is refreshed only here, and buildBaseEvent reads this field to fill in uid.
        currentUser = LoginManager.getInstance().getCurrentUser();//刷新当前用户

        // Only a setting of exactly 1 asks for the IMEI. Both branches continue to the upload, one
        // from the callback and the other directly.
        if (WelvarenSDK.getInstance().openIMEIstat(context) == 1) {
            WelvarenSDK.getInstance().requestIMEI(
                    context,
                    new SsjjHaiWaiListener() {

                        @Override
                        public void onCallback(int code, String msg, SsjjHaiWaiParams params) {
                            String imei = null;
                            if (code == 0) {
                                try {

                                    TelephonyManager telephonyManager = (TelephonyManager) context
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    imei = telephonyManager.getDeviceId();
                                } catch (Exception e) {

                                }
                            }
                            // A refused request or a failed read leaves the fixed fallback ID,
                            // which still overwrites did and deviceId.
                            if (imei == null) {
                                imei = "0000000000000";
                            }

                            DeviceInfoProvider.getInstance(context).did = imei;
                            DeviceInfoProvider.getInstance(context).deviceId = imei;

                            sendLogsInBackground(context, eventName);
                        }
                    });
        } else {
            sendLogsInBackground(context, eventName);
        }
    }


    private static void saveLogData(Context context, JSONObject jsonObject) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        prefs.putString(prefsKeyLogData, jsonObject.toString());
        // commit writes synchronously, so the batch is stored before the timer's first post, and
        // postLog later compares against it.
        prefs.commit();
    }

    static void clearLogData(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // This writes "" instead of removing the key. loadLogData returns "" in both cases, so
        // later code cannot tell a cleared batch from a missing one.
        prefs.putString(prefsKeyLogData, "");
        prefs.commit();
    }

    /**
     * 调度log信息上传
     */
    public static synchronized void scheduleLogUpload(final Context context, final String eventName) {


        // Picks a debug file for each event. login_success, and any event not listed here, get no
        // file.
        String fileNameForLog = null;
        if (isSameEvent(eventName, openGameEvent)) {
            fileNameForLog = "activity_open.txt";
        } else if (isSameEvent(eventName, openLoginEvent)) {
            fileNameForLog = "activity_before_login.txt";
        } else if (isSameEvent(eventName, loginSuccessEvent)) {
            fileNameForLog = null;
        } else if (isSameEvent(eventName, selectServerEvent)) {
            fileNameForLog = "login_server_log.txt";
        } else if (isSameEvent(eventName, createRoleEvent)) {
            fileNameForLog = "create_role_log.txt";
        } else if (isSameEvent(eventName, roleLevelChangeEvent)) {
            fileNameForLog = "role_level_log.txt";
        }


        final String sendUrl = SdkEndpoints.logUrl;
        // With no log URL, the event is neither stored nor sent.
        if (TextUtil.isNotEmpty(sendUrl)) {
            // The object built here is passed to mergeLogData, which strips its common fields, so
            // the debug file below sees only the fields that remain.
            final JSONObject baseLog = buildBaseEvent(context, eventName);
            final JSONObject logData = mergeLogData(context, baseLog, eventName);
            // Cancels the previous batch's timer. The new batch already contains the older events,
            // so one timer sends everything that is stored.
            stopLogging();
            // Scheduled through a local reference: an answer on the main thread may set timer to
            // null at any moment.
            final Timer uploadTimer = new Timer();
            timer = uploadTimer;
            // retryCount is static and shared, so it counts only the runs of the current timer.
            retryCount = 3;

            // The batch is saved before the first post so that the success check in postLog finds
            // this exact text stored.
            saveLogData(context, logData);
            // The first run starts at delay 0 and then repeats every 15000 ms. retryCount goes
            // from 3 to 2 to 1 to 0, giving posts at 0, 15 and 30 seconds, and the third run
            // cancels the timer.
            uploadTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    retryCount--;
                    postLog(context, logData, sendUrl, eventName);
                    // The task cancels its own uploadTimer rather than the static field, so it
                    // never touches a newer timer.
                    if (retryCount <= 0) {
                        uploadTimer.cancel();
                    }
                }
            }, 0, 15000);


            // A debug file is written only when DebugConfig.isDebug() is true and the event has a
            // file name.
            if (DebugConfig.isDebug() && TextUtil.isNotEmpty(fileNameForLog)) {
                DebugLogWriter.write(fileNameForLog, baseLog);
            }
        }
    }

    /**
     * 停止log上传定时器
     */
    public static synchronized void stopLogging() {
        // Does nothing when no timer is running. Setting the field to null marks that no upload is
        // scheduled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    static void postLog(final Context context, JSONObject jsonObject, String url, final String eventName) {
        RequestParams params = buildRequestParams(jsonObject);
        // This text snapshot is taken now and compared with the stored batch when the reply
        // arrives.
        final String posted = jsonObject.toString();

        new HttpUtils().send(
                HttpMethod.POST,
                url,
                params,
                new TextResponseCallback() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        log("log fail", error, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo response) {
                        super.onSuccess(response);
                        log("log ok", response);
                        String ret = (String) response.result;
                        // Only these six events can clear the batch. For any other event, a
                        // successful reply leaves the batch stored, and the timer keeps sending it
                        // until its posts run out.
                        if (isSameEvent(eventName, openGameEvent) || isSameEvent(eventName, openLoginEvent) || isSameEvent(eventName, loginSuccessEvent) || isSameEvent(eventName, selectServerEvent) || isSameEvent(eventName, createRoleEvent) || isSameEvent(eventName, roleLevelChangeEvent)) {
                            try {
                                if (ret != null && !"".equals(ret)) {
                                    JSONObject jsonObject = new JSONObject(ret);
                                    // The code is compared as the string "1". Any other code, or a
                                    // missing code, leaves the batch stored and the retries
                                    // running. An answer for an older batch leaves a newer one,
                                    // and its timer, in place.
                                    synchronized (ServerLogManager.class) {
                                        if (!jsonObject.isNull("code") && "1".equals(jsonObject.getString("code")) && posted.equals(loadLogData(context))) {
                                            stopLogging();
                                            clearLogData(context);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

    }

    /**
     * The comparison ignores case, and s1 must be non-null.
     */
    private static boolean isSameEvent(String s1, String s2) {
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns "" when nothing was ever saved and after clearLogData.
     */
    private static String loadLogData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(prefsKeyLogData, "");
    }


    /**
     * 构造中间层的log格式
     */
    public static JSONObject buildBaseEvent(final Context context, final String eventName) {

        // Unix seconds as text, in the same form as the request time.
        String eventTime = String.valueOf((int) (System.currentTimeMillis() / 1000));

        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance(context);

        JSONObject jsonObject = new JSONObject();
        try {
            // These values are fixed: eventId and ip are "0", areaId is "1", os and deviceType are
            // "android", and nickname is empty.
            jsonObject.put("eventId", "0");
            jsonObject.put("ip", "0");
            // Putting a null value removes the key, so any device fields that are still null are
            // left out of the event.
            jsonObject.put("did", deviceInfo.did);
            jsonObject.put("appVersion", deviceInfo.appVersion);//注意游戏的版本
            jsonObject.put("sdkVersion", WelvarenSDK.SDK_VERSION);
            jsonObject.put("channelId", deviceInfo.channelId);
            jsonObject.put("gameId", deviceInfo.gameId);
            jsonObject.put("os", "android");
            jsonObject.put("osVersion", deviceInfo.osVersion);
            jsonObject.put("device", deviceInfo.device);
            jsonObject.put("deviceType", "android");
            jsonObject.put("screen", deviceInfo.screen);
            jsonObject.put("mno", deviceInfo.mno);
            jsonObject.put("nm", deviceInfo.network);
            jsonObject.put("android_id", deviceInfo.androidId);
            jsonObject.put("advertising_id", deviceInfo.advertisingId);
            jsonObject.put("areaId", "1");
            // These come from the static role fields, so callers must set those fields before
            // logging role events.
            jsonObject.put("roleLevel", roleLevel);
            jsonObject.put("roleName", roleName);
            jsonObject.put("nickname", "");
            // An empty serverId and a missing user are both sent as "0".
            jsonObject.put("serverId", TextUtil.isEmpty(deviceInfo.serverId) ? "0" : deviceInfo.serverId);
            jsonObject.put("uid", currentUser == null ? "0" : currentUser.uid);
            jsonObject.put("eventTime", eventTime);
            jsonObject.put("afsiteid", deviceInfo.afSiteId);
            jsonObject.put("new_install", deviceInfo.newInstall);
        } catch (JSONException e) {
            // A failed put leaves the event with the fields added so far.
            e.printStackTrace();
        }

        return jsonObject;
    }

    static void sendLogsInBackground(final Context context, final String eventName) {
        // A new thread is started for each event. fetchGaid blocks this thread, and its listener
        // then schedules the upload from the same thread.
        new Thread(new Runnable() {
            public void run() {
                fetchGaid(context, new WelvarenGetGAIDListener() {
                    @Override
                    public void onfinish() {
                        scheduleLogUpload(context, eventName);
                    }
                });
            }
        }).start();
    }


}
