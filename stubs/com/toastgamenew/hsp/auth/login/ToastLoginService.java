/*
 * Stand-in for the HSP login layer's ToastLoginService (com.toastgamenew.hsp.auth.login): the IdP
 * login plug-ins by provider name (each plug-in puts itself here in its initialize).
 */
package com.toastgamenew.hsp.auth.login;

import java.util.HashMap;
import java.util.Map;

public class ToastLoginService {
	public static Map<String, IdpLoginServiceAbstract> mIdpLoginMap = new HashMap<String, IdpLoginServiceAbstract>();
}
