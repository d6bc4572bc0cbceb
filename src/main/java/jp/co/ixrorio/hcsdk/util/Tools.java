/*
 * Static helpers for device identity, hex conversion, MD5 digests, package lookup and query-string
 * parsing. The key and digest helpers chain MD5 into toHexString, so their results are uppercase
 * hex. setUriParams reports its progress through DLog, which prints only while debug logging is
 * started.
 */
package jp.co.ixrorio.hcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;

public class Tools {
	private static final String DEVEL_DEVICE_ID = "HANGAMEANDROID";

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is unavailable, every such device gets the same fixed ID.
		if (id == null) {
			id = DEVEL_DEVICE_ID;
		}

		return id;
	}

	public static String toHexString(byte[] bytes) {
		final StringBuilder string = new StringBuilder(bytes.length * 2);

		for (byte b : bytes) {
			// Each byte becomes two uppercase digits; for example, {0x0A, 0xFF} gives "0AFF".
			string.append(String.format("%02X", b & 0xFF));
		}

		return string.toString();
	}

	public static byte[] hexToByteArray(String input) {
		// An odd trailing character is dropped, so "ABC" gives the single byte 0xAB. A non-hex
		// pair throws NumberFormatException.
		final byte[] buffer = new byte[input.length() / 2];

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(input.substring(i * 2, (i + 1) * 2), 16);
		}
		return buffer;
	}


	public static byte[] md5(String message) {
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");

		    // getBytes uses the platform default charset.
		    return md5.digest(message.getBytes());
		    
		} catch(Exception e) {
			// Any failure yields an empty array, which toHexString turns into an empty string.
			return new byte[0];
		}
	}

	public static String digestToHex(String src) {
		return toHexString(md5(src));
	}

	public static String getApiKey(String credential, String deviceID, String gameKey) {
		// The parts are joined without a separator, so "ab"+"c" and "a"+"bc" hash to the same key.
		return toHexString(md5(credential + deviceID + gameKey));
	}

	static public boolean isExistPackage(Activity actvity, String pkgname){
		// A null or empty name returns false without querying the PackageManager.
		if( (pkgname==null) || (pkgname.length()==0) ) return false;

		PackageManager pm = actvity.getPackageManager();
		ApplicationInfo pname = null;
		try{
			pname = pm.getApplicationInfo(pkgname, 0);
		}
		catch(PackageManager.NameNotFoundException e){
			
		}
		return pname != null;
	}

	/**
	 * URIのクエリ部分からパラメータを抽出してHashMap<String,String>に投入する。
	 * @param uri
	 * @param qMap
	 */
	static public void setUriParams(Uri uri, HashMap<String,String> qMap){
		try {
			String dbgPath = ( uri==null ? "onCreate:no ID data from browser" : "URI-PATH " + uri.toString() );
			DLog.d(dbgPath);
			
			if( uri == null ) return ;	// no data.
			
			String buff = uri.toString();
			// The split is on every '?', and only the text between the first and second '?' is
			// parsed.
			String[] pathUrl = buff.split("\\?");
			if( (pathUrl==null) || (pathUrl.length<2) || (pathUrl[1].length()==0) ){	// パス情報無しエラー
				DLog.d("onCreate:can't get path strings from browser.");
				return;
			}
			
			//	"a=b&c=d" .... split at '&'.
			String[] querys = pathUrl[1].split("&");
			// A query with fewer than two pairs stores nothing, so a single-parameter URI is
			// ignored entirely.
			if( (querys==null) ||  (querys.length<2) ){	//	queryが正しく取れなかった場合
				DLog.d("onCreate:can't get querys(min:2) from browser.");
				return;
			}

			//	デコードMAPに突っ込む.
			for(String q : querys){
				//	２カラム以上が有効範囲。カラムが２無いなら採用しない。
				if( q.length() < 2 ) continue;

				//	"1_code=L_ABD" --> "1_code", "L_ABD".
				int idSpliter = q.indexOf("=");
				if( idSpliter < 0 ) {
					DLog.d("onCreate:error. not 2 column found on split at [=]. ");
					continue;
				}
				
				//	copy out key/id value on each query-string.
				String key = q.substring(0, idSpliter);
				// The split is at the first '=', so "a=b=c" yields key "a" and value "b=c". Only
				// the value is percent-decoded.
				String val = Uri.decode(q.substring(idSpliter+1));
				if( key.length()==0 ){
					DLog.d("onCreate:error. url can't find key. ");
					continue;
				}
				else if( val.length()==0 ){
					// An empty value is stored as null, so containsKey is true while get returns
					// null.
					qMap.put(key, null);
					continue;
				}
				else {
					qMap.put(key, val);
				}
			}
			

		} catch(Exception e) {
			// Exceptions are logged and swallowed, and the map keeps any entries added before the
			// failure.
			Log.e("HCSDK", "Tools:setUriParams Exception. " + e.getMessage());
		}	//	catch
	}
	
	

}
