/*
 * Stand-in for the HSP platform SDK's HSPConfiguration (com.ixrorio.hsp): the game's SDK
 * configuration, from the stand-in's settings.
 */
package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.core.HSPSettings;

public class HSPConfiguration {
	private static HSPConfiguration instance;

	private final boolean enforceApp2WebFacebook;
	private final boolean toastType;

	private HSPConfiguration() {
		enforceApp2WebFacebook = Boolean.parseBoolean(HSPSettings.get("enforceApp2WebFacebook"));
		toastType = Boolean.parseBoolean(HSPSettings.get("toastType"));
	}

	public static synchronized HSPConfiguration getInstance(Context context) {
		if (instance == null) {
			instance = new HSPConfiguration();
		}
		return instance;
	}

	public boolean isEnforceApp2WebFacebook() {
		return enforceApp2WebFacebook;
	}

	public boolean isToastType() {
		return toastType;
	}
}
