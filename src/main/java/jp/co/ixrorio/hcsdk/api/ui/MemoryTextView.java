/*
 * A TextView that shows how much private dirty memory one process uses; the process is found by
 * name when the view is built. startTimer makes each 500 ms tick start a thread that posts the
 * reading and setText through the handler from setHandler, so that handler must be set before the
 * timer starts.
 */
package jp.co.ixrorio.hcsdk.api.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** メモリ数字を表示するTextView.開発チェック用 */
public class MemoryTextView extends TextView {
	private Handler mHandler;	// 親ActivityのUIThreadを指す
	private Timer mPlayTimer;	// 何秒ごとにみるか
	private Context mContext;
	/**
	 * Stays -1 when no running process matches the name.
	 */
	private int chocottoPid;
	
    public MemoryTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        mContext = context;
        chocottoPid =getProcessPid();
    }
    public void setHandler(Handler handler)
    {
    	mHandler = handler;
    }
    
    /**
     * One pid is requested, so meminfo has one entry; getTotalPrivateDirty reports kilobytes.
     */
    private int getMemoryStatus() {

        ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

        ////////// 実装 //////////
        int[] memPid = new int[]{
                chocottoPid   // メモリ情報を取得したいPIDを配列に保持する
        };

        // システムのメモリ情報取得（複数取得可能）
        Debug.MemoryInfo[] meminfo = manager.getProcessMemoryInfo(memPid);
        Debug.MemoryInfo pidMemory = meminfo[0];
        return pidMemory.getTotalPrivateDirty();
    }    
    /**
     * Prints each running process name and id, and returns the first pid whose name matches
     * exactly.
     */
    private int getProcessPid(){
    	int chocottoPid = -1;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        //プロセスを取得
        List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        //プロセス名を表示
        for (Iterator<RunningAppProcessInfo> i = procList.iterator(); i.hasNext();) {
        	RunningAppProcessInfo procInfo = i.next();
        	System.out.println("proc_name:" + procInfo.processName);
        	System.out.println("proc_id:" + procInfo.pid);
        	if( procInfo.processName.equals("jp.co.ixrorio.sjchocotto")){
        		chocottoPid=procInfo.pid;
        		break;
        	}
        }
        return chocottoPid;   	
    }
    /** 定期的に取りに行くタイマを発動する */
	public void startTimer() {
	    mPlayTimer = new Timer();
	    // The first read comes 500 ms after the start, then one every 500 ms.
	    mPlayTimer.schedule(new PlayTimerTask(), 500, 500);
	}
	/** タイマを止める */
	public void stopTimer() {
		// Safe to call when no timer is running.
		if( mPlayTimer != null ){
			mPlayTimer.cancel();
			mPlayTimer = null;
		}
    }    
    
    /** 内部クラス：タイマ毎にスレッドを起動するクラス */
    private class PlayTimerTask extends TimerTask {
    	@Override
    	public void run() {
    		Thread thread = new Thread(new Runnable(){
    			@Override
    			public void run() {
	    			// 画面UIスレッドに対して処理依頼
	    			mHandler.post(new Runnable(){
	    				@Override
	    				public void run() {
	    	                int memo = getMemoryStatus();
	    					// Kilobytes divided by 1024f gives megabytes; for example, 20480 shows
	    					// "20.0M".
	    					setText(memo/1024f+"M");
	    				}
	    			});
    			}
    		});
    		thread.start();
    	}
    }	
}
