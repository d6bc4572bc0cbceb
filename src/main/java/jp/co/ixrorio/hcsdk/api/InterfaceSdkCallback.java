package jp.co.ixrorio.hcsdk.api;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * コールバックインターフェースです。
 *
 */
public interface InterfaceSdkCallback {

	/**
	 * 処理結果:リザルトOK
	 */
	public static final int R_OK = 1;
	/**
	 * 処理結果:該当IDメンバ未登録
	 */
	public static final int R_NOENTRY = 2;
	/**
	 * 処理結果:既に登録済み
	 */
	public static final int R_ALREADYENTRY = 3;
	/**
	 * 処理結果:リクエストエラー
	 */
	public static final int R_REQUESTERR = 4;
	/**
	 * 処理結果:チケット発行エラー
	 */
	public static final int R_TICKETERR = 5;
	/**
	 * 処理結果:決済額オーバエラー
	 */
	public static final int R_PAYLIMITERR = 6;
	/**
	 * 処理結果:シーケンス番号エラー
	 */
	public static final int R_SEQNUMERR = 7;
	/**
	 * 処理結果:メンテナンス中
	 */
	public static final int R_MAINTE = 8;
	/**
	 * 処理結果:サーバエラー
	 */
	public static final int R_SERVERERR = 9;
	/**
	 * 処理結果:ログインエラー
	 */
	public static final int R_NOLOGIN = 10;
	/**
	 * 処理結果:通信エラー
	 */
	public static final int R_CONNECTERR = 51;
	/**
	 * ユーザキャンセル
	 */
	public static final int R_USERCANCEL = 52;

	/**
	 * ログインコールバックインターフェースです。
	 */
	public static interface CBSDKLogin {
		/**
		 * 処理結果:リザルトコード</br>
		 * 
		 * error:エラー時エラーメッセージ
		 */
		public void onResultLogin( int res,String error,boolean isHideHGBar);
	}

	/**
	 * 自動ログインコールバック
	 */
	public static interface CBSDKAutoLogin{
		//自動ログイン完了通知
		public void onAutoLoginCompleted();
	}
	
	/**
	 * チケットコールバックインターフェースです。
	 */
	public static interface CBSDKGetTicket {
		/**
		 * 処理結果:リザルトコード,エラー時エラーメッセージ,結果OK時メッセージ
		 */
		public void onResultGetTicket(int res, String error, String message, String ticket);
	}

	/** Web画面表示時イベント */
	public static interface CBSDKWeb {
		/** プログレスバー表示制御  */
		public void setVisibilityProgessBar(int mode);
		/** 
		 * Web画面表示中のプログレス値通知コールバック
		 * @see WebChromeClient#onProgressChanged */
 		public void onProgressChanged(WebView view,int newProgress);
	}
	
	/** Web画面表示時イベント(標準メソッドWebViewClient) */
	public static interface CBSDKWebPage {
		/** @see WebViewClient#onPageStarted */
		public void onPageStarted(WebView view,String url ,Bitmap favicon);
		/** @see WebViewClient#onPageFinished */
		public void onPageFinished(WebView view,String url);
		/** @see WebViewClient#onReceivedError */
		public void onReceivedError(WebView view,int errorCode,String description,String failingUrl);	
	}
	
	/**
	 * Web画面処理時JavaScript関連イベント
	 */
	public static interface CBSDKWebJs {
		/** @see WebChromeClient#onJsAlert */
		public boolean onJsAlert(WebView view,String url,String message,JsResult result);

		/** @see WebChromeClient#onJsPrompt */
		public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result);

		/** @see WebChromeClient#onJsConfirm */
		public boolean onJsConfirm(WebView view, String url, String message,JsResult result);

	}	
	
}
