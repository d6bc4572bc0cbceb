/*
 * Stand-in for the HSP platform SDK's ResourceUtil (com.ixrorio.hsp.ui): the SDK's activity (the
 * host of the screen shown, else the one the SDK was created with), its application context, and
 * the SDK's strings (from the stand-in's settings).
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPSettings;

public class ResourceUtil {
	public static Activity getActivity() {
		Activity host = HSPUiLauncher.getInstance().getHost();
		return host != null ? host : HSPCore.getInstance().getActivity();
	}

	public static Context getContext() {
		return getActivity().getApplicationContext();
	}

	/** The SDK's string for key, or the key itself when there is none. */
	public static String getString(String key) {
		String value = HSPSettings.get("string." + key);
		return value != null ? value : key;
	}
}
