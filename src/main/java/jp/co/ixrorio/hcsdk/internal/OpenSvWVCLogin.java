/*
 * Login-screen client. It opens the touch server's login page and inspects navigations for a URL
 * whose query has both mid and p. Such a URL ends the login: it is reported to the UI with R_OK
 * and is neither loaded nor forwarded as a page event. A stopped load reports its result code to
 * onResultLogin with no member data.
 */
package jp.co.ixrorio.hcsdk.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.api.ui.IxrorioTopUI;
import jp.co.ixrorio.hcsdk.util.DLog;
import jp.co.ixrorio.hcsdk.util.Tools;

/**
 * ログイン画面用WebViewClient。
 * mid,pを持つURLへの遷移でログイン完了とする。
 *
 */
public class OpenSvWVCLogin extends OpenSvWVC {

	public OpenSvWVCLogin(IxrorioAPI api, IxrorioTopUI ui) {
		super(api, ui);
	}

	@Override
	public String getTopUrl() {
		// envtouch is joined directly to "login", so it needs a trailing slash.
		return OpenSvData.getInstance().envtouch + TOUCH_PATH_LOGIN;
	}

	@Override
	public void onStopLoading(int res) {
		api.onResultLogin(res, null, null, true);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the WebView from loading the result URL itself.
		if (availableEvent && checkLoginResult(url)) {
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The same check here catches loads that do not pass through shouldOverrideUrlLoading,
		// such as those started by loadUrl; for a result URL, the page-started event is then not
		// forwarded.
		if (availableEvent && checkLoginResult(url)) {
			return;
		}
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * URLのクエリにmid,pがあればログイン完了を通知する
	 * @param url 遷移先URL
	 * @return ログイン完了の場合true
	 */
	private boolean checkLoginResult(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		Tools.setUriParams(Uri.parse(url), params);
		String mid = params.get("mid");
		String p = params.get("p");
		// Both values are required; for example, "...?mid=123" alone is not a login result and
		// loads normally.
		if (mid == null || p == null) {
			return false;
		}
		DLog.d("WVCLogin:login result mid:" + mid);
		ui.onWebResultLogin(InterfaceSdkCallback.R_OK, mid, p);
		return true;
	}
}
