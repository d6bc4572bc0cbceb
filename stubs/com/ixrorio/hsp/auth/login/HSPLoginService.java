/*
 * Stand-in for the HSP platform SDK's HSPLoginService (com.ixrorio.hsp.auth.login): the base of
 * the login plug-ins, and their loader (HSPCore.createInstance loads the plug-ins named in the
 * settings).
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.Log;

public abstract class HSPLoginService {
	private static final String TAG = "HSPLoginService";

	private static boolean welcomeLogin = true;

	public static boolean isWelcomeLogin() {
		return welcomeLogin;
	}

	public static void setWelcomeLogin(boolean welcome) {
		welcomeLogin = welcome;
	}

	protected abstract void initialize(Context context);

	public abstract HSPResult login(Activity activity, String oAuthProvider);

	public abstract HSPResult logout();

	/** Creates each plug-in class and initializes it; a class that cannot be loaded is skipped. */
	public static void loadLoginServices(Context context, String[] classNames) {
		for (String className : classNames) {
			try {
				HSPLoginService service = Class.forName(className.trim())
						.asSubclass(HSPLoginService.class).getDeclaredConstructor().newInstance();
				service.initialize(context);
			} catch (ReflectiveOperationException | ClassCastException e) {
				Log.e(TAG, "Cannot load login service " + className, e);
			}
		}
	}
}
