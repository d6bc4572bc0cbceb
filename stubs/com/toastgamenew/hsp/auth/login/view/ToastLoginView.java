/*
 * Stand-in for the HSP login layer's ToastLoginView (com.toastgamenew.hsp.auth.login.view): the
 * base of the plug-ins' login views.
 */
package com.toastgamenew.hsp.auth.login.view;

import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.HSPUiView;

public class ToastLoginView extends HSPUiView {
	public ToastLoginView(HSPUiUri uri) {
		super(uri);
	}
}
