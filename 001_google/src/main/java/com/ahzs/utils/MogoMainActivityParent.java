/*
 * Base activity that sets mContext and then hands onCreate over to a subclass's sdkInit. It
 * declares the abstract login, charge, logging, share and update entry points the game engine
 * calls, and reports login outcomes by writing them to the log. The login report reads uid and
 * token from Config, so Config.SetupConfig must run before onLoginDone for those values to be
 * filled in.
 */
package com.ahzs.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The game's activity: the game engine calls these methods. The engine is not part of this
 * project, so the answers it would receive are written to the log.
 */
public abstract class MogoMainActivityParent extends Activity {
	/**
	 * Tests count messages under this exact tag, so renaming it changes what they find.
	 */
	private static final String TAG = "MogoMainActivityParent";

	protected Context mContext;
	/**
	 * Receives version update results for the game; the game sets it.
	 */
	protected UpdateCallback mUpdateCallback;

	public interface UpdateCallback {
		void onNotNewVersion();

		void onNotSDCard();

		void onCancelForceUpdate();

		void onCancelNormalUpdate();

		void onCheckVersionFailure();

		void onForceUpdateLoading();

		void onNormalUpdateLoading();

		void onNetWorkError();

		void onUpdateException();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before sdkInit so the subclass's initialisation can already use mContext.
		mContext = this;
		sdkInit(savedInstanceState);
	}

	protected abstract void sdkInit(Bundle savedInstanceState);

	public abstract void showAssistant(String serverId);

	public abstract void login();

	public abstract void charge(String serverNO, int amount, String callbackInfo,
			String commodity, boolean showMyCard);

	public abstract void charge(String serverNO, float amount, String callbackInfo,
			String commodity, String roleName, String roleLevel, String sku,
			boolean showMyCard);

	public abstract void switchAccount();

	public abstract void clean();

	public abstract void sendLoginLog(String serverNO);

	public abstract void smallActivate();

	public abstract void activityOpenLog();

	public abstract void activityBeforeLoginLog();

	public abstract void loginForm();

	public abstract boolean isLoginned();

	public abstract void enterGameLog(String serverNO);

	public abstract void createRoleLog(String roleName, String serverNO);

	public abstract void roleLevelLog(String roleLevel, String serverNO);

	public abstract void gotoGameCenter();

	public abstract void updateVersion();

	public abstract void facebookShare(String link, String name, String caption,
			String picture, String desc);

	public abstract void exitSdk();

	public abstract void openWeb(String url);

	/**
	 * Tells the game that login is done, with the uid and token that Config holds.
	 */
	public void onLoginDone(String msg) {
		// With an empty msg the line ends in a space after the token, which is the exact text
		// LoginTest counts. Config.uid and Config.token start as empty strings.
		Log.d(TAG, "onLoginDone uid=" + Config.uid + " token=" + Config.token + " " + msg);
	}

	public void onLoginCancel(String msg) {
		Log.d(TAG, "onLoginCancel " + msg);
	}
}
