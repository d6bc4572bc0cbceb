/*
 * Login view that starts the Facebook login as soon as it is built, using the shared login type
 * held in LoginUtil.
 */
package com.obdano.hsp.auth.fblogin.view;

import android.content.Intent;

import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.fblogin.FbLoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.view.ToastLoginView;

public class FacebookLoginView extends ToastLoginView {

	private static final String TAG = "FacebookLoginView";
	
	public FacebookLoginView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FacebookLoginView(" + uri + ")");
		
		
		FbLoginUtil.login(LoginUtil.mLoginTp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The parent handles the result first, then FbLoginUtil gets the same request code, result
		// code and intent.
		FbLoginUtil.onActivityResult(requestCode, resultCode, data);
	
	}
	

}
