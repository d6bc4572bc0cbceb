/*
 * Application subclass with no behaviour beyond the default startup.
 */
package jp.co.ixrorio.sjchocotto;

import android.app.Application;

public class chocottospApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
