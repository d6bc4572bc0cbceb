/*
 * Debug output is gated on a static flag that is off until start is called and off again after
 * stop; error messages are always logged under the SDK tag.
 */
package jp.co.ixrorio.hcsdk.util;

import android.util.Log;

public class DLog {
	private final static String tagSdk = "HCSDK";
	private static boolean flagD = false;

	static public void start(){flagD = true;}
	static public void stop(){flagD = false;}
	
	static public void d(String tag, String mes){
		if(flagD ==false) return;
		if(mes == null){
			Log.d(tag , "(null)");
		}
		else Log.d(tag , mes);
	}
	static public void d(String mes){
		if(flagD ==false) return;
		Log.d(tagSdk , mes);
	}
	static public void e(String msg){
		Log.e(tagSdk,msg);
	}
}
