package jp.co.ixrorio.hcsdk.internal;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

import org.w3c.dom.Document;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.util.ByteBufferInputStream;
import jp.co.ixrorio.hcsdk.util.DLog;
import jp.co.ixrorio.hcsdk.util.Http;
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
		final String url = store.env + OPENSV_PATH_AUTOLOGIN
				+ "?gid=" + Uri.encode(store.gId)
				+ "&mid=" + Uri.encode(store.userId)
				+ "&tid=" + Uri.encode(store.tId)
				+ "&apikey=" + Uri.encode(store.apiKey);
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				int res;
				String error = "";
				String message = null;
				String accId = null;
				try {
					byte[] body = Http.get(url);
					Document doc = new XmlUtil().getDocument(new ByteBufferInputStream(ByteBuffer.wrap(body)));
					res = XmlUtil.getInt(InterfaceSdkCallback.R_CONNECTERR, doc, "result", "code", "#text");
					error = XmlUtil.getString("", doc, "result", "error", "#text");
					message = XmlUtil.getString(null, doc, "result", "message", "#text");
					accId = XmlUtil.getString(null, doc, "result", "accId", "#text");
				} catch (Exception e) {
					DLog.d("AutoLogin:Exception:" + e.toString());
					res = InterfaceSdkCallback.R_CONNECTERR;
				}

				final int fRes = res;
				final String fError = error;
				final String fMessage = message;
				final String fAccId = accId;
				handler.post(new Runnable() {
					public void run() {
						if (fRes == InterfaceSdkCallback.R_OK) {
							// アカウントID保持(保存はonResultAutoLogin内のupdateMemberInfoで行われる)
							store.accId = fAccId;
						}
						api.onResultAutoLogin(fRes, fError, store.userId, fMessage);
					}
				});
			}
		}).start();
	}
}
