/*
 * Stand-in for the HSP login layer's ToastLoginWebView (com.toastgamenew.hsp.auth.login.view): a
 * login view showing a WebView in its host activity, which loads getWebUrl() and hands page starts
 * and URL loads to the view.
 */
package com.toastgamenew.hsp.auth.login.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

public abstract class ToastLoginWebView extends ToastLoginView {
	protected String ACCESS_TOKEN_PARAM = "accessToken";
	protected String ACCESS_TOKEN_SECRET_PARAM = "accessTokenSecret";

	private final WebView webView;

	public ToastLoginWebView(HSPUiUri uri) {
		super(uri);
		webView = new WebView(ResourceUtil.getActivity());
		ResourceUtil.getActivity().setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ToastLoginWebView.this.onPageStarted(view, url, favicon);
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return ToastLoginWebView.this.shouldOverrideUrlLoading(view, url);
			}
		});
		// Posted: a subclass sets its fields only after this constructor returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(getWebUrl());
			}
		});
	}

	/** The login type is LoginUtil.mLoginTp, set when the login started; the uri adds nothing. */
	protected void initLoginType(HSPUiUri uri) {
	}

	protected abstract String getWebUrl();

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	protected void closeView() {
		HSPUiLauncher.getInstance().closeCurrentView();
	}

	/** Stand-in plumbing: the view's WebView. */
	public WebView getWebView() {
		return webView;
	}
}
