package jp.co.ixrorio.hcsdk.api;

/**
 * ハンゲームAPIのメインインターフェースです。
 *
 */
public interface InterfaceIxrorioApi {
	/**処理モード：通常処理－ハンゲームバー通常アニメ表示*/
	public static final int HGBMODE_NONE = 0;
	/**処理モード：無アニメーション処理*/
	public static final int HGBMODE_NOANIM = 1;

	/**
	 * ハンゲームバー表示有無
	 * @return true:表示中
	 */
	public boolean isShowIxrorioBar();

	/**
	 * ハンゲームバーをアニメーション付きで表示します。
	 */
	public void showIxrorioBar();

	/**
	 * ハンゲームバーのアニメーション有無を指定して表示します。
	 * @param mode 処理モード HGBMODE_NONE:アニメーション有り,HGBMODE_NOANIM:アニメーション無し
	 */
	public void showIxrorioBar(int mode);

	/**
	 * ハンゲームバーをアニメーション付きで非表示にします。
	 */
	public void hideIxrorioBar();

	/**
	 * ハンゲームバーを非表示にします。
	 * @param mode 処理モード<br>
	 *             　HGBMODE_NONE(0):アニメーション有りで終了<br>
	 * 			  　HGBMODE_NOANIM(1):アニメーション無しで終了
	 */
	public void hideIxrorioBar(int mode);

	/**
	 * ログイン済み判定、アプリ起動時自動ログイン状態確認時に使用
	 * (ログイン後、"getTicket"が可能か)
	 */
	public boolean isLogin();

	/**
	 * ログイン完了値取得
	 * @return true;ログイン済
	 */
	public boolean isLoginCompleted();

	/**
	 * ログイン処理をおこないます。
	 * @param cb ログイン処理が成功・失敗した時に呼び出されるコールバック実装オブジェクト
	 * @param forceLoginWnd ログイン画面を強制表示するか
	 * @param isHideHGBar boolean FLAG
	 */
	public void login(InterfaceSdkCallback.CBSDKLogin cb,boolean forceLoginWnd,boolean isHideHGBar);


	/**
	 * 自動ログイン処理<br>
	 * @param cb 自動ログイン完了時に呼び出されるコールバック実装オブジェクト
	 */
	public void setOnAutoLoginCompleted(InterfaceSdkCallback.CBSDKAutoLogin cb);

	/**
	 * 自動ログイン完了コールバック設定有無確認
	 * @return true:設定済
	 */
	public boolean isSetOnAutoLoginCompleted();

	/**
	 * SDK Web画面表示処理時イベント値設定
	 * @param cb WebEvent
	 */
	public void setOnWebEvent(InterfaceSdkCallback.CBSDKWeb cb);

	/**
	 * SDK Web画面表示処理時イベント値有無チェック
	 * @return true:イベント設定済
	 */
	public boolean isSetOnWebEvent();

	/**
	 * SDK Js画面表示処理時イベント値設定
	 * @param cb WebEvent
	 */
	public void setOnWebJsEvent(InterfaceSdkCallback.CBSDKWebJs cb);

	/**
	 * SDK Js画面表示処理時イベント値有無チェック
	 * @return true:イベント設定済
	 */
	public boolean isSetOnWebJsEvent();

	/**
	 * 再開時イベント
	 */
	public void onEventResume();

	/**
	 * 一時停止時イベント
	 */
	public void onEventPause();
}
