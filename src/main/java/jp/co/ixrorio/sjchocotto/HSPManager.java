/*
 * Wraps the HSP SDK for one game activity through a single shared instance from getInstance, which
 * keeps that activity and sends SDK results back to it by casting it to chocottosp.
 * hspCoreInitialize must run first, because methods such as login, isLoggedIn and isMaintenance
 * call HSPCore.getInstance() with no null check. Login picks the last provider, logs in, and
 * retries as guest on failure. On success it saves the provider string in the "GHSP" preferences
 * and loads the profile, which pushes the nickname to the activity. Resume and pause hooks restore
 * or suspend the session, and web view and payment calls set public flags for callers to read.
 */
package jp.co.ixrorio.sjchocotto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

public class HSPManager{
	/**
	 * Set to true by purchaseWithProductId and set back to false when its purchase callback runs,
	 * whatever the result.
	 */
	public boolean isPaymentPage = false;
	public boolean isPaymentResume = false;
	private static final String TAG = "HSPManager";
	private static final String DEFAULT_NAME = "Player";
	// HSPに登録されたゲームID・ゲーム番号
	private static final String GAME_ID = "YOUR_GAME_ID";
	private static final int GAME_NO = 0;
	/**
	 * Static flag set to true whenever a web view or a purchase is launched; in this class only
	 * the purchase callback clears it.
	 */
	public static boolean openHspInGame = false;
	/**
	 * Written only through setNickName, so once set it is never null or empty and falls back to
	 * DEFAULT_NAME.
	 */
	private String m_NickName;

	private HSPUiLauncher.HSPUiEventListener hspUiEventListener;

	/**
	 * Holds the code of the last failed provider login from login or loginWith, and is reset to 0
	 * on a successful one; a guest fallback never changes it.
	 */
	public static int m_errorCode = 0;

	private Activity chocottospActivity;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private HSPManager(Activity act){
		chocottospActivity = act;
	}

	/**
	 * Turns a stored provider string back into the SDK enum, the reverse of
	 * providerStringFromLoginType. Null and unknown strings both give GUEST, so "hangamejp_email"
	 * gives HANGAMEJP_EMAIL but "xyz" gives GUEST.
	 */
	private HSPOAuthProvider oauthProviderFromProviderString(String providerString){
		if( providerString == null ){
			return HSPOAuthProvider.GUEST;
		}
		if( providerString.equals("guest") ){
			return HSPOAuthProvider.GUEST;
		}
		if( providerString.equals("facebook") ){
			return HSPOAuthProvider.FACEBOOK;
		}
		if( providerString.equals("hangamejp") ){
			return HSPOAuthProvider.HANGAMEJP;
		}
		if( providerString.equals("hangamejp_email") ){
			return HSPOAuthProvider.HANGAMEJP_EMAIL;
		}
		return HSPOAuthProvider.GUEST;
	}


	private static HSPManager mHspManager = null;
	/**
	 * Lazily creates the shared instance on the first call. Later calls return that same instance
	 * and ignore their act argument.
	 */
	public static HSPManager getInstance(Activity act)
	{
		if(mHspManager == null)
		{
			mHspManager = new HSPManager(act);
		}
		return mHspManager;
	}

	/**
	 * Creates the SDK core only when none exists. It returns true only if this call created it, so
	 * a second call returns false even though the core is ready. Any exception is logged and also
	 * yields false.
	 */
	public boolean hspCoreInitialize(){

		boolean ret = false;

		try {
			if( HSPCore.getInstance() == null ){
				if( HSPCore.createInstance( chocottospActivity, GAME_NO, GAME_ID , chocottosp.getVersionName() ) ){
					Log.d( TAG, "HSPCore.initialize Success!" );
					ret = true;
				} else {
					Log.e( TAG, "HSPCore.initialize Failed!");
				}
			}
		} catch (Exception e) {
			Log.e( "ChocottoLand", "onCreate Error", e );
		}

		return ret;
	}

	public boolean login(){

		// Reads the SDK's own saved provider. The value "toast" sends the lookup to this class's
		// copy in "GHSP". For example, "toast" with a saved "facebook" gives FACEBOOK, while
		// nothing saved gives null and so GUEST.
		String lastOAuthProviderString = PreferenceUtil.getPreferences().getString( "login.oauthprovider", null );
		Log.d( TAG, "最終ログインプロバイダー = " + lastOAuthProviderString );
		HSPOAuthProvider oauthProvider;
		if( "toast".equals( lastOAuthProviderString ) ){
			oauthProvider = oauthProviderFromProviderString( importOAuthProviderString() );
		} else {
			oauthProvider = oauthProviderFromProviderString( lastOAuthProviderString );
		}
		Log.d( TAG, "ログインプロバイダー = " + oauthProvider );

		// The method returns true at once, and the real outcome arrives later in this callback.
		HSPCore.getInstance().login( chocottospActivity, oauthProvider, new HSPCore.HSPLoginCB(){
			@Override
			public void onLogin(HSPResult result, boolean isPlayable) {

				((chocottosp)chocottospActivity).removeSplashView();

				if( result.isSuccess() == false ){
					m_errorCode = result.getCode();

					// Code 12289 is only logged. For code 16389, the stored guest UUID entries are
					// blanked before the guest retry below.
					switch(result.getCode()){
						case 12289:
							Log.d( TAG, "他のログインプロセスを実行中です。");
							break;
						case 16389:
							// ゲストのUUIDを削除
							clearGuestUUID();
							break;
					}

					// ログイン失敗後に、ゲストログインを試してみる
					HSPCore.getInstance().login( chocottospActivity, HSPOAuthProvider.GUEST, new HSPCore.HSPLoginCB(){
						@Override
						public void onLogin(HSPResult result, boolean isPlayable) {
							// Only a successful guest retry records the provider. A failed retry
							// changes nothing, and m_errorCode keeps the first failure's code.
							if( result.isSuccess() ){
								Log.d( TAG, "ゲストログインに成功しました。");
								exportOAuthProviderString( providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
							}
						}
					} );
				}
				if( result.isSuccess() ) {
					Log.d( TAG, "### SNO = " + HSPCore.getInstance().getMemberNo() );
					Log.d( TAG, "### ログインタイプ = " + HSPCore.getInstance().loginType() );
					// The string saved here is what a later login reads back through
					// importOAuthProviderString when the SDK preference holds "toast".
					exportOAuthProviderString( providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
					m_errorCode = 0;

					HSPState state = HSPCore.getInstance().getState();
					if (state == HSPState.HSP_STATE_INIT) {
						Log.d(TAG, "HSP State is initial");
					}
					if (state == HSPState.HSP_STATE_ONLINE) {
						Log.d(TAG, "HSP State is online");
					}
					// HSP_STATE_INIT matches both this test and the first one, so that state logs
					// both the initial and the offline lines.
					if (state == HSPState.HSP_STATE_OFFLINE || state == HSPState.HSP_STATE_INIT) {
						Log.d(TAG, "HSP State is offline");
					}
					if (state == HSPState.HSP_STATE_UNAVAILABLE) {
						Log.d(TAG, "HSP State is unavailable");
					}

					// Loads the profile, which updates m_NickName and forwards the nickname to the
					// activity.
					getMyProfile();
				}
			}
		} );

		return true;
	}

	/**
	 * Loads the profile and then reports the new nickname, both asynchronously. Only a successful
	 * report caches the nickname here. Both failures are only logged and show nothing to the user.
	 */
	public void setMyProfile(final String nickname){
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				if( result.isSuccess() ){
					Log.d( TAG, "ニックネーム = " + nickname );
					profile.reportNickname( nickname,
								new HSPMyProfile.HSPReportNicknameCB(){
									@Override
									public void onReport(HSPResult result){
										Log.d( TAG, "ニックネーム = " + nickname );
										if( result.isSuccess() ){
											setNickName(nickname);
											Log.d( TAG, "ニックネームの変更に成功しました。" );
										} else {
											Log.d( TAG, "ニックネームの変更に失敗しました。 リザルト = " + result );
										}
								}
							}
					);
				} else {
					Log.d( TAG, "プロフィールの読み込みに失敗しました。" );
				}
			}
		});
	}

	/**
	 * On success, the nickname passes through setNickName, and the cached value is sent to the
	 * activity. An empty nickname therefore reaches the activity as "Player".
	 */
	private void getMyProfile(){
		HSPMyProfile.HSPLoadMyProfileCB l_loadMyProfileCB = new HSPMyProfile.HSPLoadMyProfileCB() {

			@Override
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult res) {
				if (res.isSuccess()) {
					Log.d(TAG, "Ixrorio ID: " + myProfile.getIxrorioID());
					Log.d(TAG, "Use AddressBook: "+myProfile.useAddressBook());
					Log.d(TAG, "Phone Number: "+myProfile.getPhoneNo());
					Log.d(TAG, "Member Number: "+myProfile.getMemberNo());
					Log.d(TAG, "Nickname: "+myProfile.getNickname());
					setNickName(myProfile.getNickname());
					didChangedNickName(m_NickName);
					Log.d(TAG, "Is Valid: "+myProfile.isValid());
					Log.d(TAG, "OnlineExposed: "+myProfile.isOnlineExposed());
					Log.d(TAG, "RecentPlayed GameNo: "+myProfile.getRecentPlayedGameNo());
					Log.d(TAG, "Last Login Time: "+myProfile.getLastLoginDate());
				} else {
					Log.d(TAG, "Failed to load my information : " + res);
				}
			}
		};
		HSPMyProfile.loadMyProfile(l_loadMyProfileCB);
	}

	/**
	 * Same two steps as setMyProfile, but every outcome is shown through createMessageDialog2. A
	 * failure to load the profile shows the same failure message as a failed report. Only success
	 * updates the displayed name.
	 */
	public void changeMyProfile(final String nickname){
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				if( result.isSuccess() ){
					Log.d( TAG, "ニックネーム = " + nickname );
					profile.reportNickname( nickname,
							new HSPMyProfile.HSPReportNicknameCB(){
								@Override
								public void onReport(HSPResult result){
									Log.d( TAG, "ニックネーム = " + nickname );
									if( result.isSuccess() ){
										setNickName(nickname);
										Log.d( TAG, "ニックネームの変更に成功しました。" );
										((chocottosp) chocottospActivity).createMessageDialog2( "ニックネームの変更に成功しました。" );
										((chocottosp) chocottospActivity).updateDispName( nickname );
									} else {
										Log.d( TAG, "ニックネームの変更に失敗しました。 リザルト = " + result );
										((chocottosp) chocottospActivity).createMessageDialog2( "ニックネームの変更に失敗しました。" );
									}
								}
							}
					);
				} else {
					Log.d( TAG, "プロフィールの読み込みに失敗しました。" );
					((chocottosp) chocottospActivity).createMessageDialog2( "ニックネームの変更に失敗しました。" );
				}
			}
		});
	}

	/**
	 * Logged in means the SDK holds a non-empty ticket; a null or "" ticket counts as logged out.
	 */
	public boolean isLoggedIn(){
		String ticket = HSPCore.getInstance().getTicket();
		return !TextUtils.isEmpty(ticket);
	}

	/**
	 * Does nothing until the SDK core exists.
	 */
	public void onResumeEvent(){
		if( HSPCore.getInstance() != null ){
			Log.d( TAG, "onResumeEvent" );
			tryToResume();
		}
	}

	/**
	 * Suspends only while online. The suspend result is only logged.
	 */
	public void onPauseEvent(){
		if( HSPCore.getInstance() != null ){
			if( HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE ){
				HSPCore.HSPSuspendCB l_suspendCB = new HSPCore.HSPSuspendCB() {
					@Override
					public void onSuspend(HSPResult result) {
						Log.d(TAG, "onSuspend" + result.isSuccess() );
						Log.d(TAG, "onSuspend" + result.getCode() );
					}
				};
				HSPCore.getInstance().suspend(l_suspendCB);
			}
		}
	}

	/**
	 * True only during the game or platform inspection launching states.
	 */
	public boolean isMaintenance(){
		HSPServiceProperties prop = HSPCore.getInstance().getServiceProperties();
		return (prop.getLaunchingState() == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION
					|| prop.getLaunchingState() == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION );
	}

	/**
	 * Links the current account to the given mapping type, passing false to the SDK unchanged. On
	 * success, the new login type's provider string is saved, so the next login uses it. Code
	 * 1310829 shows a dedicated dialog, and every other failure is only logged.
	 */
	public void accountMappingWith(HSPMappingType mappingType){
		HSPCore.getInstance().requestMappingToAccount( mappingType, false,
			new HSPCore.HSPReMappingAndMemberNoCB() {
				@Override
				public void onIdpIDMap(HSPResult result, long oldMemNo) {
					if ( result.isSuccess() ) {
						Log.d( TAG, "マッピング成功 :" + result.toString() );
						exportOAuthProviderString( providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
						Log.d( TAG, "oauthプロバイダー = " + providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
						((chocottosp) chocottospActivity).createMessageDialog( "データの連動に成功しました。" );
					} else {

						// code 1310829: 入力したIDPIDと連動済みのsnoが存在している
						if( result.getCode() == 1310829 ){
							Log.d( TAG, "入力したIDPIDと連動済みのsnoが存在している" );
							((chocottosp) chocottospActivity).createMessageDialog( "すでに連動されているIDです。\n別のIDでお試しください。" );
						}

						Log.d( TAG, "マッピング失敗 :" + result.toString() );
					}
				}
			}
		);
	}

	public void accountMappingWithIxrorioJP()
	{
		accountMappingWith( HSPMappingType.HANGAMEJP );
	}

	public void accountMappingWithIxrorioJPEmail()
	{
		accountMappingWith( HSPMappingType.HANGAMEJP_EMAIL );
	}

	public void accountMappingWithFacebook()
	{
		accountMappingWith( HSPMappingType.FACEBOOK);
	}

	/**
	 * When already logged in, it logs out and calls itself again from the logout callback. The
	 * second pass finds no ticket and logs in. If the logout fails, nothing more happens.
	 */
	public void loginWith(final HSPOAuthProvider provider){

		if( isLoggedIn() ){
			HSPCore.HSPLogoutCB l_logoutCB = new HSPCore.HSPLogoutCB(){
				@Override
				public void onLogout(HSPResult res) {
					if ( res.isSuccess() ) {
						Log.d( TAG, "### ログアウトしました" );
						loginWith( provider );
					}
				}
			};
			HSPCore.getInstance().logout( l_logoutCB );
		} else {

			// Blanks the saved "sno" value, so existsOldSno returns false afterwards.
			clearOldSno();

			Log.d( TAG, "### " + provider + "でログインします。" );

			HSPCore.getInstance().login( chocottospActivity, provider, new HSPCore.HSPLoginCB(){
				@Override
				public void onLogin(HSPResult result, boolean isPlayable) {
					if( result.isSuccess() == false ){
						Log.d( TAG, "IDPログインに失敗しました。");
						Log.d( TAG, "エラーコード" + result.getCode() );
						m_errorCode = result.getCode();

						// Like login, a failed provider login falls back to guest. Unlike login,
						// it does not blank the guest UUID entries first.
						HSPCore.getInstance().login( chocottospActivity, HSPOAuthProvider.GUEST, new HSPCore.HSPLoginCB(){
							@Override
							public void onLogin(HSPResult result, boolean isPlayable) {
								if( result.isSuccess() ){
									Log.d( TAG, "ゲストログインに成功しました。");
									exportOAuthProviderString( providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
								}
							}
						} );

					} else {
						Log.d( TAG, "### ログインに成功しました。" );
						Log.d( TAG, "### ログインタイプ = " + HSPCore.getInstance().loginType() );
						exportOAuthProviderString( providerStringFromLoginType( HSPCore.getInstance().loginType() ) );
						getMyProfile();
						m_errorCode = 0;
						((chocottosp) chocottospActivity).createMessageDialog( "データの呼び出しに\n成功しました。" );
					}
				}
			} );
		}
	}
	public void loginWithIxrorioJP()
	{
		loginWith( HSPOAuthProvider.HANGAMEJP);
	}

	public void loginWithIxrorioJPEmail()
	{
		loginWith( HSPOAuthProvider.HANGAMEJP_EMAIL);
	}

	public void loginWithFacebook()
	{
		loginWith( HSPOAuthProvider.FACEBOOK);
	}
	public void loginWithGuest()
	{
		loginWith( HSPOAuthProvider.GUEST);
	}

	/**
	 * Reads from the "HSPLS" preferences. A missing key and a stored empty value both return "".
	 */
	public String getUUID(String uuidName){
		String uuid = "";
			Context context = ResourceUtil.getContext();
			SharedPreferences pref = context.getSharedPreferences("HSPLS", Activity.MODE_PRIVATE);
			if( pref.contains( uuidName ) ){
				uuid = pref.getString( uuidName, "" );
			}
		return uuid;
	}

	public boolean isGuestLogin()
	{
		HSPCore.HSPLoginType type = HSPCore.getInstance().loginType();
		return type == HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GUEST;
	}

	/**
	 * Treats any login type other than guest or unknown as mapped; isIDPLogin applies the same
	 * test.
	 */
	public boolean isAccountMapped() {
		HSPCore.HSPLoginType type = HSPCore.getInstance().loginType();
		return type != HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GUEST &&
		type != HSPCore.HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
	}

	/**
	 * Null or "" becomes DEFAULT_NAME; any other value is stored as given.
	 */
	private void setNickName(String nick){
		if ( null == nick || "".equals(nick) ) {
			m_NickName = DEFAULT_NAME;
		}else {
			m_NickName = nick;
		}
	}

	/**
	 * Returns false and launches nothing when no ticket is held. It differs from openWebSite only
	 * in hiding the top bar.
	 */
	public boolean openBbs( final String bbsUrl ){

		if ( isLoggedIn() == false ) {
			return false;
		}
		Log.d( TAG, bbsUrl );

		HSPUiUri uriSite = HSPUiFactory.getUiUri("webview");
		uriSite.setParameter("weburl", bbsUrl);
		uriSite.setParameter("_gnbShow", "true");
		uriSite.setParameter("_topbarShow", "false");
		// Set before the launch; nothing here clears it when the view closes.
		openHspInGame = true;
		HSPUiLauncher.getInstance().launch(uriSite);

		return true;
	}
	public boolean openWebSite( final String strTitle, final String strUrl ){

		if ( isLoggedIn() == false ) {
			return false;
		}
		Log.d( TAG, strUrl );

		HSPUiUri uriSite = HSPUiFactory.getUiUri("webview");
		uriSite.setParameter("weburl", strUrl);
		uriSite.setParameter("_gnbShow", "true");
		uriSite.setParameter("_topbarShow", "true");
		openHspInGame = true;
		HSPUiLauncher.getInstance().launch(uriSite);

		return true;
	}

	/**
	 * Only logs debug information and returns true; no view is opened here.
	 */
	public boolean openMenu() {
		Log.d( TAG, "### メニューボタンを押しました。" );
		printDebugInfo();
		return true;
	}

	private void closeMenu() {
		HSPUiLauncher.getInstance().closeAllView();
	}


	private HSPCore.HSPBeforeLogoutListener mBeforeLogoutListener;
	private HSPCore.HSPBeforeResetAccountListener mBeforeResetAccountListener;
	private HSPCore.HSPAfterLogoutListener mAfterLogoutListener;
	private HSPCore.HSPAfterResetAccountListener mAfterResetAccountListener;
	private HSPMyProfile.HSPChangeMyProfileListener mChangeMyProfileListener;
	/**
	 * The listeners are kept in fields so that unregisterListeners can remove the same instances.
	 * Pair each call with one unregisterListeners.
	 */
	public void registerHSPEventObserver(){
		// The before and after logout and reset listeners have empty bodies. Of all the listeners
		// registered here, only the profile nickname callback does more than log.
		mBeforeLogoutListener = new HSPCore.HSPBeforeLogoutListener() {
			@Override
			public void onBeforeLogout() {

			}
		};
		HSPCore.getInstance().addBeforeLogoutListener(mBeforeLogoutListener);

		mBeforeResetAccountListener = new HSPCore.HSPBeforeResetAccountListener() {
			@Override
			public void onBeforeResetAccount() {

			}
		};
		HSPCore.getInstance().addBeforeResetAccountListener(mBeforeResetAccountListener);

		mAfterLogoutListener = new HSPCore.HSPAfterLogoutListener() {
			@Override
			public void onAfterLogout() {
			}
		};
		HSPCore.getInstance().addAfterLogoutListener(mAfterLogoutListener);

		mAfterResetAccountListener = new HSPCore.HSPAfterResetAccountListener() {
			@Override
			public void onAfterResetAccount() {
			}
		};
		HSPCore.getInstance().addAfterResetAccountListener(mAfterResetAccountListener);

		mChangeMyProfileListener = new HSPMyProfile.HSPChangeMyProfileListener() {
			@Override
			public void onMyProfileUseAddressBookChange(boolean useAddressBook) {
				Log.d(TAG, "onMyProfileUseAddressBookChange");
			}

			@Override
			public void onMyProfileTodayWordsChange(String todayWords) {
				Log.d(TAG, "onMyProfileTodayWordsChange");
			}

			@Override
			public void onMyProfilePhoneNoChange(String phoneNo) {
				Log.d(TAG, "onMyProfilePhoneNoChange");
			}

			@Override
			public void onMyProfileNicknameChange(String nickname) {
				Log.d(TAG, "onMyProfileNicknameChange");
				// Forwards the raw nickname. Unlike getMyProfile, it applies no "Player" default
				// and does not update m_NickName.
				didChangedNickName(nickname);
			}

			@Override
			public void onMyProfileImageChange(Bitmap profileImage) {
				Log.d(TAG, "onMyProfileImageChange");
			}

			@Override
			public void onMyProfileIdpIDChange() {
				Log.d(TAG, "onMyProfileIdpIDChange");
			}

			@Override
			public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender) {
				Log.d(TAG, "onMyProfileGenderChange");
			}

			@Override
			public void onMyProfileGameUserDataChange(String gameUserData) {
				Log.d(TAG, "onMyProfileGameUserDataChange");
			}

			@Override
			public void onMyProfileExposeOnlineChange(boolean exposeOnline) {
				Log.d(TAG, "onMyProfileExposeOnlineChange");
			}

			@Override
			public void onMyProfileExposeIdpIDChange() {
				Log.d(TAG, "onMyProfileExposeIdpIDChange");
			}

			@Override
			public void onMyProfileExposeGenderChange(boolean exposeGender) {
				Log.d(TAG, "onMyProfileExposeGenderChange");
			}

			@Override
			public void onMyProfileExposeAgeChange(boolean exposeAge) {
				Log.d(TAG, "onMyProfileExposeAgeChange");
			}

			@Override
			public void onMyProfileBirthDateChange(int birthDate) {
				Log.d(TAG, "onMyProfileBirthDateChange");
			}

			@Override
			public void onMyProfileAllPropertiesChange() {
				Log.d(TAG, "onMyProfileAllPropertiesChange");
			}

		};
		HSPMyProfile.addMyProfileChangeListener(mChangeMyProfileListener);


		hspUiEventListener = new HSPUiLauncher.HSPUiEventListener(){

			@Override
			public void onUserInteraction() {
				Log.d(TAG, "====onUserInteraction======");
			}

			@Override
			public void onShow() {
				Log.d(TAG, "====onShow======");
			}

			@Override
			public void onRotate(int arg0) {
				Log.d(TAG, "====onRotate======");
			}

			@Override
			public void onHide() {
				Log.d(TAG, "====onHide======");
			}

			@Override
			public void onClose() {
				Log.d(TAG, "====onClose======");
			}

		};
		HSPUiLauncher.getInstance().addUiEventListener(hspUiEventListener);
	}


	/**
	 * Removes the listener instances stored by registerHSPEventObserver, using the same fields.
	 */
	public void unregisterListeners(){
		HSPCore.getInstance().removeBeforeLogoutListener(mBeforeLogoutListener);
		HSPCore.getInstance().removeBeforeResetAccountListener(mBeforeResetAccountListener);
		HSPCore.getInstance().removeAfterLogoutListener(mAfterLogoutListener);
		HSPCore.getInstance().removeAfterResetAccountListener(mAfterResetAccountListener);

		HSPMyProfile.removeMyProfileChangeListener(mChangeMyProfileListener);

		HSPUiLauncher.getInstance().removeUiEventListener(hspUiEventListener);
	}

	/**
	 * Passes the name straight to the activity without caching it here.
	 */
	public void didChangedNickName(String nickName){

		((chocottosp) chocottospActivity).setNickName( nickName );

	}

	/**
	 * Member number as a decimal string, so 12345L becomes "12345".
	 */
	public String getSno(){
		return Long.toString( HSPCore.getInstance().getMemberNo() );
	}

	public String getTicket(){
		return HSPCore.getInstance().getTicket();
	}

	/**
	 * Sets all three flags before starting the purchase.
	 */
	public void purchaseWithProductId(String product_id)
	{
		Log.d(TAG, "======purchaseWithProductId=======");

		openHspInGame = true;
		isPaymentResume = true;
		isPaymentPage = true;

		HSPPayment.PurchaseCB pruchaseCB = new HSPPayment.PurchaseCB() {

			@Override
			public void onPurchase(HSPResult result, Object extra) {

				// The flags are cleared first, even when result is null. A null result then
				// triggers neither purchaseSuccess nor purchaseFailure.
				isPaymentPage = false;
				isPaymentResume = false;
				openHspInGame = false;
				if(result != null){
					if(result.getCode() == 0){//支払い成功
						purchaseSuccess();
					}else{//支払失敗
						purchaseFailure(result.getCode());
					}
				}
			}

		};
		HSPPayment.purchase(chocottospActivity, product_id, pruchaseCB);
	}

	private void purchaseSuccess(){

		((chocottosp)chocottospActivity).hspPurchaseSuccess();

	}

	/**
	 * Maps four known codes to fixed messages. Any other code gets a generic server error with the
	 * code appended, so 999 gives "サーバーエラーです。(error:999)". The message is then passed to the
	 * activity.
	 */
	public void purchaseFailure(int errCode){
		String errorContent = "";
		switch(errCode){
			case 524289:
				errorContent = "パラメータが不正です。";
			break;
			case 524292:
				errorContent = "未ログインです。";
			break;
			case 524305:
				errorContent = "ネットワーク未接続です。";
			break;
			case 524310:
				errorContent = "メンテナンス中です。";
			break;

			default:
				errorContent = "サーバーエラーです。(" + "error:" +errCode + ")";
			break;
		}
		Log.d(TAG,errorContent);
		((chocottosp)chocottospActivity).hspPurchaseFailure(errorContent);

	}


	public boolean closePaymentService(){
		return HSPPayment.closePaymentService();
	}

	/**
	 * False while no ticket is held; otherwise it reports whether the SDK UI is showing.
	 */
	public static boolean isDisplayMenu(){
		String ticket = HSPCore.getInstance().getTicket();
		if (TextUtils.isEmpty(ticket)) {
			return false;
		}else {
			return HSPUiLauncher.getInstance().isShow();
		}	}

	public boolean isWelcomeLogin(){
		return HSPLoginService.isWelcomeLogin();
	}

	public static int GetHSPErrorCode()
	{
		return m_errorCode;
	}

	// Oauthプロバイダーの保存
	private String importOAuthProviderString(){
		// Defaults to "guest" when nothing is saved, which oauthProviderFromProviderString maps to
		// GUEST.
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		return pref.getString("oauth_provider", "guest" );
	}

	private void exportOAuthProviderString(String oauth_provider){
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("oauth_provider", oauth_provider );
		// apply writes to disk in the background, but later reads in this process already see the
		// new value.
		editor.apply();
	}

	/**
	 * A missing key and a stored "" both mean no old sno.
	 */
	public boolean existsOldSno() {
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		String sno = pref.getString("sno", "");
		return !sno.equals("");
	}

	public void clearOldSno() {
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("sno", "" );
		editor.apply();
	}

	public String importOldSno() {
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		return pref.getString("sno", "");
	}

	/**
	 * Uses the same "sno" key that importOldSno, existsOldSno and clearOldSno read and blank.
	 */
	public void exportOldSno( String oldSno ) {
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("GHSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("sno", oldSno );
		editor.apply();
	}

	// ゲストのUUID
	private static final String REAL_JPHSP_UUID_KEY = "462050807GuestLoginAuthData";
	private static final String ALPHA_JPHSP_UUID_KEY = "154733824GuestLoginAuthData";

	/**
	 * Writes "" instead of removing the keys, so getUUID still finds them and returns "".
	 */
	public void clearGuestUUID(){
		Context self = ResourceUtil.getContext();
		SharedPreferences pref = self.getSharedPreferences("HSPLS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString( ALPHA_JPHSP_UUID_KEY, "");
		editor.putString( REAL_JPHSP_UUID_KEY, "");
		editor.apply();
	}

	public boolean isIDPLogin(){
		return (HSPCore.getInstance().loginType() != HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GUEST &&
				HSPCore.getInstance().loginType() != HSPCore.HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN );
	}

	public void closeNoticeView() {
		HSPUiLauncher.getInstance().closeCurrentView();
	}

	/**
	 * Same check as isDisplayMenu, but without the ticket test.
	 */
	public boolean isShowNoticeView() {
		return HSPUiLauncher.getInstance().isShow();
	}

	/**
	 * If restoring the session fails, a full login() runs, which reads the saved provider again.
	 */
	private void tryToResume(){
		HSPCore.getInstance().resume( chocottospActivity, new HSPCore.HSPResumeCB(){
			@Override
			public void onLogin(HSPResult result, boolean isPlayable) {
				if( result.isSuccess() ){
					Log.d( TAG, "セッションの回復に成功しました。");
				} else {
					login();
				}
			}
		} );
	}

	/**
	 * Inverse of oauthProviderFromProviderString. HSP_LOGIN_TYPE_UNKNOWN and any other unlisted
	 * type give "guest".
	 */
	private String providerStringFromLoginType( HSPCore.HSPLoginType loginType ){
		String providerString;
		switch( loginType ){
			case HSP_LOGIN_TYPE_GUEST: 				providerString = "guest"; break;
			case HSP_LOGIN_TYPE_FACEBOOK: 			providerString = "facebook"; break;
			case HSP_LOGIN_TYPE_HANGAMEJP: 			providerString = "hangamejp"; break;
			case HSP_LOGIN_TYPE_HANGAMEJP_EMAIL: 	providerString = "hangamejp_email"; break;
			default: 								providerString = "guest"; break;
		}
		return providerString;
	}
	/**
	 * Logs the member number, login type and the SDK's saved provider; openMenu is its only caller
	 * here.
	 */
	private void printDebugInfo() {
		Log.d( TAG, "### あなたのmemberNo = " + HSPCore.getInstance().getMemberNo() );
		Log.d( TAG, "### ログインタイプ = " + HSPCore.getInstance().loginType() );
		Log.d( TAG, "### 最終ログインプロバイダー = " + PreferenceUtil.getPreferences().getString( "login.oauthprovider", null ) );
	}

}
