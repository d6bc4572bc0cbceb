/*
 * Stand-in for the HSP platform SDK's HSPUtil (com.ixrorio.hsp).
 */
package com.ixrorio.hsp;

import android.webkit.CookieManager;

public class HSPUtil {
	private static final String EXPIRED = "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";

	/**
	 * Blanks and expires every cookie the WebView sends to domain (a host or a URL). Blanking comes
	 * first because some cookie stores (Robolectric's) ignore an already expired cookie.
	 */
	public static void clearCookiesForDomain(String domain) {
		if (domain == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(domain);
		if (cookies == null) {
			return;
		}
		for (String cookie : cookies.split(";")) {
			String name = cookie.split("=", 2)[0].trim();
			if (!name.isEmpty()) {
				cookieManager.setCookie(domain, name + "=");
				cookieManager.setCookie(domain, name + EXPIRED);
			}
		}
		cookieManager.flush();
	}
}
