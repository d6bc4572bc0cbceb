/*
 * Stand-in for the HSP login layer's IdpLoginServiceAbstract (com.toastgamenew.hsp.auth.login):
 * the base of the IdP login plug-ins. A login shows the plug-in's login view.
 */
package com.toastgamenew.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;

public abstract class IdpLoginServiceAbstract extends HSPLoginService {
	/** Launches the view registered as "auth.login.<provider>"; its result ends the login. */
	protected HSPResult autoAndManualLogin(Activity activity, String oAuthProvider) {
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login." + oAuthProvider));
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}

	@Override
	public HSPResult logout() {
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}
}
