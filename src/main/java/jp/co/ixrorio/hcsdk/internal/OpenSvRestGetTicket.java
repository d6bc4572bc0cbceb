/*
 * Fetches a ticket from the open server on a background thread, then reports the code, error text,
 * message and ticket to onResultGetTicket on the main thread. Unlike the automatic login, it
 * changes no stored state.
 */
package jp.co.ixrorio.hcsdk.internal;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;

import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.util.XmlUtil;

/**
 * オープンサーバへのチケット発行通信。
 *
 */
public class OpenSvRestGetTicket implements Constants {

	/**
	 * チケット発行開始(通信は別スレッド、結果はメインスレッドで通知)
	 * @param api 呼び出し元API
	 */
	public void startGetTicket(final IxrorioAPI api) {
		final OpenSvData store = OpenSvData.getInstance();
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			public void run() {
				// request blocks on the network, which is why it runs on this worker thread and
				// not on the thread that called startGetTicket.
				final Document doc = store.request(OPENSV_PATH_TICKET);
				handler.post(new Runnable() {
					public void run() {
						// 応答が無い場合は通信エラー
						api.onResultGetTicket(XmlUtil.getInt(InterfaceSdkCallback.R_CONNECTERR, doc, "result", "code", "#text"),
								XmlUtil.getString("", doc, "result", "error", "#text"),
								XmlUtil.getString(null, doc, "result", "message", "#text"),
								XmlUtil.getString("", doc, "result", "ticket", "#text"));
					}
				});
			}
		}).start();
	}
}
