/*
 * Stand-in for the HSP platform SDK's HSPCore (com.ixrorio.hsp). The HSP servers are not rebuilt:
 * the member table, the session and every other piece of mutable SDK state live in the one
 * HSPCore instance (the static field "instance"), so a fresh instance is a fresh SDK.
 *
 * A guest logs in at once with the UUID kept in the "HSPLS" preferences. Any other provider goes
 * through its login plug-in (ToastLoginService.mIdpLoginMap, filled by the plug-ins named in the
 * settings); the login is pending until the plug-in hands back a result through LoginUtil, or
 * until its login view closes (then HSPSilosService's last result, or a cancel).
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPSettings;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.toastgamenew.hsp.auth.login.IdpLoginServiceAbstract;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.ToastLoginService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPCore {
	/** Not logged in (no session). */
	static final int CODE_NOT_LOGGED_IN = 12290;
	/** No login plug-in for the provider, or the IdP refused the login. */
	private static final int CODE_LOGIN_FAILED = 16385;
	/** The login view closed without a result. */
	private static final int CODE_LOGIN_CANCELED = 16389;
	/** The IdP account is already mapped to another member. */
	private static final int CODE_ALREADY_MAPPED = 1310829;

	private static final String LOGIN_VIEW_PREFIX = "auth.login";

	public enum HSPLoginType {
		HSP_LOGIN_TYPE_GUEST,
		HSP_LOGIN_TYPE_FACEBOOK,
		HSP_LOGIN_TYPE_HANGAMEJP,
		HSP_LOGIN_TYPE_HANGAMEJP_EMAIL,
		HSP_LOGIN_TYPE_UNKNOWN
	}

	public interface HSPLoginCB {
		void onLogin(HSPResult result, boolean isPlayable);
	}

	public interface HSPResumeCB {
		void onLogin(HSPResult result, boolean isPlayable);
	}

	public interface HSPLogoutCB {
		void onLogout(HSPResult result);
	}

	public interface HSPSuspendCB {
		void onSuspend(HSPResult result);
	}

	public interface HSPReMappingAndMemberNoCB {
		void onIdpIDMap(HSPResult result, long oldMemNo);
	}

	public interface HSPBeforeLogoutListener {
		void onBeforeLogout();
	}

	public interface HSPBeforeResetAccountListener {
		void onBeforeResetAccount();
	}

	public interface HSPAfterLogoutListener {
		void onAfterLogout();
	}

	public interface HSPAfterResetAccountListener {
		void onAfterResetAccount();
	}

	/** A login or mapping waiting for its plug-in's result. */
	private static final class Pending {
		HSPLoginCB loginCB;
		HSPReMappingAndMemberNoCB mappingCB;
		boolean overwrite;
	}

	private static HSPCore instance;

	private final Activity activity;
	private final int gameNo;
	private final HSPServiceProperties serviceProperties;

	private HSPState state = HSPState.HSP_STATE_INIT;
	private HSPLoginType loginType = HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
	private long memberNo;
	private String ticket;
	private Date lastLoginDate;
	private Pending pending;

	/** The member table of the login server: IdP key ("provider:id") to member number. */
	private final Map<String, Long> members = new HashMap<String, Long>();
	private final Map<Long, String> nicknames = new HashMap<Long, String>();
	private long lastMemberNo = 100000000L;

	private final List<HSPBeforeLogoutListener> beforeLogoutListeners = new CopyOnWriteArrayList<HSPBeforeLogoutListener>();
	private final List<HSPBeforeResetAccountListener> beforeResetAccountListeners = new CopyOnWriteArrayList<HSPBeforeResetAccountListener>();
	private final List<HSPAfterLogoutListener> afterLogoutListeners = new CopyOnWriteArrayList<HSPAfterLogoutListener>();
	private final List<HSPAfterResetAccountListener> afterResetAccountListeners = new CopyOnWriteArrayList<HSPAfterResetAccountListener>();
	final List<HSPMyProfile.HSPChangeMyProfileListener> profileListeners = new CopyOnWriteArrayList<HSPMyProfile.HSPChangeMyProfileListener>();

	private HSPCore(Activity activity, int gameNo) {
		this.activity = activity;
		this.gameNo = gameNo;
		serviceProperties = new HSPServiceProperties(
				HSPServiceProperties.HSPLaunchingState.valueOf(HSPSettings.get("launchingState")));
	}

	public static HSPCore getInstance() {
		return instance;
	}

	public static boolean createInstance(Activity activity, int gameNo, String gameId, String version) {
		final HSPCore core = new HSPCore(activity, gameNo);
		instance = core;
		// A new launcher (empty view stack) comes with the new instance; a closed login view
		// ends a pending login.
		HSPUiLauncher.getInstance().addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {
			@Override
			public void onUserInteraction() {
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onRotate(int orientation) {
			}

			@Override
			public void onHide() {
			}

			@Override
			public void onClose() {
				core.onViewClosed();
			}
		});
		HSPLoginService.setWelcomeLogin(true);
		HSPLoginService.loadLoginServices(activity, HSPSettings.get("loginServices").split(","));
		return true;
	}

	public void login(Activity activity, HSPOAuthProvider provider, HSPLoginCB cb) {
		if (provider == HSPOAuthProvider.GUEST) {
			signIn(HSPLoginType.HSP_LOGIN_TYPE_GUEST, memberOf("guest:" + guestId()), "guest");
			cb.onLogin(HSPResult.getSuccessResult("HSPCORE"), true);
			return;
		}
		IdpLoginServiceAbstract plugin = ToastLoginService.mIdpLoginMap.get(provider.getName());
		if (plugin == null) {
			cb.onLogin(HSPResult.getResult("LOGINSERVICE", CODE_LOGIN_FAILED), false);
			return;
		}
		Pending p = new Pending();
		p.loginCB = cb;
		start(p, LoginUtil.LoginType.LOGIN, plugin, activity, provider);
	}

	public void requestMappingToAccount(HSPMappingType mappingType, boolean overwrite, HSPReMappingAndMemberNoCB cb) {
		if (ticket == null) {
			cb.onIdpIDMap(HSPResult.getResult("HSPCORE", CODE_NOT_LOGGED_IN), memberNo);
			return;
		}
		HSPOAuthProvider provider = HSPOAuthProvider.valueOf(mappingType.name());
		IdpLoginServiceAbstract plugin = ToastLoginService.mIdpLoginMap.get(provider.getName());
		if (plugin == null) {
			cb.onIdpIDMap(HSPResult.getResult("LOGINSERVICE", CODE_LOGIN_FAILED), memberNo);
			return;
		}
		Pending p = new Pending();
		p.mappingCB = cb;
		p.overwrite = overwrite;
		start(p, LoginUtil.LoginType.MAPPING, plugin, activity, provider);
	}

	private void start(Pending p, LoginUtil.LoginType type, IdpLoginServiceAbstract plugin, Activity activity, HSPOAuthProvider provider) {
		pending = p;
		HSPSilosService.setLoginResult(null);
		LoginUtil.mLoginTp = type;
		HSPResult result = plugin.login(activity, provider.getName());
		if (!result.isSuccess()) {
			completeLogin(result);
		}
	}

	public void logout(HSPLogoutCB cb) {
		for (HSPBeforeLogoutListener l : beforeLogoutListeners) {
			l.onBeforeLogout();
		}
		HSPOAuthProvider provider = providerOf(loginType);
		if (provider != null) {
			IdpLoginServiceAbstract plugin = ToastLoginService.mIdpLoginMap.get(provider.getName());
			if (plugin != null) {
				plugin.logout();
			}
		}
		memberNo = 0;
		ticket = null;
		loginType = HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
		state = HSPState.HSP_STATE_INIT;
		for (HSPAfterLogoutListener l : afterLogoutListeners) {
			l.onAfterLogout();
		}
		cb.onLogout(HSPResult.getSuccessResult("HSPCORE"));
	}

	public void suspend(HSPSuspendCB cb) {
		if (state == HSPState.HSP_STATE_ONLINE) {
			state = HSPState.HSP_STATE_OFFLINE;
		}
		cb.onSuspend(HSPResult.getSuccessResult("HSPCORE"));
	}

	public void resume(Activity activity, HSPResumeCB cb) {
		if (ticket == null) {
			cb.onLogin(HSPResult.getResult("HSPCORE", CODE_NOT_LOGGED_IN), false);
			return;
		}
		state = HSPState.HSP_STATE_ONLINE;
		cb.onLogin(HSPResult.getSuccessResult("HSPCORE"), true);
	}

	public HSPLoginType loginType() {
		return loginType;
	}

	public long getMemberNo() {
		return memberNo;
	}

	public String getTicket() {
		return ticket;
	}

	public HSPState getState() {
		return state;
	}

	public HSPServiceProperties getServiceProperties() {
		return serviceProperties;
	}

	public void addBeforeLogoutListener(HSPBeforeLogoutListener l) {
		beforeLogoutListeners.add(l);
	}

	public void removeBeforeLogoutListener(HSPBeforeLogoutListener l) {
		beforeLogoutListeners.remove(l);
	}

	public void addBeforeResetAccountListener(HSPBeforeResetAccountListener l) {
		beforeResetAccountListeners.add(l);
	}

	public void removeBeforeResetAccountListener(HSPBeforeResetAccountListener l) {
		beforeResetAccountListeners.remove(l);
	}

	public void addAfterLogoutListener(HSPAfterLogoutListener l) {
		afterLogoutListeners.add(l);
	}

	public void removeAfterLogoutListener(HSPAfterLogoutListener l) {
		afterLogoutListeners.remove(l);
	}

	public void addAfterResetAccountListener(HSPAfterResetAccountListener l) {
		afterResetAccountListeners.add(l);
	}

	public void removeAfterResetAccountListener(HSPAfterResetAccountListener l) {
		afterResetAccountListeners.remove(l);
	}

	/** Stand-in plumbing: the activity the SDK was created with (ResourceUtil reads it). */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Stand-in plumbing for the login layer (LoginUtil): the login server's answer to an IdP login
	 * the IdP accepted, for IdP key idpKey ("provider:id"). A login signs in the member of that key
	 * (a new member for an unknown key); a mapping maps the key to the current member, unless it
	 * belongs to another member and the pending mapping does not overwrite; the account then logs
	 * in through the plug-in ("toast") next time.
	 */
	public HSPResult idpSignIn(String providerName, String idpKey, boolean mapping) {
		HSPLoginType type = loginTypeOf(providerName);
		if (!mapping) {
			signIn(type, memberOf(idpKey), "toast");
			return HSPResult.getSuccessResult("LOGINSERVICE");
		}
		if (ticket == null) {
			return HSPResult.getResult("HSPCORE", CODE_NOT_LOGGED_IN);
		}
		Long owner = members.get(idpKey);
		boolean overwrite = pending != null && pending.overwrite;
		if (owner != null && owner != memberNo && !overwrite) {
			return HSPResult.getResult("LOGINSERVICE", CODE_ALREADY_MAPPED);
		}
		members.put(idpKey, memberNo);
		loginType = type;
		PreferenceUtil.savePreference("login.oauthprovider", "toast");
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}

	/**
	 * Stand-in plumbing for the login layer (LoginUtil): ends the pending login or mapping with
	 * result and closes the login view. Nothing happens to the callback when none is pending.
	 */
	public void completeLogin(HSPResult result) {
		Pending p = pending;
		pending = null;
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentUri();
		if (uri != null && uri.getName().startsWith(LOGIN_VIEW_PREFIX)) {
			HSPUiLauncher.getInstance().closeCurrentView();
		}
		if (p == null) {
			return;
		}
		if (p.loginCB != null) {
			p.loginCB.onLogin(result, result.isSuccess());
		} else {
			p.mappingCB.onIdpIDMap(result, memberNo);
		}
	}

	private void onViewClosed() {
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentUri();
		if (pending == null || (uri != null && uri.getName().startsWith(LOGIN_VIEW_PREFIX))) {
			return;
		}
		HSPResult result = HSPSilosService.getLoginResult();
		completeLogin(result != null ? result : HSPResult.getResult("LOGINSERVICE", CODE_LOGIN_CANCELED));
	}

	private void signIn(HSPLoginType type, long member, String oauthProvider) {
		loginType = type;
		memberNo = member;
		ticket = UUID.randomUUID().toString();
		lastLoginDate = new Date();
		state = HSPState.HSP_STATE_ONLINE;
		PreferenceUtil.savePreference("login.oauthprovider", oauthProvider);
	}

	/** The guest's id, kept in "HSPLS" under "<launchingGameNo>GuestLoginAuthData"; made when absent or blank. */
	private String guestId() {
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("HSPLS", Context.MODE_PRIVATE);
		String key = HSPSettings.get("launchingGameNo") + "GuestLoginAuthData";
		String id = prefs.getString(key, "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	private long memberOf(String idpKey) {
		Long member = members.get(idpKey);
		if (member == null) {
			member = ++lastMemberNo;
			members.put(idpKey, member);
		}
		return member;
	}

	private static HSPLoginType loginTypeOf(String providerName) {
		for (HSPOAuthProvider p : HSPOAuthProvider.values()) {
			if (p.getName().equals(providerName)) {
				return HSPLoginType.valueOf("HSP_LOGIN_TYPE_" + p.name());
			}
		}
		return HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
	}

	private static HSPOAuthProvider providerOf(HSPLoginType type) {
		for (HSPOAuthProvider p : HSPOAuthProvider.values()) {
			if (type.name().equals("HSP_LOGIN_TYPE_" + p.name())) {
				return p;
			}
		}
		return null;
	}

	// Member data read and written by HSPMyProfile.

	int getGameNo() {
		return gameNo;
	}

	Date getLastLoginDate() {
		return lastLoginDate;
	}

	String getNickname(long member) {
		String nickname = nicknames.get(member);
		return nickname != null ? nickname : "";
	}

	void setNickname(long member, String nickname) {
		nicknames.put(member, nickname);
	}
}
