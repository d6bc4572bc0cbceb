/*
 * Base WebViewClient for the top UI's web screens. While availableEvent is true, it forwards page
 * start, page finish and load errors to api.cbWebPageEvent. Subclasses supply the first URL and
 * the handling for a stopped load, and setAvailableEvent silences forwarding without replacing the
 * client.
 */
package jp.co.ixrorio.hcsdk.internal;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.api.ui.IxrorioTopUI;

/**
 * ハンゲームバーのWeb画面用WebViewClientの基底クラス。
 * イベント有効中はページイベントをapi.cbWebPageEventへ中継する。
 *
 */
public abstract class OpenSvWVC extends WebViewClient implements Constants {

	protected final IxrorioAPI api;
	protected final IxrorioTopUI ui;

	/** イベント有効フラグ(生成時から有効) */
	protected boolean availableEvent = true;

	public OpenSvWVC(IxrorioAPI api, IxrorioTopUI ui) {
		this.api = api;
		this.ui = ui;
	}

	/**
	 * 最初に開くURL
	 * @return TOPURL
	 */
	public abstract String getTopUrl();

	/**
	 * 読み込み中止時処理
	 * @param res リザルト(51:エラー, 52:ユーザ中止)
	 */
	public abstract void onStopLoading(int res);

	/**
	 * When set to false, the three page callbacks here drop their events, and OpenSvWVCLogin also
	 * skips its login-result check.
	 */
	public void setAvailableEvent(boolean available) {
		availableEvent = available;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (availableEvent) {
			// api.cbWebPageEvent is used without a null check, so it must be set before any page
			// loads.
			api.cbWebPageEvent.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (availableEvent) {
			api.cbWebPageEvent.onPageFinished(view, url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (availableEvent) {
			api.cbWebPageEvent.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
