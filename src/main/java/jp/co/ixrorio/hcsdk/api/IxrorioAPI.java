/*
 * Sets up a login session from the caller's activity and the game ID and key. Construction turns
 * logging off and on, sets the HTTP user agent, and fills the process-wide OpenSvData store with
 * device, game and saved login data. It then builds the server base URLs and imports member
 * credentials from the launching Intent. Login and ticket requests branch on the stored login key,
 * and server results come back through onResultLogin, onResultAutoLogin and onResultGetTicket.
 * Those methods save member data, forward to the callbacks held in fields, and post toasts. Work
 * on the bar is posted to mHandler, which is bound to the main looper.
 */
package jp.co.ixrorio.hcsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import jp.co.ixrorio.hcsdk.api.ui.IxrorioTopUI;
import jp.co.ixrorio.hcsdk.internal.Constants;
import jp.co.ixrorio.hcsdk.internal.OpenSvData;
import jp.co.ixrorio.hcsdk.internal.OpenSvRestAutoLogin;
import jp.co.ixrorio.hcsdk.internal.OpenSvRestGetTicket;
import jp.co.ixrorio.hcsdk.util.AlphaConnectClient;
import jp.co.ixrorio.hcsdk.util.DLog;
import jp.co.ixrorio.hcsdk.util.Http;
import jp.co.ixrorio.hcsdk.util.Tools;

/**
 * ユーザ向けAPIクラスです。
 *
 */
public class IxrorioAPI implements InterfaceIxrorioApi,Constants{

	/**
	 * ログイン保存情報
	 */
	OpenSvData store;

	/**
	 * アプリケーションのメインスレッドとのメッセージ交換を行うハンドラクラス
	 */
	private Handler mHandler = null;

	/**
	 * Hangameバーを生成・管理するクラス
	 */
	private IxrorioTopUI hgBar = null;

	/**
	 * 呼び出し元のアクティビティ
	 */
	private Activity callerActivity = null;

	/**
	 * ハンゲームランチャー起動
	 */
	private boolean launcherFlag = false;

	/**
	 * ハンゲームランチャー存在チェック
	 * @return 存在する場合true
	 */
	public boolean isExistLauncher(){
		// When launcherFlag is false, the answer comes from Tools checking whether the launcher
		// package is installed on the device.
		if(launcherFlag){
			return true;
		}else{
			return Tools.isExistPackage(callerActivity, "jp.co.ixrorio.hangamelauncher");
		}
	}
	
	/**
	 * accId is set to null by clearMemberInfo, and by updateMemberInfo when the credential is
	 * empty or differs from a non-empty stored one.
	 */
	public String getAccId(){
		return store.accId;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isShowIxrorioBar(){
		// Before any show or hide request has run, no bar exists, so this reports hidden rather
		// than creating one.
		if(hgBar == null)return false;
		return hgBar.isShow();
	}

	/**
	 * {@inheritDoc}
	 */
	public void showIxrorioBar(){
		showIxrorioBar(HGBMODE_NONE);
	}

	/**
	 * {@inheritDoc}
	 */
	public void showIxrorioBar(final int mode){
		// The work is posted to the main-thread handler, and the bar is created lazily on first
		// use. Only HGBMODE_NOANIM turns animation off, so any other value, such as 5, animates.
		mHandler.post(new Runnable(){
			public void run() {
				if(hgBar == null)hgBar = new IxrorioTopUI(callerActivity,IxrorioAPI.this);
				if(mode == HGBMODE_NOANIM)hgBar.showIxrorioBar(false);
				else hgBar.showIxrorioBar(true);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void hideIxrorioBar(){
		hideIxrorioBar(InterfaceIxrorioApi.HGBMODE_NONE);
	}

	/**
	 * {@inheritDoc}
	 */
	public void hideIxrorioBar(final int mode){
		mHandler.post(new Runnable(){
			public void run() {
				// Hiding also creates the bar if it is absent, so the call always has an object to
				// act on. As with show, only HGBMODE_NOANIM disables animation.
				if(hgBar == null)hgBar = new IxrorioTopUI(callerActivity,IxrorioAPI.this);
				if(mode == InterfaceIxrorioApi.HGBMODE_NOANIM)hgBar.hideAll(false);
				else hgBar.hideAll(true);
			}
		});
	}

	/**
	 * Web画面非表示時処理
	 */
	public void onHiddenWebUI(){
		// This runs on the calling thread, not through mHandler, and only when a bar exists and is
		// showing. It hides the bar without animation and then hides its web view.
		if(hgBar != null && hgBar.isShow() ){
			hgBar.hideAll(false);
			hgBar.hideWebUI();
		}
	}

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param gameId ゲームID
	 * @param gamekey ゲームキー
	 */

	public IxrorioAPI(final Activity activity,final String gameId,final String gamekey){
		// All setup happens here. Most methods dereference store, mHandler and callerActivity
		// without null checks, so these must be set first.
		initClass(activity,gameId,gamekey);
	}

	/**
	 * 初期化メソッド<BR>
	 * 内部情報の初期化を行う。
	 * @param activity アクティビティ
	 * @param gameId ゲームID
	 * @param gamekey ゲームキー
	 */
	private void initClass(final Activity activity,final String gameId,final String gamekey) {
		//ActivityContextの取得
		callerActivity = activity;
		//DLogの基本設定
		DLog.stop();

		//User-Agentの設定
		Http.createInstance();
		// The order is create, reset from the activity, then append " IxrorioApp" to the value
		// read back after the reset.
		Http.resetUserAgent(callerActivity);
		Http.setUserAgent(Http.getUserAgent() + " IxrorioApp");

		//メインスレッド用のハンドラクラス生成
		mHandler = new Handler(callerActivity.getMainLooper());

        // store is a singleton, so every holder of OpenSvData.getInstance() reads and writes the
        // same fields as this instance.
        store = OpenSvData.getInstance();

		// tId and gameKey must be set before getLastLoginData runs, because it derives apiKey from
		// loginKey, tId and gameKey.
		store.tId = Tools.getDeviceID(callerActivity);//スマートフォン固有識別値を取得
		store.sdkVersion = "A-1.1.20";
		store.gId = gameId;
		store.gameKey = gamekey;

		//ログイン済情報ロード
		getLastLoginData();

		//AlphaConnect接続情報を取得
		AlphaConnectClient alConData = new AlphaConnectClient(activity.getApplicationContext());
		//Env・環境設定
		store.env = "http://" + alConData.openServer + "/";
		// The open server is reached over http and the touch server over https, each followed by a
		// trailing slash.
		store.envtouch = "https://" + alConData.touchServer + "/";

		// Debug logging was stopped above and is switched back on only for environment kinds other
		// than "REAL". kind must be non-null here.
		if( !alConData.kind.equals("REAL")) {
			DLog.start();
		}

		//デバッグ用
		DLog.d( "Construct:GAMEID[" + store.gId +"]");
		// The game key and credentials are logged as "***" when present. Only a null value is
		// shown literally.
		DLog.d( "Construct:GAMEKEY[" + (store.gameKey != null ? "***" : null) +"]");
		DLog.d( "BROADCAST:ALCON:RESULT:KIND:["+ alConData.kind +"]" );
		DLog.d( "BROADCAST:ALCON:RESULT:OPEN:["+ alConData.openServer + "]");
		DLog.d( "BROADCAST:ALCON:RESULT:TOUCH:["+ alConData.touchServer +"]");
		DLog.d( "BROADCAST:ALCON:RESULT:VERSION:["+ alConData.alphaConnectVersion +"]");

		//インテントData解析
        dispoIntent();
	}

	/**
	 * Intentデータ処理
	 * (ランチャー起動、<intent-filter>検出時処理)
	 */
	private void dispoIntent() {
		// History launches and launcher-category launches are only logged. Any other intent can
		// import credentials first from a browser URI and then from extras. Both sources can
		// apply, and the extras win because they are saved last.
		String msg = "";
		Intent intent = callerActivity.getIntent();
		Bundle extras = intent.getExtras();

		//履歴から起動された場合
		if( (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			msg = "onCreate:intent via history";
			DLog.d( msg );
		//ランチャー起動の場合
		}else if(intent.getCategories() !=null && intent.getCategories().contains("android.intent.category.LAUNCHER")){
			msg = "onCreate:intent from launcher";
			DLog.d( msg );
		}else{
			//ブラウザ起動の場合
			if(intent.getCategories() !=null && intent.getCategories().contains("android.intent.category.BROWSABLE")){
				msg = "onCreate:intent from browser.";
				DLog.d( msg );

				// For BROWSABLE intents, the data URI's parameters are parsed into the map. The
				// code reads "mid" as the member ID and "p" as the credential.
				Uri uri = intent.getData();

				///レスポンスパラメータ変換
				HashMap<String, String> result_params = new HashMap<String, String>();
				Tools.setUriParams(uri, result_params);

				if(result_params != null && result_params.size() > 0 ){
					String userId = result_params.get( "mid" );
					String credential = result_params.get( "p" );

					DLog.d("credential:" + (credential != null ? "***" : null));

					//ユーザID有無チェック
					if(userId == null || userId.length() == 0 ){
						// A missing member ID returns from the whole method, so extras are not
						// examined either. A member ID with an empty credential is skipped, but
						// the extras are still processed.
						return;
					}
					//クレデンシャル有無チェック
					else if(credential != null && credential.length() > 0 ){
						updateMemberInfo(userId,credential);
					}
				}
			}
			//Extraデータによる会員情報取り込み
			if(extras == null) {
				msg = "onCreate:extra-data not found in intent.";
				DLog.d( msg );
				return;
			}else {
				// A GAMEID of "HANGAMELAUNCHER" requires both MEMBERID and P. If either is missing
				// or empty, the saved member data is cleared.
				String gameId = extras.getString("GAMEID");

				//ハンゲームランチャー起動の場合
				if( "HANGAMELAUNCHER".equals(gameId)){
					String userId = extras.getString("MEMBERID");
					String credential = extras.getString("P");

					//ユーザID有無チェック
					if(userId == null || userId.length() == 0 || credential == null || credential.length() == 0 ){
						Log.e("HCSDK" ,"ハンゲームランチャ起動：userIdもしくはcredentialがnull");
						//会員情報クリア
						clearMemberInfo();
						return;
					}

					//会員情報update
					updateMemberInfo(userId,credential);

				}else{
					// Any other non-empty GAMEID imports MEMBERID and P without checks. If P is
					// empty, updateMemberInfo then sets accId to null.
					if(gameId == null || gameId.length() == 0 ) return;//アプリ起動情報無し

					//自アプリ起動時会員情報取り込み処理
	                String userId = extras.getString("MEMBERID");
	                String credential = extras.getString("P");
	                updateMemberInfo(userId,credential);
				}
			}
		}
	}
	/**
	 * 前回ログイン情報取得
	 */
	public void getLastLoginData(){
		// Loads the saved data into the store and recomputes apiKey from it. This is called during
		// construction, after tId and gameKey are set.
		store.load(callerActivity);
		store.apiKey = Tools.getApiKey(store.loginKey, store.tId, store.gameKey);
	}
	/**
	 * メンバ情報初期化
	 */
	public void clearMemberInfo(){
		// Sets every member field to null and saves, so later loads also see no login and isLogin
		// returns false.
		store.userId = null;
		store.loginKey = null;
		store.accId = null;
		store.apiKey = null;

		// set playerId & API KEY
		store.save(callerActivity);
	}
	/**
	 * メンバー情報記録
	 * @param memberID ハンゲーム・メンバーID
	 * @param credential クレデンシャル
	 */
	public void updateMemberInfo(String memberID, String credential) {
		//credential nullクリア
		if(credential == null || credential.length() == 0 ){
		  // Example: a stored "a" with a new "b" clears accId, while a stored null with a new "b"
		  // keeps it.
		  store.accId = null;
		//ログイン情報変更時クリア処理
		}else if (( store.loginKey != null && store.loginKey.length() > 0)
				&& !store.loginKey.equals(credential) ){
			store.accId = null;
		}
		store.userId = memberID;
		store.loginKey = credential;
		// apiKey is recomputed from the new credential before saving, so the saved data matches
		// the fields in memory.
		store.apiKey = Tools.getApiKey(store.loginKey, store.tId, store.gameKey);

		// set playerId & API KEY
		store.save(callerActivity);

		DLog.d("P:[" + (credential != null ? "***" : null) + "]");
	}

	/**
	 * {@inheritDoc}
	 */
	public void login(final InterfaceSdkCallback.CBSDKLogin cb, final boolean forceLoginWnd, final boolean isHideHGBar){	
		
		//ログインコールバック保持
		cbLogin = cb;
		//既にログイン済かつログイン画面を無理に呼び出さない
		store.load( callerActivity );
		// The store is reloaded so that a credential saved elsewhere is seen. If a key is saved
		// and forceLoginWnd is false, the call goes to autoLogin. Otherwise the bar's login web
		// screen is opened on the main thread.
		if(store.loginKey != null && !forceLoginWnd ){
			autoLogin(cb,isHideHGBar);
		}else {
			mHandler.post(new Runnable() {
				public void run() {
					showIxrorioBar();
					// showIxrorioBar only queues another runnable, which runs after this one. The
					// bar may therefore still be null here, so it is created directly before the
					// login page opens.
					if(hgBar == null)hgBar = new IxrorioTopUI(callerActivity,IxrorioAPI.this);
					hgBar.openWeb(IxrorioTopUI.HGB_MODE_LOGIN);
				}});			
		}
	}

	/**
	 * チケット発行処理
	 * @param cb チケット発行コールバック
	 */
	public void getTicket(final InterfaceSdkCallback.CBSDKGetTicket cb){
		// The callback is kept so onResultGetTicket can forward the later result. With no saved
		// key, it is answered at once with R_NOLOGIN and empty strings.
		cbGetTicket=cb;
		store.load(callerActivity);
		if(store.loginKey == null){
			cb.onResultGetTicket(InterfaceSdkCallback.R_NOLOGIN, "", "", "");
		}else{
			mHandler.post(new Runnable() {
				public void run() {
					
					// The request object is created on the main thread and given this API
					// instance.
					final OpenSvRestGetTicket con =  new OpenSvRestGetTicket();
					
					con.startGetTicket(IxrorioAPI.this);
					
				}});			
		}
	}

	/**
	 * 自動ログイン処理
	 * @param cb ログインコールバック
	 * @param isHideHGBar ハンゲームバー非表示フラグ
	 */
	public void autoLogin(final InterfaceSdkCallback.CBSDKLogin cb, final boolean isHideHGBar){
		// cbLogin and autoLoginHideHGBar are stored because onResultAutoLogin reads them later.
		// When no re-login is needed, cb gets R_OK at once with a null error.
		cbLogin = cb;
		autoLoginHideHGBar = isHideHGBar;
		//再ログインが必要な場合のみサーバへ自動ログイン
		if(store.shouldReLogin() ){
			mHandler.post(new Runnable() {
					public void run() {
					final OpenSvRestAutoLogin con =  new OpenSvRestAutoLogin();
						con.startLogin(IxrorioAPI.this);					
				}});			
		}else{
			cb.onResultLogin(InterfaceSdkCallback.R_OK, null, isHideHGBar);
		}
	}

	/**
	 * 外部ログイン画面からのログイン通知セット有無フラグ
	 * @return true:セット済, false:未セット
	 */
	public boolean isSetOnOutsideLoginCallBack() {
		if( cbOutSideLogin == null ) return false;
		else return true;
	}

	/**
	 * ログインコールバックオーバーライド
	 * @param cb ログインコールバック
	 */
	public void setOnOutsideLoginCallBack(InterfaceSdkCallback.CBSDKLogin cb) {
		cbOutSideLogin = cb;
	}
	
	/**
	 * 自動ログイン完了コールバック設定
	 * @param cb 自動ログイン完了コールバック
	 */
	public void isSetOnAutoLoginCompleted(InterfaceSdkCallback.CBSDKAutoLogin cb) {
		// Same effect as setOnAutoLoginCompleted: both methods write cbAutoLoginCompleted.
		cbAutoLoginCompleted = cb;		
	}
	
	public boolean isSetOnAutoLoginCompleted() {
		if( cbAutoLoginCompleted == null ) return false;
		else return true;
	}

	public void setOnAutoLoginCompleted(InterfaceSdkCallback.CBSDKAutoLogin cb){
		cbAutoLoginCompleted = cb;		
	}

	//=======================================================================================
	//ログインコールバック
	private InterfaceSdkCallback.CBSDKLogin cbLogin = null;

	//自動ログインコールバック
	private InterfaceSdkCallback.CBSDKAutoLogin cbAutoLoginCompleted = null;

	//自動ログイン時のハンゲームバー非表示フラグ
	private boolean autoLoginHideHGBar = true;

	//チケット発行コールバック
	private InterfaceSdkCallback.CBSDKGetTicket cbGetTicket = null;
	
	//外部ログインコールバック
	private InterfaceSdkCallback.CBSDKLogin cbOutSideLogin = null;

	/**
	 * ログインの可否チェック<br>
	 * 自動ログインはチェックしない
	 * 
	 * @return true:ログイン可false:ログイン不可
	 */
	public boolean isLogin(){
		synchronized (this) {			
			return store.loginKey != null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLoginCompleted(){
		synchronized (this) {			
			// A saved credential for which shouldReLogin is true counts for isLogin but not for
			// isLoginCompleted.
			return (store.loginKey != null) && !store.shouldReLogin();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSetOnWebEvent() {
		if( cbWebEvent == null ) return false;
		else return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setOnWebEvent(InterfaceSdkCallback.CBSDKWeb cb) {
		cbWebEvent = cb;		
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSetOnWebJsEvent() {
		if( cbWebJsEvent == null ) return false;
		else return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setOnWebJsEvent(InterfaceSdkCallback.CBSDKWebJs cb) {
		cbWebJsEvent = cb;		
	}

	/** WebEvent */
	public InterfaceSdkCallback.CBSDKWeb cbWebEvent = null;

	/** WebEvent(WebPageClient) */
	public InterfaceSdkCallback.CBSDKWebPage cbWebPageEvent = null;
	public boolean isSetOnWebPageEvent() {
		if( cbWebPageEvent == null ) return false;
		else return true;
	}
	public void setOnWebPageEvent(InterfaceSdkCallback.CBSDKWebPage cb) {
		cbWebPageEvent = cb;		
	}

	/** WebJs */
	public InterfaceSdkCallback.CBSDKWebJs cbWebJsEvent = null;

	public static void onEventPauseStatic(){
	}

	/**
	 * The static pause hook does nothing. This resume hook only makes sure the store singleton
	 * exists.
	 */
	public static void eventResumeStatic(){
		OpenSvData.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	public void onEventPause() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void onEventResume() {
	}

	/**
	 * ログインコールバック
	 * @param res リザルト
	 * @param uId ユーザID
	 * @param loginKey クレデンシャル
	 * @param isHideHGBar ハンゲームバー非表示フラグ
	 */
	public void onResultLogin(int res,String uId,String loginKey,boolean isHideHGBar){
		DLog.d("API:onResultLogin");
		// On R_OK, the returned user ID and credential are saved before any callback runs, so
		// callbacks see the updated store.
		if(res == InterfaceSdkCallback.R_OK ){
			//ユーザ情報更新
			updateMemberInfo( uId ,loginKey );
		}

		//標準処理コールバック
		if( cbLogin != null ){
			cbLogin.onResultLogin(res, "",isHideHGBar);
		}

		//外部ログインコールバック
		if( cbOutSideLogin != null && cbLogin == hgBar  ){
			cbOutSideLogin.onResultLogin(res, "" ,isHideHGBar);
		}
	}

	/**
	 * 
	 * ブラウザ画面起動メソッド
	 * @param url　TOPURL
	 */
	private void openUrlOnNormalBrowser(String url){
		// Starts an ACTION_VIEW intent for the parsed URL from the caller activity.
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		callerActivity.startActivity(intent);	
	}

	/**
	 * 自動ログインコールバック
	 * @param res リザルト
	 * @param error エラーメッセージ
	 * @param uId ユーザID
	 * @param message 結果OK時メッセージ
	 */
	public void onResultAutoLogin(int res,String error,String uId,String message){
		DLog.d( "onResultAutoLogin:" + res );
		// Auto login keeps the stored credential and only refreshes the user ID. The completion
		// callback fires only on R_OK, and before cbLogin.
		if(res == InterfaceSdkCallback.R_OK ){
			//ユーザ情報更新
			updateMemberInfo( uId ,store.loginKey );
			if(cbAutoLoginCompleted != null) {
				cbAutoLoginCompleted.onAutoLoginCompleted();
			}
		}

		//標準処理コールバック
		if( cbLogin != null ){
			// Uses the flag saved by autoLogin, because this result arrives separately from that
			// call.
			cbLogin.onResultLogin(res, error ,autoLoginHideHGBar);
			
		}

		//メンテナンスエラー有トースト表示
		if( res == InterfaceSdkCallback.R_MAINTE && error != null ){
			final String mes = error;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText( callerActivity.getApplicationContext() , mes, Toast.LENGTH_LONG).show();
				}});
		}
		//API成功
		else if( res == InterfaceSdkCallback.R_OK && message != null ){
			final String mes = message;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText( callerActivity.getApplicationContext() , mes, Toast.LENGTH_LONG).show();
   				}});
		}
	}

	/**
	 * チケット発行コールバック
	 * @param res リザルト
	 * @param error エラーコード
	 * @param message エラーメッセージ
	 * @param ticket チケットID
	 */
	public void onResultGetTicket(int res, String error, String message, String ticket) {
		DLog.d( "onResultGetTicket:" + res );
		// The result is forwarded to cbGetTicket before any toast is posted, with the same toast
		// rules as onResultAutoLogin.
		if( cbGetTicket != null ){
			cbGetTicket.onResultGetTicket(res, error,message,ticket);
		}
		//メンテナンスエラー有トースト表示
		if( res == InterfaceSdkCallback.R_MAINTE && error != null ){
			final String mes = error;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText( callerActivity.getApplicationContext() , mes, Toast.LENGTH_LONG).show();
				}});
		}
		//API成功
		else if( res == InterfaceSdkCallback.R_OK && message != null ){
			final String mes = message;
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText( callerActivity.getApplicationContext() , mes, Toast.LENGTH_LONG).show();
				}});
		}
	}

}
