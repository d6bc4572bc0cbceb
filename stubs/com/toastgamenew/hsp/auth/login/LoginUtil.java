/*
 * Stand-in for the HSP login layer's LoginUtil (com.toastgamenew.hsp.auth.login). The HSP login
 * server is not rebuilt: its token login checks the URL's client ids against the IdP infos of the
 * settings and signs in (or maps) the IdP account snsCd + ":" + snsToken in HSPCore.
 */
package com.toastgamenew.hsp.auth.login;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;

import java.util.Collection;

public class LoginUtil {
	/** The login server refused the token login. */
	private static final int CODE_LOGIN_FAILED = 16385;

	public enum LoginType {
		LOGIN(0),
		MAPPING(1);

		private final int value;

		LoginType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static LoginType mLoginTp = LoginType.LOGIN;
	public static Collection<String> mFBPublishPermissions;
	public static Collection<String> mFBReadPermissions;

	private static volatile String lastTokenLoginUrl;

	/** Closes the login view and ends the pending login or mapping with result. */
	public static void handleResult(HSPResult result) {
		HSPCore.getInstance().completeLogin(result);
	}

	/**
	 * The login server's token login. The answer goes to cb, then ends the pending login or
	 * mapping, on the main thread.
	 */
	public static void loginByOAuthWithTokenUrl(String url, final LoginUtilCB cb) {
		lastTokenLoginUrl = url;
		final Uri uri = Uri.parse(url);
		final boolean mapping = mLoginTp == LoginType.MAPPING;
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				String snsCd = uri.getQueryParameter("snsCd");
				String snsToken = uri.getQueryParameter("snsToken");
				LncIdpInfo info = snsCd != null ? LncInfoManager.getIdpInfo(snsCd) : null;
				HSPResult result;
				if (info != null && info.getClientId().equals(uri.getQueryParameter("clientId"))
						&& info.getId().equals(uri.getQueryParameter("snsClientId"))
						&& info.getSecret().equals(uri.getQueryParameter("snsClientSecret"))
						&& snsToken != null && !snsToken.isEmpty()) {
					result = HSPCore.getInstance().idpSignIn(snsCd, snsCd + ":" + snsToken, mapping);
				} else {
					result = HSPResult.getResult("LOGINSERVICE", CODE_LOGIN_FAILED);
				}
				cb.onOAuthLoginListener(result);
				HSPCore.getInstance().completeLogin(result);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			answer.run();
		} else {
			new Handler(Looper.getMainLooper()).post(answer);
		}
	}

	/** Stand-in plumbing: the URL of the last token login, or null. */
	public static String getLastTokenLoginUrl() {
		return lastTokenLoginUrl;
	}
}
