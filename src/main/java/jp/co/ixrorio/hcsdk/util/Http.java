/*
 * Blocking HTTP GET helper with one shared User-Agent. createInstance must run before any other
 * member, since each static method reads or writes the single instance. The agent can be set
 * directly or reset to the device's default web agent.
 */
package jp.co.ixrorio.hcsdk.util;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP通信クラス(User-Agentを共有するシングルトン)。
 *
 */
public class Http {

	private static Http instance = null;

	/** 送信するUser-Agent */
	private String userAgent = null;

	private Http() {
	}

	public static synchronized void createInstance() {
		if (instance == null) {
			instance = new Http();
		}
	}

	/**
	 * User-Agentを端末標準のWeb User-Agentに戻す
	 * @param context コンテキスト
	 */
	public static void resetUserAgent(Context context) {
		// WebSettings.getDefaultUserAgent returns the agent string a WebView on this device would
		// send.
		instance.userAgent = WebSettings.getDefaultUserAgent(context);
	}

	public static String getUserAgent() {
		return instance.userAgent;
	}

	public static void setUserAgent(String ua) {
		instance.userAgent = ua;
	}

	/**
	 * GETリクエストを送信し、レスポンスボディを返す。
	 * @param url URL
	 * @return レスポンスボディ
	 * @throws IOException 通信エラー
	 */
	public static byte[] get(String url) throws IOException {
		DLog.d("Http:GET:" + url);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestProperty("User-Agent", instance.userAgent);
			// getInputStream opens the connection and throws IOException for HTTP error statuses,
			// which reaches the caller unchanged.
			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream; the whole
			// body is held in memory.
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toByteArray();
		} finally {
			con.disconnect();
		}
	}
}
