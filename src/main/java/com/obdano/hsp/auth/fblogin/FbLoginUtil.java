/*
 * Runs Facebook sign-in through the Facebook SDK, then exchanges the Facebook token for a login on
 * the server's tokenLogin endpoint. initialize must come first: it starts the SDK, creates the
 * shared static sCallbackManager and registers the success, cancel and error callbacks on the main
 * thread. login either reuses a current access token or starts an SDK login, and each outcome
 * arrives through those callbacks. On success the token is saved and turned into a token-login
 * URL, which is opened in a web UI view when the configuration is toast type or otherwise called
 * over the network with FacebookCB. Cancel and error become HSPResult values routed through
 * onLoginResult.
 */
package com.obdano.hsp.auth.fblogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtilCB;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class FbLoginUtil {

	private static final String TAG = "FbLoginUtil";
	
	/**
	 * Assigned inside initialize's runnable; onActivityResult forwards activity results to it so
	 * they reach the callbacks set up in registerCallback.
	 */
	private static CallbackManager sCallbackManager;

	public static void initialize() {
		Log.d(TAG, "initialize");
		
		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("facebook");
		
		final String fbClientId = lncIdpInfo.getId();		
		Log.d(TAG, "facebook SDK version: " + FacebookSdk.getSdkVersion());
		Log.d(TAG, "facebook client ID: " + fbClientId);
		
		Runnable facebookInitializer = new Runnable() {
			@Override            
			public void run() {
				FacebookSdk.setApplicationId(fbClientId);		
				FacebookSdk.sdkInitialize(ResourceUtil.getContext());	
				
				// 콜백 구현
				sCallbackManager = CallbackManager.Factory.create();
				registerCallback(sCallbackManager);
			}
		};
		// SDK setup runs on the main thread. From any other thread it is posted to the main looper
		// and happens after this method returns; on the main thread it runs inline.
		if(Looper.myLooper() != Looper.getMainLooper()) {
			Log.d(TAG, "This method was not called on the main thread.");        
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(facebookInitializer); 
		} else {         
			facebookInitializer.run();
		}
		
		// Runs immediately on the calling thread whichever branch was taken above.
		printKeyHash();
	}
	
	public static void login(LoginUtil.LoginType loginTp) {
		Log.d(TAG, "login(" + loginTp.toString() + ")");
		
		// Kept in LoginUtil.mLoginTp so that toastLogin can later choose between the login and
		// mapping UI.
		LoginUtil.mLoginTp = loginTp;
		
		// Any type other than LOGIN clears the current Facebook session first, so the access-token
		// check below finds nothing and a fresh SDK login starts.
		if(LoginUtil.LoginType.LOGIN.getValue() != loginTp.getValue()) {
			LoginManager.getInstance().logOut();
		}
		
		HSPConfiguration config = HSPConfiguration.getInstance(ResourceUtil.getContext());
		
		// When the configuration enforces app-to-web, the SDK is limited to web-only login;
		// otherwise its current behavior is left as it is.
		boolean isApp2Web = config.isEnforceApp2WebFacebook();
		if(isApp2Web){
			LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		}
		
		// An existing token skips the SDK login and goes straight to the server token login.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) { 
			Log.d(TAG, "Facebook access token already exists.");
			onLoginSuccess(accessToken);
            
        } else {
			// Publish permissions, when set, take priority and read permissions are not requested.
			if(null != LoginUtil.mFBPublishPermissions) {
				Collection<String> publishPermissions = LoginUtil.mFBPublishPermissions;
				
				Log.d(TAG, "Facebook publish permissions: " + publishPermissions);
				LoginManager.getInstance().logInWithPublishPermissions(ResourceUtil.getActivity(), publishPermissions);
			} else { 
				Collection<String> readPermissions = null;
				
				// Without preset read permissions, the "facebook_permission" array in the IdP's
				// reserved JSON is used; e.g. {"facebook_permission":["email","public_profile"]}
				// gives [email, public_profile]. An empty array, a missing key or unparsable JSON
				// leaves readPermissions null, and the exception is only logged.
				if(null != LoginUtil.mFBReadPermissions) {
					readPermissions = LoginUtil.mFBReadPermissions;
				} else {
					try {
						LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("facebook");
						JSONObject reservedString = new JSONObject(lncIdpInfo.getReserved());
						
						JSONArray jsonArray = reservedString.getJSONArray("facebook_permission");
						
						if(jsonArray.length() > 0) {
							readPermissions = new ArrayList<String>();
							for(int i = 0; i < jsonArray.length(); i++) {
								readPermissions.add(jsonArray.getString(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.w(TAG, "Exception occurred : " + e.getMessage());
					}
				}
				
				Log.d(TAG, "Facebook read permissions: " + readPermissions);
				LoginManager.getInstance().logInWithReadPermissions(ResourceUtil.getActivity(), readPermissions);
			}
		}
	}
	
	public static void logout() {
		Log.d(TAG, "logout");
		
		LoginManager.getInstance().logOut();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode => " + requestCode + " resultCode => " + resultCode + " data : " + data);
		
		// Lets the SDK match the result to the login it started and call the callbacks from
		// registerCallback.
		sCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private static void registerCallback(CallbackManager callbackManager) {
		Log.d(TAG, "registerCallback");
		
		// Success goes to the server token login; cancel and error are turned into failed results.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				onLoginSuccess(accessToken);
			}

			@Override
			public void onCancel() {
				onLoginCancel();
			}
			
			@Override
			public void onError(FacebookException exception) {
				onLoginError(exception);
			}    

		});
	}

	private static void onLoginSuccess(AccessToken accessToken) {
		Log.d(TAG, "onLoginSuccess");
		
		String token = accessToken.getToken();
		// The raw token is saved under a preference key before the server login is attempted.
		PreferenceUtil.savePreference("silos.login.facebook.accesstoken", token);
		
		toastLogin(token);
	}
	
	private static void onLoginCancel() {
		Log.d(TAG, "onLoginCancel");
		
		// Cancel and error use the same detail code and differ only in result code and detail
		// text.
		int errorCode = 16389;
		HSPResult result = HSPResult.getResult("LOGINSERVICE", errorCode);
        result.setDetail("User login is canceled!");
        result.setDetailCode(-2130653182);
        
        onLoginResult(result);
	}

	private static void onLoginError(FacebookException exception) {
		Log.d(TAG, "onLoginError: " + exception);
		
		int errorCode = 16385;
		HSPResult result = HSPResult.getResult("LOGINSERVICE", errorCode);
        result.setDetail(exception.getMessage());
        result.setDetailCode(-2130653182);
        
        onLoginResult(result);
	}

	private static void onLoginResult(final HSPResult result) {
		Log.d(TAG, "onLoginResult");

		HSPConfiguration config = HSPConfiguration.getInstance(ResourceUtil.getContext());
		boolean isToastType = config.isToastType();

		// For toast type, the user first sees a failure alert, and the result is stored and the
		// view closed only when OK is tapped; otherwise the result is stored and passed to
		// LoginUtil.handleResult at once.
		if (isToastType) {
			showAlertDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HSPSilosService.setLoginResult(result);
					HSPUiLauncher.getInstance().closeCurrentView();
				}
			});
		} else {			
			HSPSilosService.setLoginResult(result);
			LoginUtil.handleResult(result);
		}
	}

	private static void toastLogin(String token) {
		Log.d(TAG, "toastLogin");
		
		// The progress dialog covers URL building and is closed in both branches before control is
		// handed off.
		DialogManager.showProgressDialog(false);

		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("facebook");
		final String clientId = lncIdpInfo.getClientId();
		final String fbClientId = lncIdpInfo.getId();
		final String fbClientSecret = lncIdpInfo.getSecret();

		// "tokenLogin.nhn" is appended directly to this base with no separator added.
		String facebookTokenUrl = LncInfoManager.getLoginUrlMap().get("toastLoginUrl");

		// parameter 처리
		Uri.Builder builder = Uri.parse(facebookTokenUrl + "tokenLogin.nhn")
				.buildUpon() 
				.appendQueryParameter("snsCd", "facebook")
				.appendQueryParameter("clientId", clientId)
				.appendQueryParameter("snsClientId", fbClientId)
				.appendQueryParameter("snsClientSecret", fbClientSecret)
				.appendQueryParameter("snsToken", token);

		HSPConfiguration config = HSPConfiguration.getInstance(ResourceUtil.getContext());
		boolean isToastType = config.isToastType();

		// Only a KR country setting combined with toast type sends agreeYn=Y; every other case
		// sends agreeYn=N plus returnType=JSON, e.g. a US device with toast type still gets N and
		// JSON.
		if ("KR".equalsIgnoreCase(LocaleUtil
				.getCountry()) && isToastType) { // 한국일 경우만, toastType 이면
			// ui 형식으로
			builder.appendQueryParameter("agreeYn", "Y");
		} else {
			builder.appendQueryParameter("agreeYn", "N");
			builder.appendQueryParameter("returnType", "JSON");
		}

		facebookTokenUrl = builder.build().toString();

		// LOGIN opens the auth.login view. MAPPING opens auth.mapping with overwrite N, and any
		// other type opens auth.mapping with overwrite Y.
		if (isToastType) {
			HSPUiUri uri = null;

			if (LoginUtil.LoginType.LOGIN.getValue() == LoginUtil.mLoginTp.getValue()) {
				uri = HSPUiFactory.getUiUri("auth.login");
			} else if (LoginUtil.LoginType.MAPPING.getValue() == LoginUtil.mLoginTp.getValue()) { 
				uri = HSPUiFactory.getUiUri("auth.mapping");
				uri.setParameter("mappingOverwriteYN", "N");
			} else { 
				uri = HSPUiFactory.getUiUri("auth.mapping");
				uri.setParameter("mappingOverwriteYN", "Y");
			}

			// The UI view loads the token-login URL itself, so the server response is handled
			// inside that view.
			uri.setParameter("weburl", facebookTokenUrl);
			uri.setParameter("oAuthProviderName", "facebook");

			// 현재 view를 history에 추가하지 않도록 한다.
			uri.setParameter("_closecurrentview", "true");
			
			DialogManager.closeAllProgressDialog();

			HSPUiLauncher.getInstance().launch(uri);
		} else {
			// 네트워크 전용 로그인 I/F호출
			DialogManager.closeAllProgressDialog();
			// Without toast type, no view is opened; the URL is requested directly and FacebookCB
			// receives the outcome.
			LoginUtil.loginByOAuthWithTokenUrl(facebookTokenUrl, new FacebookCB());
		}
	}
	
	private static void showAlertDialog(DialogInterface.OnClickListener listener) {
		// Title and message come from string resources, so the alert text follows the app's
		// localization.
		String title = ResourceUtil.getString("hsp.auth.facebook.login.fail.alert.title");
        String message =ResourceUtil.getString("hsp.auth.facebook.login.fail.alert");
        DialogManager.showAlertDialogWithOkButton(title, message, listener);
	}

	private static void printKeyHash() {
		// The hash is only written to the debug log and is not used anywhere else here.
		String keyHash = getKeyHash(ResourceUtil.getContext());
		Log.d(TAG, "KeyHash: " + keyHash);
	}
	
	private static String getKeyHash(Context context) {
	    PackageInfo packageInfo;
	    String key = null;
	    try {
	        //getting application package name, as defined in manifest
	        String packageName = context.getPackageName();

	        //Retriving package info
	        packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

	        // Each signature is hashed with SHA, but key is overwritten on every pass, so with
	        // several signatures only the last one's hash is returned.
	        Signature[] signatures = packageInfo.signatures;

	        for (Signature signature : signatures) {

	                MessageDigest md = MessageDigest.getInstance("SHA");
	                md.update(signature.toByteArray());

	                // Base64.DEFAULT wraps lines and ends the string with a newline.
	                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);

	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // null is returned when the package lookup or the digest algorithm fails.
	    return key;
	}
	
	/**
	 * Passed to loginByOAuthWithTokenUrl. On an identity-provider logout it clears the Facebook
	 * session and closes every view; the OAuth login listener only logs.
	 */
	public static class FacebookCB extends LoginUtilCB {
		private static final String TAG = "FacebookCB";
		
	    @Override
	    protected void onIdpLogout() {
	    	Log.d(TAG, "onIdpLogout");

	        LoginManager.getInstance().logOut();
	        
	        HSPUiLauncher.getInstance().closeAllView();
	    }
	    
	    @Override
	    protected void onOAuthLoginListener(HSPResult result) {
	    	Log.d(TAG, "onOAuthLoginListener");
	    }
	}
}
