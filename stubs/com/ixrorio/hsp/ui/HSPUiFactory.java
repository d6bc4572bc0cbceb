/*
 * Stand-in for the HSP platform SDK's HSPUiFactory (com.ixrorio.hsp.ui): the screens registered by
 * name, each with its view class and default parameters ("a=b&c=d").
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

public class HSPUiFactory {
	private static final Map<String, String> viewClasses = new HashMap<String, String>();
	private static final Map<String, String> defaultParams = new HashMap<String, String>();

	public static synchronized void registerUiUri(String name, String className, String params) {
		viewClasses.put(name, className);
		defaultParams.put(name, params);
	}

	/** A new uri for the screen, with its default parameters (none for an unregistered name). */
	public static synchronized HSPUiUri getUiUri(String name) {
		HSPUiUri uri = new HSPUiUri(name);
		String params = defaultParams.get(name);
		if (params != null && !params.isEmpty()) {
			for (String pair : params.split("&")) {
				String[] kv = pair.split("=", 2);
				uri.setParameter(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return uri;
	}

	/** The view class registered for the screen, or null. */
	static synchronized String getViewClassName(String name) {
		return viewClasses.get(name);
	}
}
