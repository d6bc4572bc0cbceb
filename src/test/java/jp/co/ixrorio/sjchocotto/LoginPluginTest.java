/*
 * Runs the Facebook and e-mail OAuth login plug-ins end to end inside Robolectric. The tests check
 * the screen HSPUiLauncher opens, the request sent to the Facebook screen or loaded in the login
 * WebView, the token-login URL built from the provider settings, and what the game receives after
 * success, cancel or failure. URLs, client ids and secrets come from LncInfoManager, so the
 * expected values follow its settings. The e-mail tests start a local OAuthServer on the port of
 * the configured OAuth URL and hand the redirect to the WebView client themselves.
 */
package jp.co.ixrorio.sjchocotto;

import static jp.co.ixrorio.sjchocotto.HspLoginTest.facebook;
import static jp.co.ixrorio.sjchocotto.HspLoginTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.view.ToastLoginWebView;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.OAuthServer;

/** The Facebook and Hangame JP e-mail login plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
	/**
	 * JUnit makes a new rule for each test.
	 */
	@Rule public GameRun run = new GameRun();

	private static String url(String key) {
		// Looks a key up in the login URL map of the settings; a missing key gives null.
		return LncInfoManager.getLoginUrlMap().get(key);
	}

	/** The e-mail OAuth server, on the port of the settings' URL, knowing the game's app id. */
	static OAuthServer oauthServer() throws IOException {
		LncIdpInfo info = LncInfoManager.getIdpInfo("hangamejp_email");
		// The server receives the e-mail provider's id and secret and listens on the port parsed
		// from ixrorioEmailOAuthUrl_JP; URI.getPort returns -1 when that URL has no explicit port.
		return new OAuthServer(info.getId(), info.getSecret()).start(URI.create(url("ixrorioEmailOAuthUrl_JP")).getPort());
	}

	private static WebView web() {
		// The current HSPUiLauncher view must be a ToastLoginWebView, so a login screen has to be
		// open or the cast throws.
		return ((ToastLoginWebView) HSPUiLauncher.getInstance().getCurrentView()).getWebView();
	}

	/** The login page sends the browser to the redirect URL with a code. */
	static void redirect(String code) {
		WebView web = web();
		// The client must take over the redirect URL (true); after that the tests wait for the
		// login to finish or for an error dialog.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url("ixrorioOAuthRedirectUrl_JP") + "?code=" + code));
	}

	private static AlertDialog errorDialog(String code) throws InterruptedException {
		String message = "エラーが発生しました。(error:" + code + ")";
		// waitFor polls until the latest alert carries exactly this message, such as
		// エラーが発生しました。(error:4097) for code 4097, because the dialog appears only after the server
		// answers.
		GameRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertTokenLogin(String snsCd, String clientId, String snsClientId, String secret, String token) {
		Uri url = Uri.parse(LoginUtil.getLastTokenLoginUrl());
		// The last token-login URL without its query must equal toastLoginUrl plus tokenLogin.nhn;
		// each parameter is then checked by name, with agreeYn fixed at N and returnType at JSON.
		assertEquals(url("toastLoginUrl") + "tokenLogin.nhn", url.buildUpon().clearQuery().build().toString());
		assertEquals(snsCd, url.getQueryParameter("snsCd"));
		assertEquals(clientId, url.getQueryParameter("clientId"));
		assertEquals(snsClientId, url.getQueryParameter("snsClientId"));
		assertEquals(secret, url.getQueryParameter("snsClientSecret"));
		assertEquals(token, url.getQueryParameter("snsToken"));
		assertEquals("N", url.getQueryParameter("agreeYn"));
		assertEquals("JSON", url.getQueryParameter("returnType"));
	}

	@Test
	public void facebookMappingSendsItsTokenToTheLoginServerAndLogoutEndsTheSession() {
		run.startLoggedIn();
		assertFalse("no welcome page", chocottosp.isLoginWelcomeAgree());
		chocottosp.accountMappingWithFacebook();
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentUri();
		assertEquals("auth.login.facebook", uri.getName());
		assertEquals("false", uri.getParameter("_topbarShow"));
		Activity host = run.hspScreen();
		// The requested permissions are read with peek, so facebook() can still take the same
		// request afterwards.
		assertEquals("from the reserved JSON", Arrays.asList("public_profile", "email"),
				shadowOf(host).peekNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));

		facebook(host, Activity.RESULT_OK, token("tok"));
		// The Facebook token reaches the token login together with the facebook client ids and
		// secret from the settings.
		assertTokenLogin("facebook", "hsp-client-facebook", "fb-app-id-local", "fb-secret-local", "tok");
		assertEquals("64/-1/データの連動に成功しました。", GameRun.lastEvent());
		assertTrue(chocottosp.isHSPAccountMapped());
		assertEquals("100000001", chocottosp.getSno());
		assertFalse(chocottosp.isShowNoticeView());

		chocottosp.loginWithIxrorioJP();
		// Switching to loginWithIxrorioJP ends the Facebook session, so no current AccessToken is
		// left.
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void aFacebookCancelOrErrorEndsTheLoginWithItsCode() {
		run.startLoggedIn();
		chocottosp.loginWithFacebook();
		facebook(run.hspScreen(), Activity.RESULT_CANCELED, null);
		// A cancel records 16389, and an OK result carrying error_message records 16385; both fall
		// back to the guest and leave no notice view.
		assertEquals(16389, HSPManager.GetHSPErrorCode());
		assertTrue(chocottosp.isGuestLogin());
		assertFalse(chocottosp.isShowNoticeView());

		chocottosp.loginWithFacebook();
		facebook(run.hspScreen(), Activity.RESULT_OK, new Intent().putExtra("error_message", "denied"));
		assertEquals(16385, HSPManager.GetHSPErrorCode());
		assertTrue(chocottosp.isGuestLogin());
		assertFalse(chocottosp.isShowNoticeView());
	}

	@Test
	public void emailLoginTradesTheCodeForATokenAndLogoutClearsTheCookies() throws Exception {
		OAuthServer server = oauthServer();
		try {
			run.startLoggedIn();
			String oauth = url("ixrorioEmailOAuthUrl_JP");
			CookieManager cookies = CookieManager.getInstance();
			// The cookie is set before the login so the test can see it cleared afterwards.
			cookies.setCookie(oauth, "sid=1");
			chocottosp.loginWithIxrorioJPEmail();
			assertEquals("true", HSPUiLauncher.getInstance().getCurrentUri().getParameter("_topbarShow"));
			run.hspScreen();
			// The WebView loads the authorize page with response_type code, scope r_profile and
			// the e-mail client id.
			assertEquals(oauth + "/authorize.nhn?response_type=code&scope=r_profile&client_id=hanjp-email-app-local",
					shadowOf(web()).getLastLoadedUrl());

			redirect("abc");
			// The server answers code abc with token-abc, which the token login then carries.
			GameRun.waitFor(chocottosp::isIDPLogin);
			assertTokenLogin("hangamejp_email", "hsp-client-hangamejp-email", "hanjp-email-app-local",
					"hanjp-email-secret-local", "token-abc");
			assertEquals("64/-1/データの呼び出しに\n成功しました。", GameRun.lastEvent());
			// After the login the cookie remains only as an empty sid=, and a later
			// loginWithIxrorioJP clears a new value the same way.
			assertEquals("cleared after the login", "sid=", cookies.getCookie(oauth));

			cookies.setCookie(oauth, "sid=2");
			chocottosp.loginWithIxrorioJP();
			assertEquals("sid=", cookies.getCookie(oauth));
		} finally {
			server.stop();
		}
	}

	/** An e-mail login with this code shows the error; OK falls back to the guest. */
	private void emailLoginFailsWith(String code, String error) throws InterruptedException {
		// Starts an e-mail login, redirects with the code, waits for the error dialog and presses
		// OK, then expects a guest login with no notice view.
		chocottosp.loginWithIxrorioJPEmail();
		run.hspScreen();
		redirect(code);
		errorDialog(error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		assertFalse(chocottosp.isShowNoticeView());
		assertTrue(chocottosp.isGuestLogin());
	}

	@Test
	public void aNetworkErrorOrABadAnswerShowsItsCodeAndOkFallsBackToTheGuest() throws Exception {
		run.startLoggedIn();
		// No OAuth server is running yet, so the exchange cannot connect and shows 4097.
		emailLoginFailsWith("abc", "4097");

		// answerWith makes the server reply with the body <html>, which gives 4103.
		OAuthServer server = oauthServer().answerWith("<html>");
		try {
			emailLoginFailsWith("abc", "4103");
			// The server refuses an empty code with 400.
			emailLoginFailsWith("", "4097");
		} finally {
			// Stopped in finally so that a failed assertion still frees the port.
			server.stop();
		}
	}
}
