/*
 * A WebView that sends a back-key press to the top UI's back-button handler once setCbKeyToButton
 * has given it that UI; otherwise it falls back to WebView's normal key handling.
 */
package jp.co.ixrorio.hcsdk.api.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * ハンゲームバー用WebView。
 * 戻るキーをハンゲームバーの戻るボタンとして扱う。
 *
 */
public class HgWebView extends WebView {

	private IxrorioTopUI ui = null;

	public HgWebView(Context context) {
		super(context);
	}

	public HgWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 戻るキーの通知先を設定する
	 * @param ui ハンゲームバー
	 */
	public void setCbKeyToButton(IxrorioTopUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && ui != null) {
			// 戻るボタンと同じ処理
			ui.onClickBackButton();
			// Returning true marks the key as consumed, so the activity does not also act on the
			// back key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
