/*
 * Keeps the logged-in uid and token in process-wide statics; SetupConfig copies both from a
 * Bundle, defaulting missing keys to empty strings.
 */
package com.ahzs.utils;

import android.os.Bundle;

/**
 * 登录后游戏使用的账号信息
 */
public class Config {
	public static boolean isLoginDone = false;
	public static String uid = "";
	public static String token = "";

	/**
	 * 保存登录结果（uid、token）并标记已登录
	 */
	public static void SetupConfig(Bundle values) {
		uid = values.getString("uid", "");
		token = values.getString("token", "");
		isLoginDone = true;
	}
}
