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
		final String url = store.env + OPENSV_PATH_TICKET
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
				String ticket = "";
				try {
					byte[] body = Http.get(url);
					Document doc = new XmlUtil().getDocument(new ByteBufferInputStream(ByteBuffer.wrap(body)));
					res = XmlUtil.getInt(InterfaceSdkCallback.R_CONNECTERR, doc, "result", "code", "#text");
					error = XmlUtil.getString("", doc, "result", "error", "#text");
					message = XmlUtil.getString(null, doc, "result", "message", "#text");
					ticket = XmlUtil.getString("", doc, "result", "ticket", "#text");
				} catch (Exception e) {
					DLog.d("GetTicket:Exception:" + e.toString());
					res = InterfaceSdkCallback.R_CONNECTERR;
				}

				final int fRes = res;
				final String fError = error;
				final String fMessage = message;
				final String fTicket = ticket;
				handler.post(new Runnable() {
					public void run() {
						api.onResultGetTicket(fRes, fError, fMessage, fTicket);
					}
				});
			}
		}).start();
	}
}
