/*
 * Stand-in for the HSP platform SDK's StringUtil (com.ixrorio.hsp.util).
 */
package com.ixrorio.hsp.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StringUtil {
	/** "k=v&k2=v2", keys and values URL-encoded (a null value as ""). */
	public static String makeParamString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(getUrlEncodedString(e.getKey())).append('=').append(getUrlEncodedString(e.getValue()));
		}
		return sb.toString();
	}

	/** The whole stream as UTF-8 text. */
	public static String toString(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** UTF-8 URL encoding; null gives "". */
	public static String getUrlEncodedString(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
