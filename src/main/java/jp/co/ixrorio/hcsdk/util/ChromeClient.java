/*
 * WebChromeClient for the top UI's web screens. While events are enabled, each progress update
 * goes first to the UI's own indicator and then to the CBSDKWeb callback. JavaScript alert,
 * confirm and prompt are always passed to CBSDKWebJs, whose boolean decides whether WebView shows
 * its own dialog. Unlike OpenSvWVC, events start disabled here, so nothing is reported until
 * setAvailableEvent(true) is called.
 */
package jp.co.ixrorio.hcsdk.util;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.api.ui.IxrorioTopUI;

/**
 * ハンゲームバーのWeb画面用WebChromeClient。
 * プログレスはイベント有効中のみ通知し、JavaScriptダイアログはCBSDKWebJsへ中継する。
 *
 */
public class ChromeClient extends WebChromeClient {

	private final IxrorioTopUI ui;
	private final InterfaceSdkCallback.CBSDKWeb cbWeb;
	private final InterfaceSdkCallback.CBSDKWebJs cbWebJs;

	/** イベント有効フラグ */
	private boolean availableEvent = false;

	public ChromeClient(IxrorioTopUI ui, InterfaceSdkCallback.CBSDKWeb web, InterfaceSdkCallback.CBSDKWebJs js) {
		this.ui = ui;
		this.cbWeb = web;
		this.cbWebJs = js;
	}

	public void setAvailableEvent(boolean available) {
		availableEvent = available;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (availableEvent) {
			ui.onProgressChanged(newProgress);
			// newProgress is still WebView's 0–100 value; DefaultCb scales it for the activity.
			cbWeb.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The dialog hooks ignore availableEvent; with DefaultCb as the callback they return false
		// and WebView handles the dialog.
		return cbWebJs.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return cbWebJs.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return cbWebJs.onJsPrompt(view, url, message, defaultValue, result);
	}
}
