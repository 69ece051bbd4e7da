/*
 * Persists a single user as uid and token strings in the private welvaren_user preferences.
 * LoginManager loads it at init, saves it after a guest login and clears it on switchUser.
 */
package com.welvaren.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvaren.sdk.base.data.UserInfo;

/**
 * 在SharedPreferences中保存已登录用户
 */
final class UserStore {
    private final SharedPreferences prefs;

    UserStore(Context context) {
        prefs = context.getSharedPreferences("welvaren_user", Context.MODE_PRIVATE);
    }

    /**
     * 没有保存的用户时返回null
     */
    UserInfo load() {
        // The presence of uid alone decides; a stored uid without a token loads with an empty
        // token.
        if (!prefs.contains("uid")) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.uid = prefs.getString("uid", "");
        user.token = prefs.getString("token", "");
        return user;
    }

    void save(UserInfo user) {
        // commit writes synchronously on the calling thread, so the user is on disk before
        // guestLogin notifies its listener.
        prefs.edit().putString("uid", user.uid).putString("token", user.token).commit();
    }

    void clear() {
        // Removes every key in this preferences file, not only uid and token.
        prefs.edit().clear().commit();
    }
}
