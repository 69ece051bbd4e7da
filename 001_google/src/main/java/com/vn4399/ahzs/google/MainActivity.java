/*
 * Connects the game-facing hooks inherited from MogoMainActivityParent to the Welvaren SDK and the
 * Facebook SDK. sdkInit sets up both SDKs. After that, login, account switching, purchases, log
 * events, the assistant plugin and sharing all forward to Welvaren.getInstance(), mostly from
 * runnables posted to the UI thread. Login results come back through mDialogListener, which fills
 * Config, and isLoginned later reads Config. callbackManager is created in sdkInit and is then
 * used by the plugin, facebookShare and onActivityResult, so those depend on sdkInit having run.
 * Lifecycle callbacks are forwarded to the SDK, and teardown goes through exitSdk.
 */
package com.vn4399.ahzs.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ahzs.utils.Config;
import com.ahzs.utils.MogoMainActivityParent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welvaren.facebook.FBShareCallback;
import com.welvaren.facebook.FBShareDoc;
import com.welvaren.net.DebugUtil;
import com.welvaren.net.DialogError;
import com.welvaren.net.Plugin;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.Welvaren;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.net.WelvarenPluginListener;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.net.WelvarenVersionUpdateListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Binds the game's account, payment, logging and Facebook calls to the Welvaren SDK. Most SDK calls
 * that can open UI are posted with runOnUiThread, so callers may invoke them from any thread.
 */
public class MainActivity extends MogoMainActivityParent {
	String DebugTab = "mi_MainActivity";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	String MacA;
	String deviceid;
	String localtime;

	String CLIENT_ID = "YOUR_CLIENT_ID";
	String CLIENT_KEY = "YOUR_CLIENT_KEY";
	// GooglePlay支付公钥
	private final String googlepublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgx8f7/iW3LRspYYowCWfCAeJrcXMBpYboTqNnpP71mLX4WG/yIMWlp2f7W+VC3vd56Pd8im22RhHW8KE7hKC6BTBOdP7com7rZ59apeN7Z1lSVIrVAQyWdtgtaAyrfEWtew21/py206AFKsKfkYRkPlRauoQOEcdWngK7SIZd/ED4lxCxR4ysCio6dUzbXWQckLdD8WpNoI7xwiXbZygiYBMjIXNLk1aj4Xn4iLhn8pPClCUg8R6yvD3crWtkWGRkPaZeH5K4O5M+4QclcL5PzQ21hkflIr3wr4uvksGO8WMpjPKEJ1Z7YDQMl09sZXrO5bokZ8Pm4lQYidWLya+NQIDAQAB";

	private String sku = "";
	/**
	 * Every charge passes this value to Purchase as the show-MC flag, in place of the caller's
	 * showMyCard argument.
	 */
	private boolean usemycard = true;
	
	
	@Override
	protected void sdkInit(Bundle savedInstanceState) {
		Log.d("MainActivity", "sdkInit debug: " + googlepublicKey);
		// 允许弹出渠道类log
		DebugUtil.openDebug();
		Log.d("MainActivity", "Welvaren.init ");
		// The same Google Play public key is also attached to each trade in Purchase.run.
		Welvaren.init(this, CLIENT_ID, CLIENT_KEY,
				googlepublicKey, "8");

		Log.d("MainActivity", "Welvaren.getInstance()");

		Welvaren.getInstance().activityOpenLog(mContext);

		new Thread(runnable).start();

		Context con = getApplicationContext();
		// Facebook setup runs only when the application context is non-null; otherwise
		// callbackManager stays null.
		if (con != null) {
			FacebookSdk.sdkInitialize(con);
			AppEventsLogger.activateApp(this);
			callbackManager = CallbackManager.Factory.create();
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}

	};

	/**
	 * Shared by login and switchAccount, so both flows end in the same three outcomes: done,
	 * cancelled or failed.
	 */
	WelvarenDialogListener mDialogListener = new WelvarenDialogListener() {

		@Override
		public void onCancel() {
			Log.d("MainActivity", "login cancel");
			onLoginCancel("");
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d("MainActivity", "login complete");
			// The SDK result is stored in Config before onLoginDone runs, so code reacting to that
			// call already sees the new values.
			Config.SetupConfig(values);
			onLoginDone("");
		}

		@Override
		public void onError(DialogError e) {
			Log.d("MainActivity", "login error " + e.getMessage());
			onLoginFailed(e.getMessage());
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			Log.d("MainActivity", "login exception " + e.getMessage());
			onLoginFailed(e.getMessage());
		}

	};

	/**
	 * Kept in a field because the posted runnable in showAssistant reads it later on the UI
	 * thread; it starts as "1" until the first call.
	 */
	private String Assistantserverid = "1";

	/**
	 * Does nothing; only the two-argument overload below shows the assistant.
	 */
	@Override
	public void showAssistant(String serverId) {
	}

	public void showAssistant(String serverId, String roleLevel) {
		Log.d(DebugTab, "showAssistant  " + serverId + roleLevel);
		// Parsing happens before the server id is stored, so a null or non-numeric level throws
		// NumberFormatException and leaves Assistantserverid unchanged.
		int roleLevelInt = Integer.parseInt(roleLevel);
		Assistantserverid = serverId;
		// 角色等级达到25级才显示助手插件
		if (roleLevelInt >= 25) {
			// With a level of "24" nothing is posted; with "25" this runnable is posted. It sets
			// the server id first and then registers a listener, and the plugin is shown only when
			// that listener's onSuccess fires.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Welvaren.getInstance().setServerId(Assistantserverid);
					Welvaren.getInstance().setPluginListener(
							new WelvarenPluginListener() {

								@Override
								public void onSuccess() {
									// 插件初始化成功后调用显示插件
									Plugin.getInstance().show(MainActivity.this,
											callbackManager);
								}

							});
				}
			};
			runOnUiThread(runnable);
		}
	}

	/**
	 * Only logs the message; both error callbacks of mDialogListener end here.
	 */
	public void onLoginFailed(String message) {
		Log.d("MainActivity", "login failed " + message);
	}
	@Override
	public void login() {
		Log.d(DebugTab, "login");
		// Logs the before-login event first and then opens authorization, with both steps run on
		// the UI thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d("MainActivity", "login login");
				Welvaren.getInstance().activityBeforeLoginLog(mContext);
				Welvaren.getInstance().authorize(MainActivity.this,mDialogListener);
			}
		};
		runOnUiThread(runnable);

	}

	@Override
	public void charge(String serverNO, int amount, String callbackInfo,
			String commodity, boolean showMyCard) {
		// Forwards with an empty role name, role level and sku. The int amount widens to float, so
		// 30 arrives as 30.0.
		charge(serverNO, amount, callbackInfo, commodity, "", "", "", showMyCard);
	}

	@Override
	public void charge(String serverNO, float amount, String callbackInfo,
			String commodity, String roleName, String roleLevel, String sku,
			boolean showMyCard) {
		Log.d(DebugTab, "charge:" + serverNO + ",amount:" + amount
				+ ",callbackMsg:" + callbackInfo);
		this.sku = sku;
		// The caller's sku is also copied into this.sku before the trade is built on the UI
		// thread.
		Runnable runnable = new Purchase(serverNO, callbackInfo, roleLevel,
				amount, commodity, this.usemycard, sku, roleName);
		runOnUiThread(runnable);
	}

	// 通过SDK发起GooglePlay支付
	class Purchase implements Runnable {

		private String serverId;
		private String callbackMsg;
		private String level;
		private float amount;
		private String productName;
		private Boolean showMC = false;
		private String sku;
		/**
		 * merchantId and secret are never assigned after construction, so every trade carries
		 * empty strings for them.
		 */
		private String merchantId = "";
		private String secret = "";
		private String roleName = "";

		public Purchase(String serverId, String callbackMsg, String level,
				float amount, String productName, Boolean showMC, String sku,
				String roleName) {
			this.serverId = serverId;
			this.callbackMsg = callbackMsg;
			this.level = level;
			this.amount = amount;
			this.productName = productName;
			this.showMC = showMC;
			this.sku = sku;
			this.roleName = roleName;
		}

		@Override
		public void run() {
			// The server id is set on the SDK instance before pay, so the SDK's current server
			// always matches the trade.
			Welvaren.getInstance().setServerId(serverId);
			String orderId = UUID.randomUUID().toString();

			WelvarenTradeInfo mTradeInfo = new WelvarenTradeInfo();
			mTradeInfo.storeType = "google_play";
			// The callback string fills both roleId and callbackInfo.
			mTradeInfo.roleId = callbackMsg;
			mTradeInfo.roleName = roleName;
			mTradeInfo.serverId = serverId;
			mTradeInfo.callbackInfo = callbackMsg;
			mTradeInfo.roleLevel = level;
			// The float is converted with string concatenation, so 6f becomes "6.0" and 0.99f
			// becomes "0.99".
			mTradeInfo.money = amount + "";
			mTradeInfo.productName = productName;
			mTradeInfo.GWPublicKey = googlepublicKey;
			mTradeInfo.isShowMC = showMC;
			mTradeInfo.sku = sku;
			mTradeInfo.merchantId = merchantId;
			mTradeInfo.secret = secret;
			Welvaren.getInstance().pay(MainActivity.this, mTradeInfo,
					new PurchaseCallBackListener());

		}

	}

	/**
	 * Only logs the outcome; nothing is passed back to the game.
	 */
	class PurchaseCallBackListener implements SsjjPurchaseCallBackListener {

		@Override
		public void onPurchaseFailure() {
			Log.d("MainActivity", "purchase failure ");
		}

		@Override
		public void onPurchaseSuccess() {
			Log.d("MainActivity", "purchase success");
		}
	}

	@Override
	public void switchAccount() {
		Log.d(DebugTab, "switchAccount");
		// Mirrors login, but calls switchUser with the same listener, so a switch completes
		// through the same Config update and onLoginDone path.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d("MainActivity", "login switchAccount");
				Welvaren.getInstance().activityBeforeLoginLog(mContext);
				Welvaren.getInstance().switchUser(MainActivity.this,mDialogListener);
				Log.d(DebugTab, "clean:Welvaren.getInstance().switchUser");
			}
		};
		runOnUiThread(runnable);
	}

	@Override
	public void clean() {
		Log.d(DebugTab, "clean:");
	}

	@Override
	public void sendLoginLog(String serverNO) {
		Log.d(DebugTab, "sendLoginLog:" + serverNO);
	}

	@Override
	public void smallActivate() {

	}

	@Override
	public void activityOpenLog() {
	}

	@Override
	public void activityBeforeLoginLog() {
		Log.d(DebugTab, "createRolePageLog");
		Welvaren.getInstance().createRolePageLog();
	}

	@Override
	public void loginForm() {
	}

	@Override
	public boolean isLoginned() {
		return Config.isLoginDone;
	}

	@Override
	public void enterGameLog(String serverNO) {
		Log.d(DebugTab, "enterGameLog");
		Welvaren.getInstance().setServerId(serverNO);
		Welvaren.getInstance().loginServerLog(this, serverNO);
	}

	/**
	 * roleName is not used, so this behaves exactly like the one-argument version.
	 */
	public void enterGameLog(String serverNO, String roleName) {
		Log.d(DebugTab, "enterGameLog");
		Welvaren.getInstance().setServerId(serverNO);
		Welvaren.getInstance().loginServerLog(this, serverNO);
	}

	@Override
	public void createRoleLog(String roleName, String serverNO) {
		Log.d(DebugTab, "createRoleLog:" + roleName + ",serverId:" + serverNO);
		// The server login log is sent first, then the caller's thread blocks for 5000 ms before
		// the role is logged. An interrupt ends the wait early, and the role log is still sent.
		enterGameLog(serverNO);
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		Welvaren.getInstance().createRoleLog(this, roleName);
	}

	@Override
	public void roleLevelLog(String roleLevel, String serverNO) {
		Log.d(DebugTab, "roleLevelLog:" + roleLevel + ",serverId:" + serverNO);
		// A non-numeric roleLevel throws NumberFormatException before anything is logged to the
		// SDK.
		Welvaren.getInstance()
				.roleLevelLog(this, Integer.parseInt(roleLevel));
	}

	@Override
	public void gotoGameCenter() {
		
	}

	@Override
	public void updateVersion() {
	}

	/**
	 * Each callback shows a toast and then forwards to the matching mUpdateCallback method; an SDK
	 * exception maps to onUpdateException.
	 */
	public class VersionUpdateListener implements WelvarenVersionUpdateListener {

		@Override
		public void onNotNewVersion() {
			Toast.makeText(getApplicationContext(), "没有发现新版本",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onNotNewVersion();
		}

		@Override
		public void onNotSDCard() {
			Toast.makeText(getApplicationContext(), "没有检查到SD卡",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onNotSDCard();
		}

		@Override
		public void onCancelForceUpdate() {
			Toast.makeText(getApplicationContext(), "取消强制更新",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onCancelForceUpdate();
		}

		@Override
		public void onCancelNormalUpdate() {
			Toast.makeText(getApplicationContext(), "取消一般更新",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onCancelNormalUpdate();
		}

		@Override
		public void onCheckVersionFailure() {
			Toast.makeText(getApplicationContext(), "版本检查失败",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onCheckVersionFailure();
		}

		@Override
		public void onForceUpdateLoading() {
			Toast.makeText(getApplicationContext(), "强制更新中",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onForceUpdateLoading();
		}

		@Override
		public void onNormalUpdateLoading() {
			Toast.makeText(getApplicationContext(), "一般更新中",
					Toast.LENGTH_LONG).show();
			mUpdateCallback.onNormalUpdateLoading();
		}

		@Override
		public void onNetWorkError() {
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG)
					.show();
			mUpdateCallback.onNetWorkError();
		}

		@Override
		public void onWelvarenException(WelvarenException e) {
			Toast.makeText(getApplicationContext(), "异常", Toast.LENGTH_LONG)
					.show();
			mUpdateCallback.onUpdateException();
		}

	}

	/************************************** UI操作相关 *********************************************/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Welvaren.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Welvaren.getInstance().onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onDestroy() {
		// The plugin is notified before exitSdk and before super.onDestroy, so it sees the
		// activity before teardown.
		Welvaren.getInstance().invokePlugin(this,
				0, "onDestroy", null);

		exitSdk();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Welvaren.getInstance().onPause();
		// A finishing activity runs exitSdk here and again in onDestroy, so exitSdk can run twice
		// for one activity.
		if (isFinishing()) {
			exitSdk();
		}
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Welvaren.getInstance().onResume();

	}

	private CallbackManager callbackManager;
	private String FBTitle = "";
	private String FBLink = "";

	/**
	 * First logs the Base64 SHA hash of each signing certificate, the form Facebook uses for key
	 * hashes. Then it opens the link in the Facebook app if that app exists, and otherwise in the
	 * SDK webview.
	 */
	public void shareToFaceBook(String title, String URL) {
		FBTitle = title;
		FBLink = URL;
		Log.d(DebugTab, "shareToFaceBook() FBTitle:" + FBTitle + ",FBLink:"
				+ FBLink);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			Log.d("MainActivity", "facebookshare");
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("MainActivity", getPackageName() + " Key Hash: "
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			PackageManager pm = mContext.getPackageManager();
			// getPackageInfo throws NameNotFoundException when the Facebook app is absent. That
			// exception, or any failure in startActivity, leads to the webview fallback in the
			// catch block.
			pm.getPackageInfo("com.facebook.katana", 0);

			// FBLink is appended to the query without URL encoding.
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FBLink));
			MainActivity.this.startActivity(facebookIntent);
		} catch (Exception e) {
			Log.d("MainActivity", "facebook was not installed!" + e);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Welvaren.getInstance().openInSDKWebview(
							MainActivity.this, FBLink, FBTitle);
				}
			};
			MainActivity.this.runOnUiThread(runnable);

		}
	}

	/**
	 * The arguments of facebookShare are copied into these fields, and the posted runnable reads
	 * them, so a second call before that runnable runs replaces the first share's values.
	 */
	private String FBTOLink = "";
	private String FBName = "";
	private String FBPic = "";
	private String FBDesc = "";

	/**
	 * 
	 * 
	 * @param link
	 *            分享的content URL
	 * @param name
	 *            标题
	 * @param caption
	 *            暂时没用
	 * @param picture
	 *            分享的缩略图url
	 * @param desc
	 *            分享的描述。。。
	 */
	@Override
	public void facebookShare(String link, final String name, String caption,
			String picture, String desc) {
		FBTOLink = link;
		FBName = name;
		FBPic = picture;
		FBDesc = desc;
		Log.d(DebugTab, "facebookShare() FBTOLink:" + FBTOLink + ",FBName:"
				+ FBName + ",FBPic:" + FBPic + ",FBDesc:" + FBDesc);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				FBShareDoc doc = new FBShareDoc();
				doc.name = FBName;
				doc.description = FBDesc;
				doc.picture = FBPic;
				doc.link = FBTOLink;
				// The same callbackManager must receive onActivityResult for the share result to
				// reach shareCallback.
				Welvaren.getInstance().shareToFB(MainActivity.this,
						doc, callbackManager, shareCallback);

			}
		};
		runOnUiThread(runnable);
	}

	FBShareCallback shareCallback = new FBShareCallback() {
		
		@Override
		public void onShareSuccess() {
			Toast.makeText(getApplicationContext(), "Share success",
					Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onShareFail() {
			Toast.makeText(getApplicationContext(), "Share fail",
					Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void exitSdk() {
		Log.d(DebugTab, "exitSdk");
		// Clears the Facebook session before the Welvaren SDK is destroyed.
		AccessToken.setCurrentAccessToken(null);
		Welvaren.getInstance().onDestroy();
	}
	

	/**
	 * 打开小游戏
	 * 
	 * @param url
	 *            小游戏地址
	 */
	@Override
	public void openWeb(String url) {
		Log.d("MainActivity", "open web url " + url);
		// startActivity throws ActivityNotFoundException if no installed app can view the URL.
		Intent mainIntent = new Intent();
		mainIntent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		mainIntent.setData(content_url);
		startActivity(mainIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to Welvaren first and then to the Facebook callbackManager, so both
		// SDKs see payment, login and share results.
		Welvaren.getInstance().doOnActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
