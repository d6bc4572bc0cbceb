/*
 * Stand-in for the HSP platform SDK's HSPSilosService (com.ixrorio.hsp.auth.login): keeps the
 * result of the last IdP login (HSPCore reads it when a login view closes).
 */
package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

public class HSPSilosService {
	private static HSPResult loginResult;

	public static void setLoginResult(HSPResult result) {
		loginResult = result;
	}

	public static HSPResult getLoginResult() {
		return loginResult;
	}
}
