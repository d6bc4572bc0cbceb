/*
 * Connects Facebook login to the shared login framework. initialize turns off the default login
 * service's welcome page and registers a Facebook login view with the navigation bar, top bar and
 * history hidden. It also adds this service to ToastLoginService's identity-provider map under the
 * Facebook provider name, then starts the Facebook SDK through FbLoginUtil. login hands off to the
 * inherited autoAndManualLogin.
 */
package com.obdano.hsp.auth.fblogin;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.fblogin.view.FacebookLoginView;
import com.toastgamenew.hsp.auth.login.IdpLoginServiceAbstract;
import com.toastgamenew.hsp.auth.login.ToastLoginService;

public final class FacebookLoginService extends IdpLoginServiceAbstract {
	
	private static final String TAG = "FacebookLoginService";
	
	@Override
	protected void initialize(Context context) {
		Log.d(TAG, "initialize");
		
        // 기본 로그인 서비스의 Welcome Page 속성을 false로 변경한다.
        HSPLoginService.setWelcomeLogin(false);
        
        HSPUiFactory.registerUiUri("auth.login.facebook", FacebookLoginView.class.getName(), "_gnbShow=false&_history=false&_topbarShow=false");
        
        // Registering under HSPOAuthProvider.FACEBOOK's name lets ToastLoginService look this
        // instance up by provider name.
        ToastLoginService.mIdpLoginMap.put(HSPOAuthProvider.FACEBOOK.getName(), this);
        
        FbLoginUtil.initialize();
	}
	
	@Override
	public HSPResult login(Activity activity, String oAuthProvider) {
		Log.d(TAG, "login(" + oAuthProvider + ")");
		
		return autoAndManualLogin(activity, oAuthProvider);
	}
	
	@Override
	public HSPResult logout() {
		Log.d(TAG, "logout");
		
		FbLoginUtil.logout();
		
		// Success is returned right after the Facebook session is cleared, without waiting on any
		// server call.
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}
}
