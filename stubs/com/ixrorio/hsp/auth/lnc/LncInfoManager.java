/*
 * Stand-in for the HSP platform SDK's LncInfoManager (com.ixrorio.hsp.auth.lnc): the launching
 * server's IdP infos and login URLs, from the stand-in's settings. The URL map may be changed; it
 * starts again from the settings with each new HSPCore instance.
 */
package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPSettings;

import java.util.HashMap;
import java.util.Map;

public class LncInfoManager {
	private static final String[] LOGIN_URL_KEYS = {
		"toastLoginUrl", "ixrorioEmailOAuthUrl_JP", "ixrorioOAuthRedirectUrl_JP"
	};

	private static Map<String, String> loginUrlMap;
	private static HSPCore loginUrlMapCore;

	/** The IdP's infos, or null for an IdP the settings do not name. */
	public static LncIdpInfo getIdpInfo(String provider) {
		String prefix = "idp." + provider + ".";
		if (HSPSettings.get(prefix + "id") == null) {
			return null;
		}
		return new LncIdpInfo(HSPSettings.get(prefix + "id"), HSPSettings.get(prefix + "clientId"),
				HSPSettings.get(prefix + "secret"), HSPSettings.get(prefix + "reserved"));
	}

	public static synchronized Map<String, String> getLoginUrlMap() {
		if (loginUrlMap == null || loginUrlMapCore != HSPCore.getInstance()) {
			loginUrlMap = new HashMap<String, String>();
			for (String key : LOGIN_URL_KEYS) {
				loginUrlMap.put(key, HSPSettings.get("loginUrl." + key));
			}
			loginUrlMapCore = HSPCore.getInstance();
		}
		return loginUrlMap;
	}
}
