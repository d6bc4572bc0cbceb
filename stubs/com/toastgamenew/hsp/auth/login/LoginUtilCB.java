/*
 * Stand-in for the HSP login layer's LoginUtilCB (com.toastgamenew.hsp.auth.login): what a plug-in
 * hears from a token login.
 */
package com.toastgamenew.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

public abstract class LoginUtilCB {
	protected void onIdpLogout() {
	}

	protected void onOAuthLoginListener(HSPResult result) {
	}
}
