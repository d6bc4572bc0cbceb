package com.obdano.hsp.auth.hanjp.emaillogin;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.hanjp.emailogin.view.HanEmailJpLoginView;
import com.toastgamenew.hsp.auth.login.IdpLoginServiceAbstract;
import com.toastgamenew.hsp.auth.login.ToastLoginService;

/**
 * 
 * 일본 한게임 이메일 로그인 처리 
 *
 */
public final class HanEmailJpLoginService extends IdpLoginServiceAbstract {
	
	private static final String TAG = "IxrorioJpEmailLoginService";

	@Override
	public void initialize(Context context) {
		Log.d(TAG, "initialize");
		
		//Login UI 등록
		HSPUiFactory.registerUiUri("auth.login.hangamejp_email", 
				HanEmailJpLoginView.class.getName(), 
				"_gnbShow=false&_history=false&_topbarShow=true");
		
		ToastLoginService.mIdpLoginMap.put(HSPOAuthProvider.HANGAMEJP_EMAIL.getName(), this);
	}
	
	@Override
	public HSPResult login(Activity activity, String oAuthProvider) {
		Log.d(TAG, "login : oAuthProvider : " + oAuthProvider);
		
		// Uses the shared auto/manual login flow and adds nothing of its own.
		return super.autoAndManualLogin(activity, oAuthProvider);
	}
	
	

	/**
	 * 쿠키 삭제
	 */
	public static void deleteAuthCookies() {
		Log.d(TAG, "deleteAuthCookies");

		// Clears the configured login URL and every form of ixrorio.co.jp, with and without a
		// leading dot and scheme, so a cookie stored under any of these forms is removed.
		String loginUrl = LncInfoManager.getLoginUrlMap().get(HanEmailJpLoginView.KEY_LOGIN_URL);
		HSPUtil.clearCookiesForDomain(loginUrl);
		HSPUtil.clearCookiesForDomain("ixrorio.co.jp");
		HSPUtil.clearCookiesForDomain(".ixrorio.co.jp");
		HSPUtil.clearCookiesForDomain("http://ixrorio.co.jp");
		HSPUtil.clearCookiesForDomain("http://.ixrorio.co.jp");
		HSPUtil.clearCookiesForDomain("https://ixrorio.co.jp");
		HSPUtil.clearCookiesForDomain("https://.ixrorio.co.jp");
	}
	
	@Override
	public HSPResult logout() {
		Log.d(TAG, "logout");
		// Cookies are cleared before the parent logout, so the next web login cannot reuse the old
		// session.
		deleteAuthCookies();
		return super.logout();
	}
}
