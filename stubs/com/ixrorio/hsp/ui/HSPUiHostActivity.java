/*
 * Stand-in for the HSP platform SDK's screen host (com.ixrorio.hsp.ui): the activity that shows a
 * registered SDK screen over the game, as the SDK does on a device. HSPUiLauncher starts it from the
 * game activity; it creates the screen's view in onCreate, hands its activity results to the view
 * on top, and finishes when its screen is closed.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HSPUiHostActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HSPUiLauncher.getInstance().createView(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		HSPUiView view = HSPUiLauncher.getInstance().getCurrentView();
		if (view != null) {
			view.onActivityResult(requestCode, resultCode, data);
		}
	}
}
