/*
 * Stand-in for the HSP platform SDK's base of its screens (com.ixrorio.hsp.ui): what HSPUiLauncher
 * creates for a registered screen, through the (HSPUiUri) constructor.
 */
package com.ixrorio.hsp.ui;

import android.content.Intent;

public class HSPUiView {
	public HSPUiView(HSPUiUri uri) {
	}

	/** An activity result that reached the host activity while this view was shown. */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
