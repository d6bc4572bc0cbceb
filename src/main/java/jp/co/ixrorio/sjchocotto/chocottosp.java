/*
 * Runs the Cocos2d-x game activity and bridges it to the login SDK, HSPManager and JavaUtil.
 * onCreate covers the screen with a splash view that swallows touches. It then builds the helpers
 * into static fields and registers broadcast receivers for battery, system-event and connectivity
 * changes. The static wrappers reach those helpers only through the static fields, so they need
 * onCreate to have run first. Login, ticket, purchase and network results go to the GL thread
 * through sendQueueEvent under numeric event codes, and battery and reachability changes are
 * written into JavaUtil. On API 23+ a static three-state sequence decides when a resume shows the
 * app-settings dialog.
 */
package jp.co.ixrorio.sjchocotto;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.PermissionsUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.api.InterfaceIxrorioApi;
import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.internal.OpenSvData;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Main Cocos2d-x activity. It sets up the splash overlay, the IxrorioAPI and HSPManager instances
 * and the broadcast receivers. Its static methods wrap JavaUtil and HSPManager for callers that
 * have no activity instance, and SDK results are forwarded to the GL thread through
 * sendQueueEvent.
 */
public class chocottosp extends Cocos2dxActivity implements InterfaceSdkCallback.CBSDKLogin, InterfaceSdkCallback.CBSDKAutoLogin, InterfaceSdkCallback.CBSDKGetTicket
{
    //--------------------- For Cocos2dxActivity ---------------------
    // 実機でのデバッグか、Studioでのデバッグが切り替える
    public static final boolean BUILD_TARGET_REAL = true;
    /**
     * Passed with GAME_KEY to the IxrorioAPI constructor in onCreate.
     */
    private static final String GAME_ID = "YOUR_GAME_ID";
    private static final String GAME_KEY = "YOUR_GAME_KEY";
    /**
     * Set in onCreate. It is the context for the permission dialog and the target of the relaunch
     * intent in mBroadcastReceiver.
     */
    public static chocottosp MainRef;

    /**
     * Permission-settings dialog states. The permission callback moves NONE to READY. The next
     * checkPermission(true) shows the dialog and moves READY to SHOWING. The dialog's OK button
     * moves it back to NONE.
     */
    public enum SeqDialog
    {
        NONE_DIALOG,				/* < なし */
        READY_SHOW_DIALOG,			/* < ダイアログの表示準備 */
        SHOWING_DIALOG,				/* < ダイアログの表示中 */
    };

    /**
     * Reset to NONE_DIALOG in each onCreate; read and written from static code and from callbacks.
     */
    private static SeqDialog showApplicationSettingSeq;

    /**
     * Created in onCreate. Every static wrapper dereferences it, so a call before onCreate throws
     * NullPointerException.
     */
    private static JavaUtil javaUtil;
    IxrorioAPI hgApi;

    /**
     * Obtained from HSPManager.getInstance with this activity. The lifecycle methods and the
     * receivers call into it.
     */
    private static HSPManager hspManager;

    /**
     * Bound to the main looper and copied into mDialogHandler, so static code can post UI work to
     * the main thread.
     */
    Handler mHandler;
    private static ConnectivityManager connectMgr;
    /**
     * Set true on every onCreate, not once per install. It stays true until setFirstOpened clears
     * it.
     */
    private static boolean isFirstOpen = false;

    // activity中でのスクリーンロックを判定するためのフラグ
    private boolean isScreenLocked = false;

    private AbsoluteLayout baseLayout;
    private HgSplashKitView splashView;
    /**
     * Makes removeSplashView act once, whether the 7-second timer or another caller reaches it
     * first.
     */
    private boolean removeSplashKitFlg = false;
    private static Handler mDialogHandler;

    static {
        // With BUILD_TARGET_REAL true, the library is first loaded by absolute path under the
        // app's data lib folder. If that throws UnsatisfiedLinkError, loading falls back to the
        // normal library lookup by name.
        if (!BUILD_TARGET_REAL) {
            System.loadLibrary("chocotto");
        }
        else {
            try {
                System.load("/data/data/jp.co.ixrorio.sjchocotto/lib/libchocotto.so");
            } catch (UnsatisfiedLinkError e)
            {
                System.loadLibrary("chocotto");
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The flag is raised before anything else, so native code asking isFirstOpen after this
        // launch sees true.
        isFirstOpen = true;

        startup();

        {
            MainRef = this;
            javaUtil = new JavaUtil(this);

            // The SDK object is built before its callbacks are registered. Login, logout,
            // auto-login and ticket results arrive on the CBSDK methods this class implements.
            hgApi = new IxrorioAPI(this, GAME_ID, GAME_KEY);
            hgApi.hideIxrorioBar(InterfaceIxrorioApi.HGBMODE_NONE);

            mHandler = new Handler(getMainLooper());

            //自動ログインのコールバック
            hgApi.setOnAutoLoginCompleted(this);

            //login/logoutのコールバック
            hgApi.setOnOutsideLoginCallBack(this);

            // HSPの処理初期化
            hspManager = HSPManager.getInstance(this);

            // Kept static so isConnected and netBroadcastReceiver can read network state.
            connectMgr = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // One receiver handles battery level and plug changes. It also handles system-dialog
        // closes, incoming SMS, answered calls and low battery, which may pull the activity back
        // from a payment page.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //sms broadcast receiver
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //着信に応答
        filter.addAction(Intent.ACTION_ANSWER);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // Both receivers are unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter netintentFilter = new IntentFilter();
        netintentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcastReceiver, netintentFilter);

        // パーミッション対応
        showApplicationSettingSeq = SeqDialog.NONE_DIALOG;
        // Must be set before showApplicationSetting can post through it, which means after
        // mHandler exists.
        mDialogHandler = mHandler;
    }

    private void startup() {
        // Looks up the base layout. The touch listener attached to it consumes every touch so the
        // game below the splash gets none.
        baseLayout = (AbsoluteLayout)findViewById(R.id.baseLayout);
        baseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // タッチイベントを破棄する
                return true;
            }
        });

        // スプラッシュのViewをスタックの一番上に持っていく
        splashView = new HgSplashKitView(this);
        // Fills the parent so the splash covers the whole screen, and is brought to the front of
        // the layout's children.
        splashView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        baseLayout.addView(splashView);
        splashView.bringToFront();

        // ネットが繋がらない場合などを想定して、7秒後にスプラッシュを画面から消す
        Handler handler = new Handler();
        // Removes the splash after 7000 ms even if nothing else does. removeSplashView ignores the
        // call if the view is already gone.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                removeSplashView();
            }
        },7000);
    }

    /**
     * Removes the splash, drops the touch-swallowing listener so touches reach the game again, and
     * clears the view reference. The flag stops later calls from acting again.
     */
    public void removeSplashView() {
        if ((splashView != null) && (!removeSplashKitFlg)) {
            removeSplashKitFlg = true;
            baseLayout.removeView(splashView);
            baseLayout.setOnTouchListener(null);
            splashView = null;
        }
    }

    @Override protected void onStart()
    {
        super.onStart();
    }

    /**
     * Returns false when there is no active network. It returns true only when the active network
     * reports isConnected.
     */
    public boolean isConnected() {
        NetworkInfo ni = connectMgr.getActiveNetworkInfo();

        return ni != null && ni.isConnected();
    }

    @Override protected void onPause() {
        // HSP pause handling runs before the superclass pauses the activity.
        hspManager.onPauseEvent();
        super.onPause();
    }

    // The game's native side returns to its title scene.
    private static native void returnTitleScene();

    @Override protected void onStop() {
        super.onStop();
        // Each time the activity stops, the native side is told to return to its title scene,
        // after the superclass stop.
        returnTitleScene();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
        }
        // HSP listeners and the payment service are released after the receivers are unregistered.
        hspManager.unregisterListeners();
        hspManager.closePaymentService();

        // プロセスを終了させる
        Cocos2dxHelper.end();
        // Ends the Cocos2d-x engine and then kills the process, so all static state here is lost
        // with it.
        Cocos2dxHelper.terminateProcess();
    }

    public static String getCreateMD5(String fileName)
    {
        return javaUtil.getCreateMD5(fileName);
    }

    public static boolean isBatteryCharged()
    {
        return javaUtil.isBatteryCharged();
    }

    public static float getBatteryLeft() { return javaUtil.getBatteryLeft(); }

    /**
     * Builds a Bundle with "title" and "message" keys and sends it to JavaUtil's handler as
     * MSG_SHOW_ALERT_MESSAGE, so the dialog is shown on that handler's thread rather than the
     * caller's.
     */
    public static void showAlertDialog(String title, String message)
    {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);

        Message msg = new Message();
        msg.setData(data);
        msg.what = JavaUtil.MSG_SHOW_ALERT_MESSAGE;
        javaUtil.getHandler().sendMessage(msg);
    }

    public static boolean getCurrentReachabilityStatus()
    {
        // Turns JavaUtil's reachability int into a boolean. netBroadcastReceiver stores 0 for
        // offline and 1 for available, so 1 gives true.
        return javaUtil.getCurrentReachabilityStatus() > 0;
    }

    public static String getVersionName()
    {
        return javaUtil.getVersionName();
    }

    /**
     * Appends four runtime permissions to the caller's list. Both checkPermission and
     * checkShowApplicationSetting build their lists here, so both check the same set.
     */
    public static void makePermissionList(List<String> ps) {
        // Android6.0でPermission必要な権限のList作成
        ps.add(Manifest.permission.READ_PHONE_STATE);
        ps.add(Manifest.permission.READ_CONTACTS);
        ps.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        ps.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // パーミッションを取得していなければパーミッションを要求する
    public static boolean checkPermission(final boolean isResume) {

        // Below API 23 permissions are granted at install, so the status becomes PERMISSION_OK and
        // the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            // 取得するパーミッション
            List<String> ps = new ArrayList<String>();
            makePermissionList(ps);

            // 許可されてないパーミッションがあれば許可を求める
            javaUtil.setPermissionStatus(
                PermissionsUtil.checkPermissions(ps) ? JavaUtil.PERMISSION_OK : JavaUtil.PERMISSION_REQ
            );

            // 0:accept 1: denied 2: never ask
            if(javaUtil.getPermissionStatus() == JavaUtil.PERMISSION_REQ) {

                // Logs isResume and the dialog sequence before any branch is taken.
                Log.d("[Permission]", "[checkPermission] isResume = " + String.valueOf(isResume));
                Log.d("[Permission]", "[checkPermission] showApplicationSettingSeq = " + showApplicationSettingSeq);

                // レジュームからは許可されていないことが確定したら権限画面を出す
                if(isResume == true) {
                    // Only resume calls look at the sequence. NONE_DIALOG falls through to a fresh
                    // request. READY_SHOW_DIALOG shows the settings dialog and returns false.
                    // SHOWING_DIALOG returns false without asking again. Those two are the only
                    // paths that return false.
                    switch (chocottosp.showApplicationSettingSeq) {
                        case NONE_DIALOG:
                            break;
                        case READY_SHOW_DIALOG:
                            showApplicationSetting();
                            chocottosp.showApplicationSettingSeq = SeqDialog.SHOWING_DIALOG;
                            return false;
                        case SHOWING_DIALOG:
                            return false;
                    }
                }

                // パーミッション取得のお願い
                PermissionsUtil.requestPermissions(ps, new PermissionsUtil.HSPPermissionCB() {
                    // Runs after the system permission prompt answers, after checkPermission has
                    // already returned true.
                    public void onReceive(HSPResult result) {
                        if(result.isSuccess()) {
                            Log.d("[Permission]", "[PermissionsUtil.requestPermissions onReceive]  権限あり");
                            javaUtil.setPermissionStatus(JavaUtil.PERMISSION_OK);
                        }
                        else {
                            Log.d("[Permission]", "[PermissionsUtil.requestPermissions onReceive]  権限なし result=" + result);
                            // With any permission refused, the status becomes PERMISSION_NONE.
                            javaUtil.setPermissionStatus(JavaUtil.PERMISSION_NONE);

                            Log.d("[Permission]", "[PermissionsUtil.requestPermissions] isResume = " + String.valueOf(isResume));
                            Log.d("[Permission]", "[PermissionsUtil.requestPermissions] showApplicationSettingSeq = " + String.valueOf(showApplicationSettingSeq));

                            // レジュームからは許可されていないことが確定したら権限画面を出す
                            if(isResume == true && checkShowApplicationSetting() == false) {
                                // Arms the dialog only on a resume call when some permission can
                                // no longer be asked for. For example, READ_CONTACTS refused with
                                // "don't ask again" has no rationale, so the next
                                // checkPermission(true) shows the dialog.
                                chocottosp.showApplicationSettingSeq = SeqDialog.READY_SHOW_DIALOG;
                            }

                        }
                    }
                });
            }
        } else {
            javaUtil.setPermissionStatus(JavaUtil.PERMISSION_OK);
        }
        return true;
    }

    /**
     * Checks each permission on its own. It returns false at the first one that is neither granted
     * nor eligible for a rationale, and true when every permission is granted or can still show a
     * rationale.
     */
    private static boolean checkShowApplicationSetting() {
        List<String> ps = new ArrayList<String>();
        makePermissionList(ps);

        for (String p : ps) {
            List<String> oneplist = new ArrayList<String>();
            oneplist.add(p);

            if (PermissionsUtil.checkPermissions(oneplist)) {
                // OK
            } else {
                if (PermissionsUtil.shouldShowRequestPermissionRationale(p)) {
                    // OK
                }
                else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Posts to the main-thread handler because this can run from static code on another thread.
     * The dialog uses MainRef as its context.
     */
    private static void showApplicationSetting(){

        mDialogHandler.post(new Runnable(){
            @Override public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(chocottosp.MainRef);
                // setCancelable(false) means only the OK button closes the dialog.
                builder.setTitle("権限エラー")
                        .setCancelable(false)
                        .setMessage("この機能を利用する権限がありません。お使いの設定から本機能へのアクセスを許可してください。")
                        .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int id ) {

                                Log.d("[Permission]", "[showApplicationSettingSeq]  = " + String.valueOf(chocottosp.showApplicationSettingSeq) + " → NONE_DIALOG ");
                                // The sequence goes back to NONE before the settings screen opens,
                                // so the next resume re-checks the permissions from scratch.
                                chocottosp.showApplicationSettingSeq = SeqDialog.NONE_DIALOG;

                                Log.d("[Permission]", "[Permission] showApplicationSettings");
                                // The settings result is only logged. The permission state is
                                // checked again by the next checkPermission call.
                                PermissionsUtil.showApplicationSettings( new PermissionsUtil.HSPApplicationSettingsCB() {
                                    public void onCheckResult(HSPResult result) {
                                        Log.d("[Permission]", "[Permission] showApplicationSettings.onCheckResult : "+ result.toString());
                                    }
                                });
                            }
                        })
                .create().show();
            }
        });
    }
    
    public static String getFacebookAppId()
    {
        return javaUtil.getFacebookAppId();
    }

    /**
     * Calls a static JavaUtil method, so it does not go through the javaUtil instance.
     */
    public static long getActiveBytes() 
    {
        return JavaUtil.getActiveBytes();
    }
    
    /**
     * Returns JavaUtil's getFilesDir value.
     */
    public static String getCachePath()
    {
        return javaUtil.getFilesDir();
    }
    
    public static String getPkgResPath() 
    {
        return javaUtil.getPkgResPath();
    }
    
    /**
     * This wrapper and those below forward their arguments unchanged to JavaUtil. Those that take
     * an int nZipID receive it from the caller.
     */
    public static int assetsOpenZip(String strZipFileName) 
    {
        return javaUtil.assetsOpenZip(strZipFileName);
    }
    
    public static boolean assetsClose(int nZipID)
    {
        return javaUtil.assetsClose(nZipID);
    }
    
    public static int assetsOpenFile(String filename) 
    {
        return javaUtil.assetsOpenFile(filename);
    }
    
    public static boolean assetsLocateFile(String strFileName, int nZipID) 
    {
        return javaUtil.assetsLocateFile(strFileName, nZipID);
    }
    
    public static int assetsOpenCurrentFile(int nZipID) 
    {
        return javaUtil.assetsOpenCurrentFile(nZipID);
    }
    
    public static int assetsGetCurrentFileInfo(int nZipID) 
    {
        return javaUtil.assetsGetCurrentFileInfo(nZipID);
    }
    
    public static int assetsReadCurrentFile(int nZipID, int nParam) 
    {
        return javaUtil.assetsReadCurrentFile(nZipID, nParam);
    }
    
    public static int assetsCloseCurrentFile(int nZipID) 
    {
        return javaUtil.assetsCloseCurrentFile(nZipID);
    }
    
    public static int assetsGoToFirstFile(int nZipID) 
    {
        return javaUtil.assetsGoToFirstFile(nZipID);
    }
    
    public static int assetsGoToNextFile(int nZipID) 
    {
        return javaUtil.assetsGoToNextFile(nZipID);
    }

    /**
     * Returns the user-visible Android release string, whereas getAPILevel returns the integer SDK
     * level.
     */
    public static String getOSVersion() { return Build.VERSION.RELEASE; }

    public static int getAPILevel() { return Build.VERSION.SDK_INT; }

    //Login
    public static void HGLogin(boolean ForcedLogin)
    {
        // Static entry point. JavaUtil is handed the request, and login below is the instance
        // method that calls the SDK.
        javaUtil.HGLogin(ForcedLogin);
    }

    public void login(boolean ForcedLogin)
    {
        // Passes this activity, which implements the SDK callbacks, and always passes true as the
        // third argument.
        hgApi.login(this, ForcedLogin, true);
    }

    //AutoLogin
    public static void autoHGLogin(boolean visible)
    {
        javaUtil.autoHGLogin(visible);
    }

    public void autoLogin(boolean visible)
    {
        // Tries nothing when there is no active connection or hgApi.isLogin() is false. In that
        // case no login call is made and none of the login callbacks fire.
        if (isConnected() && hgApi.isLogin())
        {
            hgApi.login(this, false, visible);
        }
    }

    //HGLoginStatus
    public static boolean isHGLoginCompleted()
    {
        return javaUtil.isHGLoginCompleted();
    }

    public boolean isLoginCompleted()
    {
        return hgApi.isLoginCompleted();
    }

    //MemberID
    public static String getMemberId()
    {
        // Reads userId straight from the OpenSvData singleton without checking login state.
        OpenSvData store = OpenSvData.getInstance();
        return store.userId;
    }

    //getTicket
    public static void getTicket()
    {
        javaUtil.getTicket();
    }

    public void getTicketAPI()
    {
        // The result comes back through onResultGetTicket.
        hgApi.getTicket(this);
    }

    //OpenUrl
    public static void openUrl(String url)
    {
        javaUtil.openUrl(url);
    }

    public void openUrlAPI(String url)
    {
        // Opens the URL in whatever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException when none can.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    public static void onHiddenWebUI()
    {
        javaUtil.onHiddenWebUI();
    }

    public void onHiddenWebUIAPI()
    {
        hgApi.onHiddenWebUI();
    }

    // HSP
    public static boolean hspCoreInitilize() {
        return hspManager.hspCoreInitialize();
    }

    public static boolean hspLogin() {
        return hspManager.login();
    }

    public static void setMyProfile(String ticket) {
        hspManager.setMyProfile(ticket);
    }

    public static void changeMyProfile(String ticket) {
        // デバッグ用。ゲームからは呼び出さない
        hspManager.changeMyProfile(ticket);
    }

    public static boolean isHSPLoggedIn() {
        return hspManager.isLoggedIn();
    }

    public static boolean isHSPMaintenance() {
        return hspManager.isMaintenance();
    }

    public static boolean openHSPBbs(String bbsUrl) { return hspManager.openBbs(bbsUrl);}

    public static boolean openHSPWebSite(String strTitle, String strUrl) {
        return hspManager.openWebSite(strTitle, strUrl);
    }

    public static boolean openHSPMenu() {
        return hspManager.openMenu();
    }

    public static void hspAccountMapping() {
        hspManager.accountMappingWithIxrorioJPEmail();
    }

    public static boolean isHSPAccountMapped() {
        return hspManager.isAccountMapped();
    }

    public static boolean isLoginWelcomeAgree() {
        return hspManager.isWelcomeLogin();
    }

    public static void registerHSPEventObserver() { hspManager.registerHSPEventObserver(); }

    public static void accountMappingWithIxrorioJP(){ hspManager.accountMappingWithIxrorioJP(); }

    public static void accountMappingWithIxrorioJPEmail(){ hspManager.accountMappingWithIxrorioJPEmail(); }

    public static void accountMappingWithFacebook(){ hspManager.accountMappingWithFacebook(); }

    public static void loginWithIxrorioJP(){ hspManager.loginWithIxrorioJP(); }

    public static void loginWithIxrorioJPEmail(){ hspManager.loginWithIxrorioJPEmail(); }

    public static void loginWithFacebook(){ hspManager.loginWithFacebook(); }

    public void setNickName(String msg) {
        // Sends the nickname to the GL side as event 61. The -1 fills the integer slot, which
        // carries no result code here.
        getCocos2dxGLSurfaceView().sendQueueEvent(61, -1, msg);
    }

    public static void purchaseWithProductId(String productid){ hspManager.purchaseWithProductId(productid); }

    public void hspPurchaseSuccess() {
        // Event 62 carries no text. Its failure counterpart, hspPurchaseFailure, sends 63 with a
        // message.
        getCocos2dxGLSurfaceView().sendQueueEvent(62, -1, "");
    }

    public void hspPurchaseFailure(String msg) {
        getCocos2dxGLSurfaceView().sendQueueEvent(63, -1, msg);
    }

    public void createMessageDialog(String msg) {
        // Events 64 and 65 differ only in their code, and each passes the message through
        // unchanged.
        getCocos2dxGLSurfaceView().sendQueueEvent(64, -1, msg);
    }

    public void createMessageDialog2(String msg) {
        getCocos2dxGLSurfaceView().sendQueueEvent(65, -1, msg);
    }

    public void updateDispName(String msg) {
        // Event 66 carries the new display name text.
        getCocos2dxGLSurfaceView().sendQueueEvent(66, -1, msg);
    }

    public static String getUUID(String appKey) {
        return hspManager.getUUID(appKey);
    }

    public static void tryToResume() {
        // Runs the same HSP resume handling that onResume and onWindowFocusChanged run.
        hspManager.onResumeEvent();
    }

    public static boolean isGuestLogin() { return hspManager.isGuestLogin(); }

    public static boolean existsOldSno() { return hspManager.existsOldSno(); }

    public static void clearOldSno() { hspManager.clearOldSno(); }

    public static String importOldSno() { return hspManager.importOldSno(); }

    public static void exportOldSno(String field) { hspManager.exportOldSno(field); }

    public static void clearGuestUUID() { hspManager.clearGuestUUID(); }

    public static String getSno() {
        return hspManager.getSno();
    }

    public static String getHSPTicket() {
        // Returns the HSPManager ticket, which is separate from the SDK ticket that getTicket
        // requests through hgApi.
        return hspManager.getTicket();
    }

    public static boolean isIDPLogin()
    {
        return hspManager.isIDPLogin();
    }


    public static void closeNoticeView()
    {
        hspManager.closeNoticeView();
    }

    public static boolean isShowNoticeView()
    {
        return hspManager.isShowNoticeView();
    }

    @Override
    public void onBackPressed()
    {
        // Back never closes the activity directly; it opens a confirmation dialog instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("確認")
                .setMessage("ゲームを終了しますか？");

        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "Yes" ends the engine, finishes the activity and kills the process. "No" only
                // cancels the dialog.
                Cocos2dxHelper.end();
                finish();
                Cocos2dxHelper.terminateProcess();
            }
        })
            .setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    dialog.cancel();
                }
            })
        .show();
    }

    // BroadCast
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        // Fields of the receiver object, so they persist between broadcasts. The queued Runnable
        // reads them when it runs on the GL thread, not when it is queued.
        int mLevel = 0;
        int mScale = 100;
        boolean chargePlug = false;

        public void onReceive(Context context, Intent intent)
        {
            String ac = intent.getAction();
            if (ac.equals(Intent.ACTION_BATTERY_CHANGED))
            {
                mLevel = intent.getIntExtra("level", 0);
                // Example: level 45 and scale 100 give 45 * 1.0f / 100 = 0.45 for the comparison
                // below.
                mScale = intent.getIntExtra("scale", 0);
                int chargePlugable = intent.getIntExtra("plugged", -1);
                // Only AC and USB count as charging. Any other plug type, or the -1 default when
                // the extra is missing, gives false.
                chargePlug = (chargePlugable == BatteryManager.BATTERY_PLUGGED_AC || chargePlugable == BatteryManager.BATTERY_PLUGGED_USB);

                // Updates are queued only when the level fraction or charging state differs from
                // what JavaUtil already holds, so repeated identical broadcasts do nothing.
                if (javaUtil.getBatteryLeft() != (mLevel * 1.0f/mScale) || javaUtil.isBatteryCharged() != chargePlug) {
                    // JavaUtil's battery values are written on the GL thread.
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            javaUtil.setBatteryInfo(mLevel, mScale);
                            javaUtil.setBatteryIsCharging(chargePlug);
                        }

                    });
                }
            }

            // On any of these four actions while HSPManager marks a payment page as open, the mark
            // is cleared and this activity is restarted to the top.
            if (ac.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) || ac.equals("android.provider.Telephony.SMS_RECEIVED") || ac.equals(Intent.ACTION_BATTERY_LOW) || ac.equals(Intent.ACTION_ANSWER))
            {
                if (hspManager.isPaymentPage) {
                    hspManager.isPaymentPage = false;
                    Intent mIntent = new Intent(MainRef, chocottosp.class);
                    // CLEAR_TOP drops activities stacked above this one, and SINGLE_TOP reuses the
                    // running instance instead of creating a new one.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mIntent);
                }
            }
        }
    };

    private BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // No active network means status 0. A network that reports isAvailable means 1,
                // and any other network means 0. Event 72 is sent only when the status actually
                // changes.
                if (connectMgr.getActiveNetworkInfo() == null) {
                    if (javaUtil.getCurrentReachabilityStatus() != 0) {
                        // 重要: 先にjavaUtilの状況を変更
                        javaUtil.setCurrentReachabilityStatus(0);
                        // Example: when Wi-Fi drops with no fallback, status 1 becomes 0 and event
                        // 72 is queued with 0. Another broadcast while still offline sends
                        // nothing.
                        mGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the GL thread and passes the new status as the event's
                                // integer argument.
                                getCocos2dxGLSurfaceView().sendQueueEvent(72, 0, "");
                            }
                        });
                    }
                } else if (connectMgr.getActiveNetworkInfo().isAvailable()) {
                    // Available network, so status 1, recorded before queuing event 72 with 1.
                    if (javaUtil.getCurrentReachabilityStatus() != 1) {
                        // 重要: 先にjavaUtilの状況を変更
                        javaUtil.setCurrentReachabilityStatus(1);
                        mGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                getCocos2dxGLSurfaceView().sendQueueEvent(72, 1, "");
                            }
                        });
                    }
                } else {
                    // A network exists but is not available, so it is handled the same as having
                    // none.
                    if (javaUtil.getCurrentReachabilityStatus() != 0) {
                        // 重要: 先にjavaUtilの状況を変更
                        javaUtil.setCurrentReachabilityStatus(0);
                        mGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                getCocos2dxGLSurfaceView().sendQueueEvent(72, 0, "");
                            }
                        });
                    }
                }
            }
        }

        // Offers to open the wireless settings screen. Choosing "No" finishes the activity.
        private void setupNetworkingInterface(final Context context)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("使うことができていないネット")
                    .setMessage("ネットに対して設置を行うかどうか？");
            // ネットの設定画面に今すぐ移動するかどうか
            // Yesの場合
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // Reads the legacy string SDK level and parses it. Example: "23" gives 23,
                        // which is greater than 10, so the settings action intent is used.
                        String sdkVersion = android.os.Build.VERSION.SDK;
                        Intent intent;

                        if (Integer.valueOf(sdkVersion) > 10)
                        {
                            intent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        } else
                        {
                            // At SDK level 10 or lower, the wireless settings activity is targeted
                            // by explicit component name instead.
                            intent = new Intent();
                            ComponentName comp = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                        }

                        // Any failure to start settings is caught and logged, and the dialog just
                        // closes.
                        context.startActivity(intent);
                    } catch (Exception e)
                    {
                        Log.w("NetWorkConnection",
                                "open network settings failed, please check...");
                        e.printStackTrace();
                    }
                }
            })
            // Noの場合
            .setNegativeButton("いいえ", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    // Finishes the activity after closing the dialog.
                    finish();
                }
            })
            .show();
        }

    };

    //Login Completed CallBack
    @Override
    public void onResultLogin(int resultCode, String pResultDetail, boolean visible) {
        // When visible is true, the SDK bar is hidden again, as onCreate hides it.
        if (visible) {
            //AutoLogin非表示モードの場合
            hgApi.hideIxrorioBar(InterfaceIxrorioApi.HGBMODE_NONE);
        }
        // Login results are sent as event 1 with the SDK result code and detail text.
        getCocos2dxGLSurfaceView().sendQueueEvent(1, resultCode, pResultDetail);
    }

    //Logout Completed CallBack
    public void onResultLogout(int resultCode, String pResultDetail) {
        // Logout results are sent as event 2 with the same arguments.
        getCocos2dxGLSurfaceView().sendQueueEvent(2, resultCode, pResultDetail);
    }

    //AutoLogin Completed CallBack
    @Override
    public void onAutoLoginCompleted() {
        // 自動ログイン処理成功
        getCocos2dxGLSurfaceView().sendQueueEvent(3, 0, "");
    }

    @Override
    public void onResultGetTicket(int resultCode, String pResultDetail, String pAppId, String pTicket)
    {
        // Ticket results are sent as event 4 with code, detail and ticket. pAppId is not
        // forwarded.
        getCocos2dxGLSurfaceView().sendQEGetTicket(4, resultCode, pResultDetail, pTicket);
    }

    // SDCardの存在確認
    public static boolean isSdcardExist() {
        // Returns true only for MEDIA_MOUNTED. Read-only or unmounted states give false.
        String extStorageState = Environment.getExternalStorageState();
        if(extStorageState.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }

    // 空きチェック
    public static boolean checkCapacity(int capaType) {

        // capaType 0 measures external storage, and any other value measures the data partition.
        StatFs statfs;

        // 空き容量を取得
        if (capaType == 0) {
            // ストレージの空き容量
            statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } else {
            // 内部の空き容量
            statfs = new StatFs(Environment.getDataDirectory().getPath());
        }

        // Block size and available block count are both ints. Multiplying them as BigInteger
        // avoids int overflow on large volumes.
        BigInteger block = new BigInteger("" + statfs.getBlockSize());
        BigInteger availableBlock = new BigInteger("" + statfs.getAvailableBlocks());
        BigInteger available = block.multiply(availableBlock);
        // The threshold is 450 * 1024 * 1024 = 471,859,200 bytes, which still fits in an int.
        BigInteger minFreeSpace = new BigInteger("" + (450 * 1024 * 1024));
        // Returns false when free space is at or below 450 MiB. Example: 4096-byte blocks with
        // 115,200 available equal the threshold exactly, so the result is false.
        if (available.compareTo(minFreeSpace) == -1 || available.compareTo(minFreeSpace) == 0) {
            return false;
        }

        return true;
    }

    // 空き容量を取る
    public static long getFreeDiskSpace(int capaType) {

        // Same storage choice as checkCapacity: 0 means external, anything else means internal.
        StatFs statfs;

        // 空き容量を取得
        if (capaType == 0) {
            // ストレージの空き容量
            statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } else {
            // 内部の空き容量
            statfs = new StatFs(Environment.getDataDirectory().getPath());
        }

        // The cast to long happens before the multiply. Example: 4096 * 1,000,000 = 4,096,000,000,
        // which would overflow an int.
        return (long)statfs.getBlockSize() * statfs.getAvailableBlocks();
    }

    // SDカードのパスを取る
    public static String getSdcardFilePath() {
        // Builds the app's folder path under external storage, ending with a slash so file names
        // can be appended.
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/jp.co.ixrorio.sjchocotto/";
    }

    // 初回起動ならtrueを返す
    public static boolean isFirstOpen() {

        // Stays true for the life of the process after onCreate until setFirstOpened is called.
        return isFirstOpen;
    }

    // 初回起動フラグを更新する関数
    public static void setFirstOpened() {
        isFirstOpen = false;
    }

    @Override
    protected void onResume() {
        // Used to tell whether the resume happened under the lock screen.
        KeyguardManager mkm = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);

        // Without the keyguard, the HSP, Facebook and payment steps run now. Under the lock screen
        // they wait for onWindowFocusChanged.
        if (!mkm.inKeyguardRestrictedInputMode())
        {
            //for HSP 2.0
            hspManager.onResumeEvent();

            // HSP resume runs before the superclass resume, unlike onPause, where HSP runs first
            // too.
            super.onResume();

            //for Facebook Integration
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this.getApplication());

            // 決済後でResume処理が呼び出された場合エラー処理。
            if (hspManager.isPaymentResume) {
                // A resume while the payment flag is set counts as a failed purchase. The flag is
                // cleared first so it is reported once.
                hspManager.isPaymentResume = false;
                hspManager.purchaseFailure(-1);
            }

            // Cleared so later focus changes do not repeat the resume steps.
            isScreenLocked = false;
        }
        else
        {
            super.onResume();
            // Remembers the locked resume. Only the superclass resume has run, and the deferred
            // steps wait for window focus.
            isScreenLocked = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Acts only when the last resume was under the lock screen and focus returns. In every
        // other case, including focus loss, the superclass method is not called. isScreenLocked is
        // not cleared here, so each focus gain repeats these steps until an unlocked onResume.
        if (isScreenLocked && hasFocus) {
            //for HSP 2.0
            hspManager.onResumeEvent();

            // The superclass is told focus is gained between the HSP resume and the Facebook
            // setup, matching the order used in onResume.
            super.onWindowFocusChanged(true);

            //for Facebook Integration
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this.getApplication());

            // 決済後でResume処理が呼び出された場合エラー処理。
            if (hspManager.isPaymentResume) {
                // The same one-time purchase-failure report as in onResume, for payments resumed
                // behind the lock screen.
                hspManager.isPaymentResume = false;
                hspManager.purchaseFailure(-1);
            }
        }
    }
}
