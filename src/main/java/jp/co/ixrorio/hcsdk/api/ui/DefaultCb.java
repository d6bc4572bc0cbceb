/*
 * Supplies the fallback web-event handling. Progress goes to the host activity's window progress
 * indicators, and each JavaScript dialog hook returns false, so WebView shows its built-in dialog.
 * The activity passed in is kept for the object's lifetime, and both progress methods use it.
 */
package jp.co.ixrorio.hcsdk.api.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;

/**
 * Webイベントコールバック未設定時の標準処理。
 * プログレスはアクティビティのプログレスバーに表示し、JavaScriptダイアログはWebView標準のものを使う。
 *
 */
public class DefaultCb implements InterfaceSdkCallback.CBSDKWeb, InterfaceSdkCallback.CBSDKWebJs {

	private final Activity activity;

	public DefaultCb(Activity activity) {
		this.activity = activity;
	}

	public void setVisibilityProgessBar(int mode) {
		// Only View.VISIBLE shows the spinner; INVISIBLE and GONE both hide it.
		activity.setProgressBarIndeterminateVisibility(mode == View.VISIBLE);
	}

	public void onProgressChanged(WebView view, int newProgress) {
		// WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to 10000, so
		// the value is scaled; for example, 45 becomes 4500.
		activity.setProgress(newProgress * 100);
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}
}
