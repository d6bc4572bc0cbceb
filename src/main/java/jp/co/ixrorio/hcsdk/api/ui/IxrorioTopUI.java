/*
 * Drives an in-app header bar and the web panel under it that hosts a login page. The constructor
 * loads animations, finds the views, sets up the WebView, and attaches touch, click and long-click
 * listeners to two header buttons. Those listeners dispatch on btnModeLeft and btnModeRight, which
 * the show methods, the page callbacks and the button handlers keep reassigning. openWeb picks a
 * WebViewClient, shows a connecting dialog and a white shutter, and loads the client's top URL;
 * the page callbacks then update the shutter, the right button and the dialog. hideWebUI and
 * stopConnectWeb tear the page down, and webErrorOccured holds back the page-start and page-finish
 * UI after an error or cancel.
 */
package jp.co.ixrorio.hcsdk.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.api.InterfaceSdkCallback;
import jp.co.ixrorio.hcsdk.internal.OpenSvData;
import jp.co.ixrorio.hcsdk.internal.OpenSvWVC;
import jp.co.ixrorio.hcsdk.internal.OpenSvWVCLogin;
import jp.co.ixrorio.hcsdk.util.ChromeClient;
import jp.co.ixrorio.hcsdk.util.DLog;
import jp.co.ixrorio.hcsdk.util.ViewFlipperControl;
import jp.co.ixrorio.hcsdk.util.anim.InOutAnimationPair;
import jp.co.ixrorio.sjchocotto.R;

/**
 * ハンゲームバーのUI制御の中核.
 *
 */

public class IxrorioTopUI implements InterfaceSdkCallback.CBSDKWebPage,InterfaceSdkCallback.CBSDKLogin{

    // 全体
	static public final boolean DEBUG = true;
    /**
     * Mode values for openWeb; only HGB_MODE_LOGIN selects a client there, so the others make
     * openWeb do nothing.
     */
    public static final int HGB_NONE = 0x0;
    public static final int HGB_MODE_LOGIN = 0x1;
    public static final int HGB_MODE_ENTRY = 0x2;
    public static final int HGB_MODE_SHOP = 0x3;
    public static final int HGB_MODE_ANOTHERGAME = 0x4;

	/** アニメーション付きでハンゲームバーを表示する */
	public void showIxrorioBar(boolean fAnimation)
	{
		// ノーマルアニメーション化
        if( ! isShow() )
        {
        	// Runs only while the bar is hidden, so calling it on a visible bar does not restart
        	// auto login.
        	showAll(fAnimation);
	        // With stored login state, the right button shows the auto-login animation and
	        // autoLogin is started with this object as the result callback.
	        if( hgApi.isLogin() )
	        {
	        	showAutoLoginMode();
	        	hgApi.autoLogin(this, true);
	        }
        }
	}

	/** Webを開く */
	public void openWeb(int mode)
	{
		// 対応するWebViewClientを取得する
		switchWVC = null;		
		// Any mode other than HGB_MODE_LOGIN leaves switchWVC null, so the block below is skipped
		// and no dialog or page appears.
		switch(mode)
		{
			case HGB_MODE_LOGIN:switchWVC =new OpenSvWVCLogin(hgApi,this);break;
		}
		
		if( switchWVC != null )
		{
			// プログレスバー兼・アニメーション表示			
			openDialogConnecting();
			// Cleared for each new load so that onPageStarted and onPageFinished update the
			// buttons, the panel and the dialog again.
			webErrorOccured = false;
			
			// Start fully opaque white. onProgressChanged then fades the shutter as the page
			// loads, and onPageFinished removes it.
			viewErrShutter.setBackgroundColor(Color.argb(255, 255,255,255));
			viewErrShutter.setVisibility(View.VISIBLE);
			
			// WebViewのセットアップ
			webViewWebUI.setWebViewClient(switchWVC);
			// プログレスの値を監視するリスナー
	    	webChromeClient.setAvailableEvent(true);
			// Goes through loadUrl, which clears the WebView history before the load starts.
			loadUrl( switchWVC.getTopUrl() );	
			
			// showAll does nothing if the bar is already visible, so the header animation plays
			// only when the bar was hidden.
			showAll(true);
		}
	}

	/**
	 * Shared by openWeb and the refresh handler, so each of these loads begins with a cleared
	 * back/forward list.
	 */
	private void loadUrl(String url) {
		webViewWebUI.clearHistory();
		webViewWebUI.loadUrl(url);
	}
	
	/** アニメーション付きでハンゲームバーをフェードアウトで隠す */
	public void hideAll(boolean fAnimation)
	{
    	// Acts only on a visible bar. With animation, the bar becomes GONE in the end listener of
    	// aniUpOutWithTimeout, so it stays visible until the animation finishes.
    	if( viewHgUI.getVisibility() == View.VISIBLE )
    	{
    		if( fAnimation )
    	        viewHgHead.startAnimation( aniUpOutWithTimeout );
    		else
    			onEndAnimHideAll();
    	}		
	}
	
	/**
	 * Final step of hideAll on both paths: directly, or from the animation end listener.
	 */
	private void onEndAnimHideAll()
	{
		viewHgUI.setVisibility(View.GONE);		
	}

	/** アニメーション付きでハンゲームバーをフェードインで表示する */
	public void showAll(boolean fAnimation)
	{
    	// Visibility is set before the animation starts so the header's slide-in is visible;
    	// aniDownInFast is the 200 ms copy of down_in.
    	if( viewHgUI.getVisibility() != View.VISIBLE )
    	{
    		viewHgUI.setVisibility(View.VISIBLE);
    		if( fAnimation )
    	        viewHgHead.startAnimation( aniDownInFast );
    	}
	}

	/**
	 * Only viewHgUI counts here; the state of the web panel is ignored.
	 */
	public boolean isShow()
	{
		return viewHgUI.getVisibility() == View.VISIBLE;
	}
	
    // 左右の戻るボタン
    /** 自動ログイン待機中を示すアニメーションを表示する */
	public void showAutoLoginMode()
	{
    	// In HOME mode a left click hides the whole bar; in AUTOLOGIN mode the right button
    	// ignores touches and clicks.
    	btnModeLeft= BTNMODE_L_HOME;	// 左ボタンはホームボタン状態
    	viewFlipRightWidgets.showViewById(R.id.autoLogin);	// ログインイン中アニメーション
    	btnModeRight= BTNMODE_R_AUTOLOGIN;
	}
    
    /** WebUIを表示する : Homeを戻るボタンに変更 */
    public void showWebUI()
    {
        // Called on every page start and finish that has no error; the visibility check keeps the
        // slide-in animation from replaying on each page.
        viewFlipLeftWidgets.showViewById(R.id.backButton);	
        btnModeLeft = BTNMODE_L_BACK;
        
    	if( viewWebTop.getVisibility() != View.VISIBLE )
    	{
            viewWebTop.setVisibility(View.VISIBLE);
	        viewWebTop.startAnimation(aniDownIn);
	        webViewWebUI.requestFocus();
    	}
	}
	
    /** WebUIを隠す */
	public void hideWebUI()
	{
        // Set before the visibility check, so the left button goes back to hiding the bar even if
        // the panel was already hidden.
        btnModeLeft = BTNMODE_L_HOME;	
        
        // WebViewをアニメーション付きで隠して
    	if( viewWebTop.getVisibility() == View.VISIBLE )
    	{
    		// The soft keyboard is closed using the panel's window token before the panel goes
    		// away.
    		InputMethodManager im = (InputMethodManager)activity.getSystemService(
    				Service.INPUT_METHOD_SERVICE);
    		// WebView非表示時に、キーボードが消えてない場合は、キーボードを隠す。
    		im.hideSoftInputFromWindow(viewWebTop.getWindowToken(), 0);
    		
    		webViewWebUI.clearHistory();
            viewWebTop.startAnimation(aniUpOut);
            viewWebTop.setVisibility(View.GONE);

            // Disabling and dropping the client means a later stopConnectWeb or back press skips
            // its WebViewClient work.
            if( switchWVC != null ){
            	switchWVC.setAvailableEvent( false );
        		switchWVC = null;            	
            }
            // Turns off progress events, so onProgressChanged no longer changes the shutter for
            // this page.
            webChromeClient.setAvailableEvent( false );
            webViewWebUI.removeAllViews();
        	// Replaces the page with a blank one, so the previous content is not left in the
        	// WebView.
        	webViewWebUI.loadUrl("about:blank");
            
            hgApi.cbWebEvent.setVisibilityProgessBar( View.GONE );
    	}
		// Also closes the connecting dialog when the panel is hidden before onPageFinished has
		// dismissed it.
		if( dialogConnecting != null && dialogConnecting.isShowing() )
			dialogConnecting.cancel();
	}
    
	/** 接続中を示すダイアログを表示する */
    public void openDialogConnecting()
    {
        // Each call builds a new dialog; the field keeps the latest one for onPageFinished,
        // onReceivedError and hideWebUI.
        dialogConnecting = new ProgressDialog(activity);
        dialogConnecting.setIndeterminate(true);
        dialogConnecting.setMessage(activity.getString(R.string.run_connect));
        // Cancel stops the connection with R_USERCANCEL and hides the panel through
        // onClickCancelButton, and only then cancels the dialog.
        dialogConnecting.setButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            	onClickCancelButton();
            	dialogConnecting.cancel();
            }
        });
        dialogConnecting.show();
    }
    
    /** Webエラー時にエラーダイアログを出して、接続をキャンセルする */
    protected void onErrorWeb(int errorCode, String description, String failingUrl) {
		// ストップ
    	stopConnectWeb(InterfaceSdkCallback.R_CONNECTERR);
    	
        // エラー表示の後に、閉じる
        AlertDialog.Builder dlgCannotConnect = new AlertDialog.Builder(activity);
        dlgCannotConnect.setMessage(R.string.ask_cannotconnect).setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onClickErrCancelButton();
			}}).setCancelable(false).show();
        // The connection is stopped with R_CONNECTERR before the UI is hidden. A user stop or back
        // action passes R_USERCANCEL instead.
        hideWebUI();
	}

    /** 戻るボタンが押された場合の処理OR閉じるボタンが押された場合の処理 */
	protected void onClickBackButton(){
		// 戻る処理
		if( switchWVC != null )
		{
			// Goes back only while there is history and the current URL does not contain the
			// client's top URL. On the top page itself, back closes the panel and stops with
			// R_USERCANCEL.
			if( webViewWebUI.canGoBack() && !webViewWebUI.getUrl().contains(switchWVC.getTopUrl()) )
	        {        	
	        	//戻り先URLページがある場合のみ戻るを行う
	        	webViewWebUI.goBack();
	        }
	        else
	        {
	        	//戻り先URLページがない場合には、サービスに戻る			
				stopConnectWeb(InterfaceSdkCallback.R_USERCANCEL);
	            hideWebUI();	            
	        }
		}
	}
	
	/** ログイン状態になっていなければ、ログインする */
    protected void onClickLoginButton() {
    	// Right-button clicks do nothing while the login runs; this object receives the result.
    	btnModeRight = BTNMODE_R_NONE;
    	hgApi.login(this,false,true);
	}
        
    /** webUIを更新する */
    protected void onClickRefreshButton() {
        
    	// getUrl is null when nothing has loaded. In that case only the buttons change and no
    	// reload happens.
    	String url = webViewWebUI.getUrl();        
    	if(url != null){
            webViewWebUI.stopLoading();
            webViewWebUI.clearHistory();
            loadUrl( url );        	
        }
        
    	// ストップボタン設置
        viewFlipRightWidgets.showViewById(R.id.loginWebButtons);
        // The right button switches to stop until onPageFinished sets refresh again.
        buttonsLoginWeb.showViewById(R.id.stopButton);
        btnModeRight = BTNMODE_R_WEBSTOP;
        // Cleared so the reload's page callbacks update the UI as for a new load.
        webErrorOccured = false;
    }
    /** webビューのロングクリック処理 */
    protected boolean onLongClickRefreshButton(){
    	// 同じ処理を行う
    	onClickRefreshButton();
    	// Returning true consumes the long press, so it acts the same as a single click.
    	return true;
    }

    /** Webを止める */
    protected void onClickStopButton(){
    	// Stopではダイアログ閉じない
        webViewWebUI.stopLoading();
        // Cleared so that a later onPageFinished still hides the shutter and dismisses the
        // connecting dialog.
        webErrorOccured = false;
    }
    /** ダイアログのキャンセルボタン処理  */
    protected void onClickCancelButton(){
        // Set first, so page callbacks that arrive after the cancel do not show the panel again;
        // the shutter covers the page meanwhile.
        webErrorOccured = true;
    	viewErrShutter.setVisibility(View.VISIBLE);
    	stopConnectWeb(InterfaceSdkCallback.R_USERCANCEL);
        hideWebUI();
    }
    
    /** エラー用ダイアログのボタン処理 */
    protected void onClickErrCancelButton()
    {
		// Only sets the flag. onErrorWeb has already stopped the connection and hidden the panel.
		webErrorOccured = true;		
    }
    
	
	/** メンバ変数一覧 */
	
	/** SDKのAPIをすべてHgUI側に中継する窓口 */
	private final IxrorioAPI hgApi;
	private final Activity activity;
	/**
	 * The env field of this shared instance decides whether the version labels are shown.
	 */
	private OpenSvData osvData = null;				// 接続先情報
	
    // レイアウト関係
    private int btnModeLeft = BTNMODE_L_NONE;	// 左ボタン状態
    private int btnModeRight = BTNMODE_R_NONE;	// 右ボタン状態

    // Web関係
    private OpenSvWVC switchWVC;
    /**
     * While true, onPageStarted does nothing and onPageFinished only swaps the right button to
     * refresh. Error and cancel set it; openWeb, refresh and stop clear it.
     */
    private boolean webErrorOccured = false;

    /**
     * Null until openDialogConnecting first runs.
     */
    private ProgressDialog dialogConnecting;
    
    /**
     * Four 3D-rotation pairs of 400 ms each; the constructor uses only left, for all three
     * flippers.
     */
    final InOutAnimationPair left = InOutAnimationPair.new3dRotateLeftSet(400);
    final InOutAnimationPair right = InOutAnimationPair.new3dRotateRightSet(400);
    final InOutAnimationPair up = InOutAnimationPair.new3dRotateUpSet(400);
    final InOutAnimationPair down = InOutAnimationPair.new3dRotateDownSet(400);
    /**
     * aniUpOut and aniDownIn move the web panel. The other two move the header: one carries the
     * hide listener, the other is shortened to 200 ms.
     */
    private final Animation aniUpOut;
	private final Animation aniDownIn;
	private final Animation aniUpOutWithTimeout;
	private final Animation aniDownInFast;
    
    /**
     * Flippers that swap the visible left and right icons and the refresh/stop pair.
     */
    private final ViewFlipperControl viewFlipLeftWidgets;
    private final ViewFlipperControl viewFlipRightWidgets;
    private final ViewFlipperControl buttonsLoginWeb;
    private View viewHgHead;
    private View viewHgUI;
    private View viewWebTop;
    private HgWebView webViewWebUI;
    private ChromeClient webChromeClient;

    /** web画面が読み込まれていないときに被せる幕 */
    View viewErrShutter;
    
	/**
	 * Left and right modes share numeric values but live in separate fields, so 0x1 means HOME on
	 * the left and AUTOLOGIN on the right.
	 */
	private static final int BTNMODE_L_NONE = 0x0;	// 左アイコン消す
	private static final int BTNMODE_L_HOME = 0x1;	// 隠れる
	private static final int BTNMODE_L_BACK = 0x2;	// 戻る
	private static final int BTNMODE_R_NONE = 0x0;	// なにもしない
	private static final int BTNMODE_R_AUTOLOGIN = 0x1;	// 自動ログイン待機
	private static final int BTNMODE_R_LOGIN = 0x2;		// ログイン待機
	private static final int BTNMODE_R_LOGOUT = 0x3;		// ログアウト待機
	private static final int BTNMODE_R_WEBREFRESH = 0x4;	// 再接続画面
	private static final int BTNMODE_R_WEBSTOP = 0x5;	// Web読み込み中




	// 初期化
	public IxrorioTopUI(Activity activity,IxrorioAPI hgApi)
	{
		this.activity = activity;
		this.hgApi = hgApi;
        // Read before showConnectionServer, which needs its env.
        osvData = OpenSvData.getInstance();
		
        // A default callback is installed only where the app has not set its own, and one
        // DefaultCb is shared by both slots.
        if( ! hgApi.isSetOnWebEvent() )
        {
        	defaultCb = new DefaultCb(activity); 
        	hgApi.setOnWebEvent(defaultCb);
        }
        if( ! hgApi.isSetOnWebJsEvent() )
        {
        	if( defaultCb == null )
        		defaultCb = new DefaultCb(activity); 
            hgApi.setOnWebJsEvent(defaultCb);
        }
        // This object handles page events only when no other handler is registered.
        if( ! hgApi.isSetOnWebPageEvent() )
        	hgApi.setOnWebPageEvent(this);       
        
		// アニメーションオブジェクト作成     
        aniUpOut = AnimationUtils.loadAnimation(activity, R.anim.up_out);
    	aniDownIn = AnimationUtils.loadAnimation(activity,R.anim.down_in);
    	// Loaded separately from aniUpOut so that the hide listener fires only for hideAll and not
    	// for the web panel.
    	aniUpOutWithTimeout = AnimationUtils.loadAnimation(activity,R.anim.up_out);
    	aniUpOutWithTimeout.setAnimationListener(new Animation.AnimationListener() {
    		public void onAnimationEnd(Animation animation) {
    			onEndAnimHideAll();
    		}
    		public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});
    	
    	aniDownInFast = AnimationUtils.loadAnimation(activity,R.anim.down_in);
    	// Overrides the loaded duration, making the header slide-in take 200 ms.
    	aniDownInFast.setDuration(200);

		
        // アニメーションのためのView設定
        viewFlipLeftWidgets = (ViewFlipperControl) this.activity.findViewById(R.id.leftWidgets);
        viewFlipRightWidgets = (ViewFlipperControl) this.activity.findViewById(R.id.rightWidgets);    
        buttonsLoginWeb = (ViewFlipperControl) this.activity.findViewById(R.id.loginWebButtons);   
    	// アニメーションの設定
    	viewFlipLeftWidgets.setInAnimation(left.inAnimation);
    	viewFlipLeftWidgets.setOutAnimation(left.outAnimation);
    	viewFlipRightWidgets.setInAnimation(left.inAnimation);
    	viewFlipRightWidgets.setOutAnimation(left.outAnimation);
    	buttonsLoginWeb.setInAnimation(left.inAnimation);
    	buttonsLoginWeb.setOutAnimation(left.outAnimation);

		
    	// BGウィンドウ取得
    	viewHgHead = activity.findViewById(R.id.ixrorioHead);
    	viewHgUI = activity.findViewById(R.id.ixrorioUI);
        viewWebTop = activity.findViewById(R.id.ixrorioWebTop);
        // Moves the web panel up by lowering its top margin by 2 pixels.
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams)viewWebTop.getLayoutParams();
        // 2ピクセル空間を空けてReposition
        ps.topMargin -= 2;  
        // WebViewクラス取得
        webViewWebUI = (HgWebView) viewWebTop.findViewById(R.id.loginWebView);
        webViewWebUI.setCbKeyToButton(this);
        // JavaScript runs in the page; form data is saved but passwords are not.
        webViewWebUI.getSettings().setJavaScriptEnabled(true);
        webViewWebUI.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webViewWebUI.getSettings().setSaveFormData(true);
        webViewWebUI.getSettings().setSavePassword(false);
        
        // The chrome client reports to this object and to the app's web event and JS callbacks.
        webChromeClient = new ChromeClient(this,hgApi.cbWebEvent, hgApi.cbWebJsEvent);
        webViewWebUI.setWebChromeClient(webChromeClient);
        viewErrShutter = viewWebTop.findViewById(R.id.hgErrShutter);
    	
        // These widgets are not clicked directly; the touch listeners below forward events to
        // them.
        final View backButton = viewHgHead.findViewById(R.id.backButton);
        final View refreshButton = viewHgHead.findViewById(R.id.refreshButton);
        final View stopButton = viewHgHead.findViewById(R.id.stopButton);
                
        // ボタンイベント設置-------------------------------------------------------------------
        final Button leftButton = (Button)viewHgHead.findViewById(R.id.left_button);
        final Button rightButton= (Button)viewHgHead.findViewById(R.id.right_button);
                
        // タッチイベントは表示中のボタンへ転送する
        leftButton.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		// Forwards the touch to backButton only in BACK mode. Returning false lets the
        		// click listeners below still run.
        		switch( btnModeLeft )
        		{
        			case BTNMODE_L_NONE: break;
        			case BTNMODE_L_BACK: backButton.onTouchEvent(event); break;
				default:
					Log.e("HCSDK", "leftButton:OnFocusChangeListener()：Mode Error:"+btnModeLeft);break;
        		}        		
        		return false;
        	}
		});
        rightButton.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		// Forwards the touch to whichever of refresh or stop matches the mode.
        		switch( btnModeRight )
        		{
        			case BTNMODE_R_NONE:
        			case BTNMODE_R_AUTOLOGIN: break;
        			case BTNMODE_R_WEBREFRESH: refreshButton.onTouchEvent(event); break;
        			case BTNMODE_R_WEBSTOP: stopButton.onTouchEvent(event); break;
    				default:
    					Log.e("HCSDK", "rightButton:OnFocusChangeListener()：Mode Error:"+btnModeRight);break;

        		}  
        		return false;
        	}
		});
        
        leftButton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
        		// Left click: HOME hides the bar and BACK goes back or closes the panel.
        		switch( btnModeLeft )
        		{
        			case BTNMODE_L_NONE: break;				// なにもしない
					case BTNMODE_L_HOME: hideAll(true); break;	// バーを隠す
					case BTNMODE_L_BACK: onClickBackButton(); break;	// 戻るボタン
				default:
					Log.e("HCSDK", "leftButton:OnClickListener()：Mode Error:"+btnModeLeft);break;
        		}                
            }
        });
        leftButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override public boolean onLongClick(View v) {
            	boolean res=true;
        		// Long presses are consumed in all three left modes, so they never act.
        		switch( btnModeLeft )
        		{
    				case BTNMODE_L_NONE:case BTNMODE_L_HOME:case BTNMODE_L_BACK: res = true; break;	// なにもしない
        			default:			Log.e("HCSDK", "leftButton:OnLongClickListener()：Mode Error:" + btnModeLeft); res=false;break;
        		}  
                return res;
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
        		// Right click runs the action for the current mode; modes with no case only log.
        		switch( btnModeRight )
        		{
        			case BTNMODE_R_NONE: break;  // なにもしない
					case BTNMODE_R_AUTOLOGIN: break; // なにもしない
					case BTNMODE_R_LOGIN: onClickLoginButton(); break; // ログイン
					case BTNMODE_R_WEBREFRESH: onClickRefreshButton(); break;	// リロード
					case BTNMODE_R_WEBSTOP: onClickStopButton(); break; // 停止
				default:
					Log.e("HCSDK", "rightButton:onClickListner()：Mode Error:"+btnModeRight);
				}
            }
        });
        rightButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override public boolean onLongClick(View v) {
            	boolean res=true;
        		// Only in refresh mode does a long press act, and it reloads as a click would.
        		switch( btnModeRight )
        		{
            		case BTNMODE_R_NONE:
        			case BTNMODE_R_AUTOLOGIN: 
        			case BTNMODE_R_LOGOUT: 
        			case BTNMODE_R_WEBSTOP: res=true; break;  // なにもしない
        			case BTNMODE_R_WEBREFRESH: res = onLongClickRefreshButton(); break;	// リロードをする
        			default:			Log.e("HCSDK", "rightButton:OnLongClickListener()：Mode Error:" + btnModeRight); res=false;break;
        		}  
                return res;
            }
        });
        

        // The bar starts hidden. showIxrorioBar or openWeb reveals it.
        viewHgUI.setVisibility(View.GONE);
        // Needs osvData, set earlier in this constructor.
        showConnectionServer();
	} // IxrorioTop() end

	/** 接続先を表示する */
	private void showConnectionServer()
	{
        // タイトル表示変更
        TextView tv =(TextView)activity.findViewById(R.id.SdkVersionPrint);
        
        // Any env containing "alpha" shows the labels; for example, "alpha2" shows them, while an
        // env without that text hides them.
        if( osvData.env.indexOf("alpha") == -1 )
        {
        	// 一般モード
        	activity.findViewById(R.id.ixrorioHeadAlphaPrint).setVisibility(View.INVISIBLE);	// ハンゲームバー[Alpha時の表示に変更]
	        activity.findViewById(R.id.SdkNamePrint).setVisibility(View.INVISIBLE);				// Androidサンプル[Alpha時の表示に変更]
	        tv.setVisibility(View.INVISIBLE);												// SDKバージョン[Alpha時の表示に変更]
    	}
        else
        {
        	// αテスト用表示
	        activity.findViewById(R.id.ixrorioHeadAlphaPrint).setVisibility(View.VISIBLE);	// ハンゲームバー[Alpha時の表示に変更]
	        activity.findViewById(R.id.SdkNamePrint).setVisibility(View.VISIBLE);				// Androidサンプル[Alpha時の表示に変更]
	        // Fixed version text shown in the alpha display.
	        tv.setText("A-1.1.20");
	        tv.setVisibility(View.VISIBLE);														// 通常表示
	        
	        View sdkNumber=activity.findViewById(R.id.SdkVersionPrint);
	        sdkNumber.setVisibility(View.VISIBLE);
	        sdkNumber.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
		            		            	
	            }
	        });        
        }		
	}

	@Override
	public void onResultLogin(int reasonCode, String reason,
			boolean needAddMethodLogin) {
		// Only R_NOLOGIN clears stored member info. Other codes leave it as is.
		if(reasonCode == InterfaceSdkCallback.R_NOLOGIN){
			hgApi.clearMemberInfo();
		}
	}
	/**
	 * Logout results get no handling here.
	 */
	public void onResultLogout(int reasonCode, String reason) {
	}

	/**
	 * Sends the web login result to the API, then closes the panel.
	 */
	public void onWebResultLogin(int res, String uId, String loginKey) {
		hgApi.onResultLogin(res,uId,loginKey,true);
		hideWebUI();
	}
	public void onProgressChanged(int progress)
	{
    	// For a progress of 0 to 100, alpha runs from 255 down to 155; for example, 40 gives 215.
    	// The shutter never clears through this path alone; onPageFinished hides it.
    	viewErrShutter.setBackgroundColor(Color.argb(255-progress, 255,255,255));		
	}
	/**
	 * With no error pending, shows the progress bar, switches the right button to stop and makes
	 * sure the panel is visible.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
    	DLog.d("onPageStarted. view:"+view+" url:"+url);
    	// Webバーを設置
		if( ! webErrorOccured )
		{
			// プログレスバー表示
			hgApi.cbWebEvent.setVisibilityProgessBar(View.VISIBLE);
			// ロード中処理
	    	viewFlipRightWidgets.showViewById(R.id.loginWebButtons);
	        buttonsLoginWeb.showViewById(R.id.stopButton);
	        btnModeRight = BTNMODE_R_WEBSTOP;
			showWebUI();
		}
	}
	/**
	 * The right button becomes refresh even after an error, so the user can reload.
	 */
	public void onPageFinished(WebView view, String url)
	{
    	DLog.d("onPageFinished. url:"+url);
    	// 更新ボタン設置
    	viewFlipRightWidgets.showViewById(R.id.loginWebButtons);
        buttonsLoginWeb.showViewById(R.id.refreshButton);	    
    	btnModeRight = BTNMODE_R_WEBREFRESH;
    	hgApi.cbWebEvent.setVisibilityProgessBar(View.GONE);
		if( !webErrorOccured )
		{
			showWebUI();			
            // The shutter and dialog are cleared only on an error-free finish; after an error the
            // shutter stays over the page.
            viewErrShutter.setVisibility(View.GONE);
            
			// 接続中ダイアログを閉じる
			dialogConnecting.dismiss();
		}
	}
	/** エラーが発生したWebUIをいろいろ処理する */
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		DLog.d("onReceivedError:errorCode:"+errorCode+" description:"+description+" url:"+failingUrl);
		// The shutter covers the failed page, and the flag keeps later page callbacks from showing
		// the panel; the connecting dialog closes before the error dialog opens.
		viewErrShutter.setVisibility(View.VISIBLE);
        webErrorOccured = true;
        dialogConnecting.dismiss();
        onErrorWeb(errorCode, description, failingUrl);
	}
	
	/** ユーザーがWebを止めた場合に呼び出される */
    public void stopConnectWeb(int res)
    {
    	// Cancel, back and error all call this. After the first call switchWVC is null, so a
    	// repeat call only hides the progress bar and stops loading.
    	hgApi.cbWebEvent.setVisibilityProgessBar(View.GONE);
        webViewWebUI.stopLoading();
    	
		if( null!=switchWVC )
		{			
			// プログレスを止める		
			webChromeClient.setAvailableEvent( false );
			
			// もう呼ばれないようにする
			switchWVC.setAvailableEvent( false );
			// The client is told the reason code before the reference is dropped.
			switchWVC.onStopLoading(res);
			switchWVC = null;
		}
    }
    
	/**
	 * Set only in the constructor, when the app has no web or JS event callback; otherwise it
	 * stays null.
	 */
	private DefaultCb defaultCb;
}
