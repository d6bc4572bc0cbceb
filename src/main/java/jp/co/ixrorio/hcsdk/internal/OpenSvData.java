/*
 * Holds one process-wide record of the open-server connection settings and the saved member
 * credentials, and builds the member-tagged GET requests from it. The three login fields pass to
 * and from a private SharedPreferences file through load and save, and a null accId is what
 * shouldReLogin reports as needing an automatic login. request reads env, gId, userId, tId and
 * apiKey, so those must be set before it runs, and it blocks on the network.
 */
package jp.co.ixrorio.hcsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.nio.ByteBuffer;

import org.w3c.dom.Document;

import jp.co.ixrorio.hcsdk.util.ByteBufferInputStream;
import jp.co.ixrorio.hcsdk.util.DLog;
import jp.co.ixrorio.hcsdk.util.Http;
import jp.co.ixrorio.hcsdk.util.XmlUtil;

/**
 * オープンサーバ接続情報とログイン保存情報(シングルトン)。
 *
 */
public class OpenSvData implements Constants {

	/**
	 * Created lazily by getInstance, whose synchronized guards only the creation; the public
	 * fields are read and written by several threads without locking.
	 */
	private static OpenSvData instance = null;

	/** 端末ID */
	public String tId;
	/** SDKバージョン */
	public String sdkVersion;
	/** ゲームID */
	public String gId;
	/** ゲームキー */
	public String gameKey;
	/** メンバーID */
	public String userId;
	/** クレデンシャル */
	public String loginKey;
	/** アカウントID(自動ログイン成功時にサーバから取得) */
	public String accId;
	/** APIキー */
	public String apiKey;
	/** オープンサーバURL */
	public String env;
	/** タッチサーバURL */
	public String envtouch;

	private OpenSvData() {
	}

	public static synchronized OpenSvData getInstance() {
		if (instance == null) {
			instance = new OpenSvData();
		}
		return instance;
	}

	/**
	 * 保存済の会員情報を読み込む(無い項目はnull)
	 * @param context コンテキスト
	 */
	public void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
		// Missing keys load as null, so on a fresh install shouldReLogin returns true.
		userId = sp.getString(PREFS_KEY_USERID, null);
		loginKey = sp.getString(PREFS_KEY_LOGINKEY, null);
		accId = sp.getString(PREFS_KEY_ACCID, null);
	}

	/**
	 * 会員情報を保存する(nullの項目は削除)
	 * @param context コンテキスト
	 */
	public void save(Context context) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE).edit();
		// Putting null through SharedPreferences.Editor removes the key, which is how a cleared
		// field gets deleted from storage.
		ed.putString(PREFS_KEY_USERID, userId);
		ed.putString(PREFS_KEY_LOGINKEY, loginKey);
		ed.putString(PREFS_KEY_ACCID, accId);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		ed.commit();
	}

	/**
	 * 再ログイン(サーバへの自動ログイン)が必要か
	 * @return アカウントID未取得の場合true
	 */
	public boolean shouldReLogin() {
		return accId == null;
	}

	/**
	 * オープンサーバへ会員情報付きのリクエストを送り、XMLの応答を返す(別スレッドから呼ぶ)
	 * @param path store.envからの相対パス
	 * @return 応答、接続できないか読めない場合null
	 */
	public Document request(String path) {
		String url = env + path + "?gid=" + Uri.encode(gId) + "&mid=" + Uri.encode(userId)
				+ "&tid=" + Uri.encode(tId) + "&apikey=" + Uri.encode(apiKey);
		try {
			byte[] body = Http.get(url);
			return new XmlUtil().getDocument(new ByteBufferInputStream(ByteBuffer.wrap(body)));
		} catch (Exception e) {
			DLog.d("OpenSv:Exception:" + e.toString());
			return null;
		}
	}
}
