/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook). Facebook sign-in cannot run here: the
 * SDK only keeps the application id that its login screen is started with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static String applicationId;

	private FacebookSdk() {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	/** Nothing to set up in the stand-in. */
	public static void sdkInitialize(Context context) {
	}
}
