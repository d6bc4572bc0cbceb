/*
 * Bridges native code to Android services: it holds battery, network and permission state set from
 * outside, posts alert dialogs to the main thread, hashes files and delegates login and web calls
 * to the hosting chocottosp context. Its main job is a handle table of asset streams.
 * assetsOpenZip or assetsOpenFile returns a nonzero id, or 0 on failure. Positioning calls
 * (assetsGoToFirstFile, assetsGoToNextFile, assetsLocateFile) select a zip entry. Read and info
 * calls then push data to native code through the two native callbacks keyed by that id.
 * assetsCloseCurrentFile ends an entry, and assetsClose drops the handle.
 */
package jp.co.ixrorio.sjchocotto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("ParserError") 
public class JavaUtil {
	
    static public long getActiveBytes() 
    { 
            // Native heap allocated plus Java heap in use (total minus free).
            return Debug.getNativeHeapAllocatedSize() + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()); 
    }	
    
	public void	setBatteryInfo(int level, int scale)
	{
		m_nLevel = level;
		m_nScale = scale;
	}
	
	public void setBatteryIsCharging(boolean yes)
	{
		if(m_isCharging != yes)
		{
			m_isCharging = yes;
		}
	}
	
	public float getBatteryLeft()
	{
		float fValue;
		
		// A non-positive scale would divide by zero, so it reports 0.1 instead; otherwise level 45
		// with scale 100 gives 0.45.
		if(m_nScale <= 0)
			fValue = 0.1f;
		else
			fValue = m_nLevel/(float)m_nScale;
		
		return fValue;
	}
	
	public boolean isBatteryCharged()
	{
		// Returns the flag written by setBatteryIsCharging.
		return(m_isCharging);
	}

	public void showAlertDialog(Message msg)
	{
		Bundle bundle;
		String title;
		String message;
		AlertDialog.Builder alertDialog;
		bundle = msg.getData();
		
		title = bundle.getString("title");
		message = bundle.getString("message");
		
		// mContext is the context given to the constructor; the Handler calls this on the main
		// looper.
		alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(title).setMessage(message).setPositiveButton("OK", null).create().show();
	}
	
	private String m_strCachePath;
	private String m_strPkgResPath;
	private Context mContext;
	private int m_nLevel = 0;
	private int m_nScale = 100;
	private boolean m_isCharging = false;
	private boolean m_BatteryCharged = false;
	
	private int m_netWorkStatus = 1;
	
	/**
	 * UNZ_EOF and UNZ_OK share 0. Negative values are errors; the assets methods here return only
	 * UNZ_OK, UNZ_END_OF_LIST_OF_FILE and UNZ_INTERNALERROR.
	 */
	public static final int UNZ_EOF = 0;
	public static final int UNZ_OK = (0);
	public static final int UNZ_END_OF_LIST_OF_FILE = (-100);
	public static final int UNZ_ERRNO = (-1);
	public static final int UNZ_INTERNALERROR = (-104);
	public static final int UNZ_CRCERROR = (-105);
	public static final int UNZ_BADZIPFILE = (-103);
	public static final int UNZ_PARAMERROR = (-102);
	
	public static final int PERMISSION_OK = 0;
	public static final int PERMISSION_REQ  = 1;
	public static final int PERMISSION_NONE = 2;
	private int m_nPermissionStatus = PERMISSION_NONE;
	
    private static native void nativeAssetsSetFileInfo(int assetsId, String ret, long lTime, long lSize);
    private static native void nativeAssetsReadCurrentFile(int assetsId, byte[] buffer, int iSize);
	
    /**
     * Bound to the main looper so messages posted from any thread open the dialog on the UI
     * thread; unknown message codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
    	public void handleMessage(Message msg)
    	{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_SHOW_ALERT_MESSAGE:
					showAlertDialog(msg);
					break;
				default:
			}
    	}
    };
    
    /**
     * State for one open handle. m_zis is set for zip handles and m_is for plain assets. m_ze is
     * the currently selected entry. m_bOpenZipOnly stays true until an entry is first selected, so
     * the zip stream is still at its start and need not be reopened.
     */
    class AssetsZipInfo
    {
		public int m_id = 0;
		public ZipInputStream m_zis = null;
		public ZipEntry m_ze = null;
		public InputStream m_is = null;
		public String m_filename;
		public String m_zipfilename;
		public boolean m_bOpenZipOnly = false;
		
    }
    
	public JavaUtil( Context context )
	{
        mContext = context;
		m_strCachePath = mContext.getFilesDir().toString();
		m_strPkgResPath = mContext.getPackageResourcePath();
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public String getCreateMD5(String filePath)
	{
		String shaStr = "";

		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			DigestInputStream inStream;

			// An absolute path is read from the file system; anything else is opened as an asset.
			// An empty path throws inside the try, and the method then returns "".
			if (filePath.substring(0, 1).equals("/"))
			{
				inStream = new DigestInputStream(new BufferedInputStream(new FileInputStream(filePath)), md);
			}
			else
			{
				inStream = new DigestInputStream(new BufferedInputStream(mContext.getAssets().open(filePath)), md);
			}
			byte[] buf = new byte[1024];
			while (inStream.read(buf) != -1);

			byte[] messageDigest = md.digest();
			inStream.close();

			// Each byte becomes two lowercase hex digits, giving 32 characters for MD5.
			for(int index=0; index < messageDigest.length ; index++){
				shaStr += String.format("%02x",messageDigest[index]);
			}
		}catch(Exception e){

		}

		return shaStr;
	}
	
	public String getFilesDir()
	{
		return(m_strCachePath);
	}
	
	public String getPkgResPath()
	{
		return(m_strPkgResPath);
	}
	public void setPermissionStatus(int nStatus)
	{
		m_nPermissionStatus = nStatus;
	}
	
	public int getPermissionStatus()
	{
		return(m_nPermissionStatus);
	}
	
	public HashMap<Integer,AssetsZipInfo> m_assetsZipMap = new HashMap<Integer,AssetsZipInfo>();
	public int m_assetsId = 0;
	
	/**
	 * Ids start at 1 and skip any id still in the map, so 0 never names a handle. Example: counter
	 * at 5 with id 6 in use gives 7. Once an id reaches 100000 it is handed out and the counter
	 * resets, so the next call starts again at 1.
	 */
	public int generateAssetsId()
	{
		m_assetsId += 1;
    	while( m_assetsZipMap.get(m_assetsId) != null )
    	{
    		m_assetsId += 1;
    		if(m_assetsId >= 100000)
    		{
    			m_assetsId = 1;
    		}
    	}
    	
		int assetsId = m_assetsId;
		if(m_assetsId >= 100000)
		{
			m_assetsId = 0;
		}
		
		return(assetsId);
	}

	public int assetsOpenZip(String strZipFileName)
    {
		int idRet	= 0;
		try { 
			Resources resources = mContext.getResources(); 
			AssetManager assetManager = resources.getAssets(); 
			
			AssetsZipInfo azi = new AssetsZipInfo();
			// The zip is not scanned here; entries are read later by the positioning methods.
			azi.m_zis = new ZipInputStream(assetManager.open(strZipFileName,AssetManager.ACCESS_STREAMING));
			if( azi.m_zis != null )
			{
				azi.m_id = generateAssetsId();
				azi.m_zipfilename = strZipFileName;
				azi.m_bOpenZipOnly = true;
				m_assetsZipMap.put(azi.m_id, azi);
				idRet	= azi.m_id;
			}
		} catch (Exception e) { 
		} 
		return(idRet);
	}
	
	/**
	 * Returns true only if the handle existed and closing its current entry did not throw. In both
	 * cases the finally block closes whichever streams the handle holds.
	 */
	public boolean assetsClose(int id)
    {
		AssetsZipInfo azi;
		azi = m_assetsZipMap.get(id);
		if( azi != null )
		{
			try
			{
				if(azi.m_ze != null)
				{
					azi.m_zis.closeEntry();
					azi.m_ze = null;
				}
				m_assetsZipMap.remove(id);
				return(true);
			}
			catch (Exception e)
			{
			}
			finally
			{
				if(azi != null && azi.m_zis != null)
				{
					try
					{
						azi.m_zis.close();
					}
					catch(Exception e)
					{
						
					}
				}
				if(azi != null && azi.m_is != null)
				{
					try
					{
						azi.m_is.close();
					}
					catch(Exception e)
					{
						
					}
				}
			}
			
		}
		else
		{
			
			if(azi != null && azi.m_zis != null)
			{
				try
				{
					azi.m_zis.close();
				}
				catch(Exception e)
				{
					
				}
			}
			if(azi != null && azi.m_is != null)
			{
				try
				{
					azi.m_is.close();
				}
				catch(Exception e)
				{
					
				}
			}
		}
		return(false);
	}
	
	public int assetsOpenFile(String filename)
    {
		int idRet	= 0;
		try { 
			Resources resources = mContext.getResources(); 
			AssetManager assetManager = resources.getAssets(); 
			
			AssetsZipInfo azi = new AssetsZipInfo();
			// Strip the leading "assets/" prefix
			if(filename.startsWith("assets/"))
			{
				// Callers may pass paths with the "assets/" prefix, which AssetManager.open does
				// not expect.
				filename = filename.substring(7, filename.length());
			}
			
			azi.m_is = assetManager.open(filename,AssetManager.ACCESS_STREAMING);
			if( azi.m_is != null )
			{
				azi.m_id = generateAssetsId();
				azi.m_filename = filename;
				azi.m_bOpenZipOnly = false;
				m_assetsZipMap.put(azi.m_id, azi);
				idRet	= azi.m_id;
			}
		} catch (Exception e) { 
			// Failures are logged and the method returns 0.
			Log.e("tag",e.getMessage());
		} 
		return(idRet);
    }
	
	public boolean assetsLocateFile(String filename, int id)
    {
		boolean bRet = false;
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		try
		{
			if( azi != null )
			{
				// ZipInputStream only moves forward, so once an entry has been selected the zip is
				// reopened from its start before the search. Plain-file handles have no m_zis and
				// return false.
				if(azi.m_bOpenZipOnly == false)
				{
					if(azi.m_zis == null)
						return(bRet);
					
					if(azi.m_ze != null)
					{
						azi.m_zis.closeEntry();
						azi.m_ze = null;
					}
					azi.m_zis.close();
					azi.m_zis = null;
					Resources resources = mContext.getResources(); 
					AssetManager assetManager = resources.getAssets(); 
					azi.m_zis = new ZipInputStream(assetManager.open(azi.m_zipfilename,AssetManager.ACCESS_STREAMING));
				}
				
				azi.m_bOpenZipOnly = false;
				// The match is an exact, case-sensitive name comparison. If no entry matches, m_ze
				// ends as null.
				while((azi.m_ze = azi.m_zis.getNextEntry()) != null)
				{
					if(azi.m_ze.getName().compareTo(filename) == 0)
					{
						azi.m_filename = filename;
						bRet = true;
						break;
					}
				}
			}
		} 
		catch (Exception e)
		{
		}
		
		return(bRet);
    }
	
	/**
	 * Only checks that a zip entry is selected; no stream is opened here.
	 */
	public int assetsOpenCurrentFile(int id)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		if( azi != null && azi.m_bOpenZipOnly == false )
		{
			if(azi.m_zis == null)
				return(UNZ_INTERNALERROR);
			
			if(azi.m_ze == null)
				return(UNZ_INTERNALERROR);
		}
		else
		{
			return(UNZ_INTERNALERROR);
		}
		return(UNZ_OK);
    }
	
	public int assetsGetCurrentFileInfo(int id)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		if( azi != null && azi.m_bOpenZipOnly == false )
		{
			if(azi.m_zis != null && azi.m_ze != null)
			{
				// ZipEntry.getSize may be -1 when the size is not yet known from the entry header.
				nativeAssetsSetFileInfo(azi.m_id, azi.m_filename, azi.m_ze.getTime(), azi.m_ze.getSize());
				return(UNZ_OK);
			}
			if(azi.m_is != null)
			{
				try
				{
					// A plain asset has no stored time, so 0 is sent, and available() is used as
					// the size.
					long lSize = azi.m_is.available();
					long lTime = 0;
					nativeAssetsSetFileInfo(azi.m_id, azi.m_filename, lTime, lSize);
					return(UNZ_OK);
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			return(UNZ_INTERNALERROR);
		}
		return(UNZ_INTERNALERROR);
    }
	
	/**
	 * Both branches loop because a single read may return fewer bytes than asked. Example: size
	 * 4096 with reads of 1500 and 2596 stops at 4096. A read returning -1 or 0 ends the loop
	 * early. The bytes are handed to native code and their count is returned, or 0 on a bad handle
	 * or an exception.
	 */
	public int assetsReadCurrentFile(int id, int size)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		try
		{
			if( azi != null && azi.m_bOpenZipOnly == false )
			{

				if(azi.m_zis != null && azi.m_ze != null)
				{
					int totalsize = 0;
					byte[] buffer = new byte[size];
					for(;;)
					{
						int retsize = azi.m_zis.read(buffer, totalsize, buffer.length-totalsize);
						if( retsize > 0 )
							totalsize += retsize;
						else
							break;
						if( totalsize == buffer.length )
							break;
					}
					nativeAssetsReadCurrentFile(id, buffer, totalsize);
					return(totalsize);
				}
				else if( azi.m_is != null )
				{
					int totalsize = 0;
					byte[] buffer = new byte[size];
					for(;;)
					{
						int retsize = azi.m_is.read(buffer, totalsize, buffer.length-totalsize);
						if( retsize > 0 )
							totalsize += retsize;
						else
							break;
						if( totalsize == buffer.length )
							break;
					}
					nativeAssetsReadCurrentFile(id, buffer, totalsize);
					return(totalsize);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return(0);
    }
	
	public int assetsCloseCurrentFile(int id)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		try
		{
			if( azi != null && azi.m_bOpenZipOnly == false )
			{
				if(azi.m_zis != null && azi.m_ze != null)
				{
					// Only the entry is closed; the zip stays open so assetsGoToNextFile can
					// continue.
					azi.m_zis.closeEntry();
					azi.m_ze = null;
					return(UNZ_OK);
				}
				else if( azi.m_is != null )
				{
					// A plain asset handle can be read only once; after this its reads return 0,
					// though the id stays in the map until assetsClose.
					azi.m_is.close();
					azi.m_is = null;
					return(UNZ_OK);
				}
			}
		}
		catch (Exception e)
		{
		}
		return(UNZ_INTERNALERROR);
    }
	
	public int assetsGoToFirstFile(int id)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		try
		{
			// Requires m_zis, so it fails for plain-file handles.
			if( azi != null && azi.m_zis != null )
			{
				if(azi.m_bOpenZipOnly == false)
				{
					if(azi.m_ze != null)
					{
						azi.m_zis.closeEntry();
						azi.m_ze = null;
					}
					azi.m_zis.close();
					azi.m_zis = null;
					Resources resources = mContext.getResources(); 
					AssetManager assetManager = resources.getAssets(); 
					azi.m_zis = new ZipInputStream(assetManager.open(azi.m_zipfilename,AssetManager.ACCESS_STREAMING));
				}
				azi.m_bOpenZipOnly = false;
				azi.m_ze = azi.m_zis.getNextEntry();
				if( azi.m_ze != null)
				{
					azi.m_filename = azi.m_ze.getName();
					return(UNZ_OK);
				}
			}
		}
		catch (Exception e)
		{
		}
		return(UNZ_INTERNALERROR);
    }
	
	public int assetsGoToNextFile(int id)
    {
		AssetsZipInfo azi = m_assetsZipMap.get(id);
		try
		{
			// m_ze must be null, so the current entry has to be closed with assetsCloseCurrentFile
			// first. Right after assetsOpenZip this call selects the first entry.
			if( azi != null && azi.m_zis != null && azi.m_ze == null)
			{
				azi.m_bOpenZipOnly = false;
				azi.m_ze = azi.m_zis.getNextEntry();
				if( azi.m_ze != null)
				{
					azi.m_filename = azi.m_ze.getName();
					return(UNZ_OK);
				}
				else
				{
					return(UNZ_END_OF_LIST_OF_FILE);
				}
			}
		}
		catch (Exception e)
		{
		}
		return(UNZ_INTERNALERROR);
    }
	
	public static final int  MSG_SHOW_ALERT_MESSAGE = 2;
    /**
     * These methods assume mContext is a chocottosp instance; any other context throws
     * ClassCastException.
     */
    public void HGLogin(boolean isCheckV5LoginStatus) {
    	((chocottosp) mContext).login(isCheckV5LoginStatus);
	}
    
    public boolean isHGLoginCompleted() {
    	return ((chocottosp) mContext).isLoginCompleted();
    }
    
    public void autoHGLogin(boolean isHideHGBar){
    	((chocottosp) mContext).autoLogin(isHideHGBar);
    }
    
    public void getTicket() {
    	((chocottosp) mContext).getTicketAPI();
	}
    public void openUrl(String url){
        ((chocottosp) mContext).openUrlAPI(url);
    }
    public void onHiddenWebUI(){
    	((chocottosp) mContext).onHiddenWebUIAPI();
    }
    
    public void setCurrentReachabilityStatus(int nNetworkStatus)
    {
		if(m_netWorkStatus != nNetworkStatus)
		{
			m_netWorkStatus = nNetworkStatus;
		}
    }
    
    public int getCurrentReachabilityStatus()
    {
    	return(m_netWorkStatus);
    }
    
    /**
     * Returns "" if the package lookup fails.
     */
    public String getVersionName() {
        String version = "";
        PackageManager packageManager;
        PackageInfo    packInfo;
        try {
            packageManager = mContext.getPackageManager();
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    public String getFacebookAppId() {
        String facebookAppId = "";
        
        PackageManager packageManager;
        ApplicationInfo appInfo;
        try {
            packageManager = mContext.getPackageManager();
            appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            // Bundle.getString returns null when the key is absent.
            facebookAppId = appInfo.metaData.getString("FacebookAppID");
            
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return facebookAppId;
    }

}
