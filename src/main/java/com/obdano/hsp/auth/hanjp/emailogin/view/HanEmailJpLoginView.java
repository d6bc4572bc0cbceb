/*
 * Runs the Hangame Japan email OAuth flow inside a web view. The page opens on an authorize URL
 * built from the configured login URL and app id. Each started or overridden page load goes
 * through handleOAuthRedirectionUrl; when a URL falls under the configured redirect prefix, the
 * code is taken from it and posted to accesstoken.nhn on a pool thread. The returned token is
 * saved to preferences and sent with the client credentials to tokenLogin.nhn through LoginUtil,
 * whose callback clears the login cookies. The constructor fills the IdP fields that every later
 * URL and request reads.
 */
package com.obdano.hsp.auth.hanjp.emailogin.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.obdano.hsp.auth.hanjp.emaillogin.HanEmailJpLoginService;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtilCB;
import com.toastgamenew.hsp.auth.login.view.ToastLoginWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 한게임 일본 이메일 로그인
 *
 */
public class HanEmailJpLoginView extends ToastLoginWebView {
	private static final String TAG = HanEmailJpLoginView.class.getSimpleName();

	/**
	 * Public so the login service can clear cookies for this same configured login URL.
	 */
	public final static String KEY_LOGIN_URL = "ixrorioEmailOAuthUrl_JP";
	private final static String KEY_REDIRECT_URL = "ixrorioOAuthRedirectUrl_JP";

	/**
	 * Prefix that marks a loaded URL as the OAuth redirect carrying the code; read from the login
	 * URL map in the constructor.
	 */
	private String mLncRedirectUrl = "";

	/**
	 * Last redirect URL whose code was sent; null until the first one, and a later load of the
	 * same URL is claimed but not posted again.
	 */
	private String mOAuthRedirectionUrl;
	
	private String mOAuthProvider = "";

	private String mAppId = "";

	private String mSecret = "";

	private String mClientId = "";

	/**
	 * Reads the IdP entry for hangamejp_email: its id is sent as client_id and snsClientId, its
	 * secret as client_secret and snsClientSecret, and its client id as clientId.
	 */
	public HanEmailJpLoginView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "HanEmailJpLoginView");
		
		initLoginType(uri); // 로그인 방식 초기화 함수
		
		ACCESS_TOKEN_PARAM = "token";
		ACCESS_TOKEN_SECRET_PARAM = "tokenSecret";

		mOAuthProvider = "hangamejp_email";
		LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo(mOAuthProvider);
		mAppId = lncIdpInfo.getId();
		mSecret = lncIdpInfo.getSecret();		
		mClientId = lncIdpInfo.getClientId();
		
		mLncRedirectUrl = LncInfoManager.getLoginUrlMap().get(KEY_REDIRECT_URL);
	}
	
	@Override
	protected String getWebUrl() {
		// A base ending in "oauth" gets a "/" before authorize.nhn, while a base already ending in
		// "/" is used as is, so the path never has a doubled or missing slash.
		String ixrorioJpOAuthUrl = LncInfoManager.getLoginUrlMap().get(KEY_LOGIN_URL);

		StringBuilder tempUrl = new StringBuilder();
		tempUrl.append(ixrorioJpOAuthUrl);
		if (!ixrorioJpOAuthUrl.endsWith("/")) {
			tempUrl.append("/");
		}
		tempUrl.append("authorize.nhn?response_type=code&scope=r_profile&client_id=");
		tempUrl.append(mAppId);

		String result = tempUrl.toString();

		Log.v(TAG, "getWebUrl() : " + result);
		return result;
	}

	/**
	 * post 방식으로 redirection url 에 요청
	 */
	private void sendingPostRequest(final String code) { // code를 받음
		// request to accesstoken.nhn
		final String redirect_uri = mLncRedirectUrl;

		// Same slash rule as getWebUrl, so both endpoints sit under the same base path.
		String ixrorioJpOAuthUrl = LncInfoManager.getLoginUrlMap().get(KEY_LOGIN_URL);
		if (!ixrorioJpOAuthUrl.endsWith("/")) {
			ixrorioJpOAuthUrl += "/";
		}

		final String url = ixrorioJpOAuthUrl + "accesstoken.nhn";

		// The exchange does blocking network I/O, so it runs on the pool and the page callback
		// returns at once; the outcome arrives later through tokenLogin or an error dialog.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				sendingPostRequest(url, code,
						mAppId,
						mSecret,
						redirect_uri);
			}
		});

	}

	/**
	 * post로 요청하고 token을 받음.
	 * 
	 * @param url
	 *            accesstoken 을 요청할 URL
	 * @param code
	 *            실제로 ID/PW로 로그인하기 위한 code
	 * @param client_id
	 *            accesstoken 요청을 위한 client_id
	 * @param client_secret
	 *            accesstoken 요청을 위한 client_secret
	 * @param redirect_uri
	 *            서버에서 redirection 위한 URL
	 */
	private void sendingPostRequest(String url, String code, String client_id, String client_secret, String redirect_uri) {
		// Trades the code for an access token. Only status 200 goes on to tokenLogin. Any other
		// status is handled as a network failure.
		Log.i(TAG, "sendingPostRequest: url=" + url);

		HttpURLConnection urlConnection = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			// These five fields become the form-encoded body sent to accesstoken.nhn.
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("grant_type", "authorization_code");
			paramMap.put("client_id", client_id);
			paramMap.put("client_secret", client_secret);
			paramMap.put("code", code);
			paramMap.put("redirect_uri", redirect_uri);

			String data = StringUtil.makeParamString(paramMap);

			Log.i(TAG, "sendingPostRequest: data prepared");

			// send url connection request
			URL requestUrl = new URL(url);
			urlConnection = (HttpURLConnection) requestUrl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection
					.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=\"utf-8\"");
			urlConnection.setDoOutput(true);

			os = urlConnection.getOutputStream();
			os.write(data.getBytes());
			os.flush();

			int nResponseCode = urlConnection.getResponseCode();
			if (nResponseCode == 200) {
				is = urlConnection.getInputStream();

				String response = StringUtil.toString(is);
				JSONObject jsonObj = new JSONObject(response);

				// A body without access_token throws JSONException, which ends in error 4103.
				String token = (String) jsonObj.get("access_token");
				// The stream and connection are released before the token login starts; the
				// finally block repeats this for the error paths.
				is.close();
				urlConnection.disconnect();

				tokenLogin(token);
			} else {
				Log.e(TAG, "sendingPostRequest error => " + nResponseCode);
				throw new IOException("sendingPostRequest error => " + nResponseCode);
			}

		} catch (IOException e) {
			// On a network failure or a status other than 200, error 4097 is shown, and dismissing
			// the dialog closes the login view.
			Log.e(TAG, e.toString(), e);
			// 에러 처리
			HSPResultUtil.showErrorAlertDialog(
					HSPResult.getResult("LOGINSERVICE", 4097),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeView();
						}
					});
			return;
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
			// 에러 처리
			HSPResultUtil.showErrorAlertDialog(
					HSPResult.getResult("LOGINSERVICE", 4103),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeView();
						}
					});
			return;
		} finally {
			// The output stream is open on any path that reached getOutputStream, while the input
			// stream exists only after a 200 response.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

	}

	/**
	 * 토큰 로그인 URL 요청
	 * 
	 * @param token
	 *            토큰
	 */
	private void tokenLogin(String token) {
		Log.d(TAG, "tokenLogin");
		
		// The token is stored before the login request is built, so it is kept even if the token
		// login later fails.
		PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()), 
				"silos.login.hangamejp.email.accesstoken", token);

		StringBuilder tokenLoginUrl = new StringBuilder();
		String loginUrl = LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
		tokenLoginUrl.append(loginUrl);
		tokenLoginUrl.append("tokenLogin.nhn?");
		tokenLoginUrl.append("agreeYn=N");
		tokenLoginUrl.append("&returnType=JSON");
		tokenLoginUrl.append("&snsCd=");
		tokenLoginUrl.append(mOAuthProvider);
		tokenLoginUrl.append("&clientId=");
		// Only the credential and token values are URL-encoded; snsCd and the fixed flags go in
		// unchanged.
		tokenLoginUrl.append(StringUtil.getUrlEncodedString(mClientId));
		tokenLoginUrl.append("&snsClientId=");
		tokenLoginUrl.append(StringUtil.getUrlEncodedString(mAppId));
		tokenLoginUrl.append("&snsClientSecret=");
		tokenLoginUrl.append(StringUtil.getUrlEncodedString(mSecret));
		tokenLoginUrl.append("&snsToken=");
		tokenLoginUrl.append(StringUtil.getUrlEncodedString(token));

		// The login result reaches IxrorioJpEmailCB, which clears the login cookies.
		LoginUtil.loginByOAuthWithTokenUrl(tokenLoginUrl.toString(), new IxrorioJpEmailCB());
	}

	/**
	 * The return value is ignored here, so a redirect URL still starts loading;
	 * shouldOverrideUrlLoading may have seen the same URL first, and the duplicate check keeps it
	 * from being posted twice.
	 */
	@Override
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(TAG, "onPageStarted: " + url);
		if (url != null) {
			handleOAuthRedirectionUrl(url);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "shouldOverrideUrlLoading: " + url);
		if (url != null) {
			boolean isOAuthUrl = handleOAuthRedirectionUrl(url); // HanJP email redirection?
			// Returning true keeps the web view from loading the redirect target itself.
			if (isOAuthUrl) {
				return true;
			}
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Synchronized because both page callbacks can pass the same URL; the lock and
	 * mOAuthRedirectionUrl give one post per distinct redirect URL.
	 */
	synchronized private boolean handleOAuthRedirectionUrl(String url) {
		Log.i(TAG, "handleOAuthRedirectionUrl: " + url);
		boolean isOAuthUrl = true;
		if (url.equals(mOAuthRedirectionUrl)) { //	이미 redirection 되었음
			Log.i(TAG, "OAuthRedirectionUrl is loading again: " + url);
		} else if (url.startsWith(mLncRedirectUrl)) { // redirection
														// url이면
			int idx = url.indexOf("code=");
			if (idx >= 0) {
				// Everything after the first "code=" is taken, so "…?code=abc" gives "abc" and
				// "…?code=abc&x=1" gives "abc&x=1".
				String code = url.substring(idx + "code=".length());
				mOAuthRedirectionUrl = url;
				sendingPostRequest(code); // token 생성
			}
		} else {
			// Only URLs outside the redirect prefix return false; a redirect URL with no "code="
			// is still claimed, although nothing is sent.
			isOAuthUrl = false;
		}
		return isOAuthUrl;
	}

	/**
	 * Clears the Ixrorio cookies both after the OAuth login result and on IdP logout.
	 */
	public class IxrorioJpEmailCB extends LoginUtilCB {
		private static final String TAG = "IxrorioJpEmailCB";
	
		@Override
		protected void onOAuthLoginListener(HSPResult hspResult) {
			Log.d(TAG, "onOAuthLoginListener");
			HanEmailJpLoginService.deleteAuthCookies();
		}
		
		@Override
		protected void onIdpLogout() {
			Log.d(TAG, "onIdpLogout");
			HanEmailJpLoginService.deleteAuthCookies();
		}
	}
}
