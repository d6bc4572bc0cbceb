/*
 * Stand-in for the HSP platform SDK's PreferenceUtil (com.ixrorio.hsp.util): the SDK's own
 * preferences, and the ones named by the package name.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

public class PreferenceUtil {
	private static final String NAME = "HSPPreferences";

	public static SharedPreferences getPreferences() {
		return ResourceUtil.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(String key, String value) {
		savePreference(getPreferences(), key, value);
	}

	public static void savePreference(SharedPreferences preferences, String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public static SharedPreferences getPreferencesWithPackageNm(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
