package jp.co.ixrorio.hcsdk.internal;

/**
 * SDK内部の共通定数です。
 *
 */
public interface Constants {

	/**
	 * オープンサーバ:自動ログインAPIのパス(store.envからの相対)
	 */
	public static final String OPENSV_PATH_AUTOLOGIN = "api/autologin";

	/**
	 * オープンサーバ:チケット発行APIのパス(store.envからの相対)
	 */
	public static final String OPENSV_PATH_TICKET = "api/ticket";

	/**
	 * タッチサーバ:ログイン画面のパス(store.envtouchからの相対)
	 */
	public static final String TOUCH_PATH_LOGIN = "login";

	/**
	 * ログイン保存情報のプリファレンス名
	 */
	public static final String PREFS_LOGIN = "HCSDKLogin";

	/** プリファレンスキー:メンバーID */
	public static final String PREFS_KEY_USERID = "userId";
	/** プリファレンスキー:クレデンシャル */
	public static final String PREFS_KEY_LOGINKEY = "loginKey";
	/** プリファレンスキー:アカウントID */
	public static final String PREFS_KEY_ACCID = "accId";
}
