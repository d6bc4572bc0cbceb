/*
 * Reads server settings that a separately installed package keeps in its shared preferences, and
 * uses fixed real-server values when they cannot be read. The constructor does all the work, so
 * the public fields are filled once at construction and never refreshed. A missing kind entry
 * makes the fallback overwrite all four fields, including a version or server names that were
 * read.
 */
package jp.co.ixrorio.hcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class AlphaConnectClient {

	private static final String ALCON_PKGNAME = "jp.co.ixrorio.hcsdk.alphacon";
	private static final String PREFS_NAME = "AlphaConnect";

	private static final String ALCON_RESULT_KEY_VERSION = "alconVersion";
	private static final String ALCON_RESULT_KEY_KIND = "serverKind";
	private static final String ALCON_RESULT_KEY_OPEN = "openServer";
	private static final String ALCON_RESULT_KEY_TOUCH = "touchServer";
	
	public static final String KIND_ALPHA = "ALPHA";
	public static final String KIND_REAL = "REAL";
	public String alphaConnectVersion;
	public String kind = null;
	public String openServer;
	public String touchServer;
	
	public AlphaConnectClient(Context context) { 
		Context alConContext = null;
        try {
			// get alphaconnect context
        	alConContext = context.createPackageContext(ALCON_PKGNAME, Context.CONTEXT_IGNORE_SECURITY); 
        } catch(PackageManager.NameNotFoundException e) { 
        } catch(Exception e) { 
        	Log.e("HCSDK", "AlCon:Exception:" + e.toString());
        } 
		// The context stays null when the package is not installed, and then no preference is
		// read.
		if(null != alConContext) {
			SharedPreferences sp = alConContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			alphaConnectVersion = sp.getString(ALCON_RESULT_KEY_VERSION, null);
			kind = sp.getString(ALCON_RESULT_KEY_KIND, null);
			openServer = sp.getString(ALCON_RESULT_KEY_OPEN, null);
			touchServer = sp.getString(ALCON_RESULT_KEY_TOUCH, null);
		}
		// Only a missing kind triggers the fallback; a stored kind with missing server entries
		// leaves those fields null.
		if(kind==null) {
			//	fall back to real
			alphaConnectVersion = "0";
			kind = KIND_REAL;
			openServer = "open.server.example";
			touchServer = "touch.server.example";
		}
	}
}
