/*
 * Runs the automatic-login request on a new thread and hands the parsed reply to the API on the
 * main thread. On success, the account ID from the reply is written into the shared OpenSvData
 * before onResultAutoLogin runs, so the callback already sees it.
 */
package jp.co.ixrorio.hcsdk.internal;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.util.XmlUtil;

/**
 * オープンサーバへの自動ログイン通信。
 *
 */
public class OpenSvRestAutoLogin implements Constants {

	/**
	 * 自動ログイン開始(通信は別スレッド、結果はメインスレッドで通知)
	 * @param api 呼び出し元API
	 */
	public void startLogin(final IxrorioAPI api) {
		final OpenSvData store = OpenSvData.getInstance();
		// The handler is bound to the main looper, so the posted result runs on the UI thread
		// whichever thread called startLogin.
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				final Document doc = store.request(OPENSV_PATH_AUTOLOGIN);
				handler.post(new Runnable() {
					public void run() {
						// 応答が無い場合は通信エラー
						int res = XmlUtil.getInt(InterfaceSdkCallback.R_CONNECTERR, doc, "result", "code", "#text");
						if (res == InterfaceSdkCallback.R_OK) {
							// アカウントID保持(保存はonResultAutoLogin内のupdateMemberInfoで行われる)
							store.accId = XmlUtil.getString(null, doc, "result", "accId", "#text");
						}
						// If the error text is absent it becomes "", and if the message is absent
						// it becomes null; userId is read from the store at the moment the result
						// is delivered.
						api.onResultAutoLogin(res, XmlUtil.getString("", doc, "result", "error", "#text"),
								store.userId, XmlUtil.getString(null, doc, "result", "message", "#text"));
					}
				});
			}
		}).start();
	}
}
