/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login). Logging in starts the Facebook
 * login screen (com.facebook.FacebookActivity) for a result; the result, handed to the
 * CallbackManager as on a device, reaches the registered callback: RESULT_OK with "access_token"
 * makes that token current and succeeds, RESULT_OK with "error_message" is an error, and
 * RESULT_CANCELED a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
	private static final String EXTRA_APPLICATION_ID = "application_id";
	private static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String EXTRA_ERROR_MESSAGE = "error_message";

	private static LoginManager instance;

	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * This stub clears only the current access token. The Facebook SDK's logOut also clears the
	 * current Profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	/**
	 * This stub does not check the permission list. The Facebook SDK throws a FacebookException
	 * when a publish permission is passed to read login, or a read permission to publish login.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				onLoginResult(resultCode, data, callback);
				return true;
			}
		});
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity.getPackageName(), "com.facebook.FacebookActivity"));
		ArrayList<String> list = new ArrayList<String>();
		if (permissions != null) {
			list.addAll(permissions);
		}
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, list);
		intent.putExtra(EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
		intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
			return;
		}
		String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken accessToken = new AccessToken(token);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
			return;
		}
		String message = data != null ? data.getStringExtra(EXTRA_ERROR_MESSAGE) : null;
		callback.onError(new FacebookException(message != null ? message : "Unexpected login result: " + resultCode));
	}
}
