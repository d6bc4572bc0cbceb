/*
 * Drives the web login, the auto login and the bar of the chocottosp activity under Robolectric,
 * and checks the views shown, the preferences written and the event strings the game receives
 * through GameRun. Each test starts the game from the GameRun rule, sometimes after seeding the
 * HCSDKLogin preferences with a member and key. It then calls the static chocottosp entry points
 * and idles the main looper so posted work runs before the assertions. openLogin hands tests the
 * login WebView's client, so they can feed it page starts, redirect URLs and errors by hand. The
 * rule's local server answers the auto-login requests, and stopping it makes a request fail.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import jp.co.ixrorio.hcsdk.api.IxrorioAPI;
import jp.co.ixrorio.hcsdk.api.ui.HgWebView;
import jp.co.ixrorio.hcsdk.util.ViewFlipperControl;

/** The Hangame web login, the auto login and the Hangame bar. */
@RunWith(RobolectricTestRunner.class)
public class HangameLoginTest {
	/**
	 * JUnit makes a new test instance, and so a new rule, for each test; the rule holds the local
	 * server whose port builds top().
	 */
	@Rule public GameRun run = new GameRun();

	/**
	 * Set by startAs or by a test's own run.start(); visibility reads views through it, so a test
	 * must start the game before calling it.
	 */
	private chocottosp game;
	/**
	 * Filled only by openLogin, so a test reads it only after opening the login.
	 */
	private HgWebView web;

	/**
	 * The same preferences file the login code reads and writes, with mode 0 being MODE_PRIVATE;
	 * tests seed it before start and read the stored key and account from it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HCSDKLogin", 0);
	}

	/**
	 * commit writes synchronously, so the member and key are stored before run.start and the game
	 * sees them from its first read.
	 */
	private chocottosp startAs(String mid, String key) {
		prefs().edit().putString("userId", mid).putString("loginKey", key).commit();
		return game = run.start();
	}

	private String top() {
		return "https://127.0.0.1:" + run.server.port() + "/login";
	}

	private int visibility(int id) {
		return game.findViewById(id).getVisibility();
	}

	/** HGLogin(true), then the login page starts loading. */
	private WebViewClient openLogin() {
		// The idle lets the posted view changes run before the WebView is looked up.
		chocottosp.HGLogin(true);
		GameRun.idle();
		web = game.findViewById(R.id.loginWebView);
		WebViewClient page = shadowOf(web).getWebViewClient();
		// onPageStarted is called by hand because Robolectric's WebView fires no page callbacks;
		// the same client then receives the redirects and errors below.
		page.onPageStarted(web, top(), null);
		return page;
	}

	private static void click(int id) {
		// The click goes through the static MainRef rather than game, and the idle lets the
		// click's posted work finish.
		chocottosp.MainRef.findViewById(id).performClick();
		GameRun.idle();
	}

	@Test
	public void webLoginOpensTheTouchServersLoginPageAndStoresTheMemberItRedirectsTo() {
		game = run.start();
		WebViewClient page = openLogin();
		assertEquals(View.VISIBLE, visibility(R.id.ixrorioUI));
		assertEquals(View.VISIBLE, visibility(R.id.ixrorioWebTop));
		assertEquals(top(), shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// A result URL with both mid and p is taken over by the client (true), and after the idle
		// it stores m1 and the key secret, closes the web area and blanks the WebView.
		assertTrue(page.shouldOverrideUrlLoading(web, top() + "?mid=m1&p=secret"));
		GameRun.idle();
		assertEquals("1/1/", GameRun.lastEvent());
		assertEquals("m1", chocottosp.getMemberId());
		assertEquals("secret", prefs().getString("loginKey", null));
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// ixrorioUI is checked only after 1000 ms of looper time, since it is not yet gone right
		// after the login.
		GameRun.idleFor(1000);
		assertEquals(View.GONE, visibility(R.id.ixrorioUI));
	}

	@Test
	public void onlyAUrlWithMidAndPFromTheOpenPageLogsIn() {
		game = run.start();
		WebViewClient page = openLogin();
		// Without p, the client leaves the URL to the WebView (false) and sends no event.
		assertFalse(page.shouldOverrideUrlLoading(web, top() + "?mid=m1&x=1"));
		assertTrue(GameRun.events().isEmpty());
		// A page that starts on the result URL logs in too.
		page.onPageStarted(web, top() + "?mid=m2&p=k2", null);
		GameRun.idle();
		assertEquals("1/1/", GameRun.lastEvent());
		assertEquals("m2", chocottosp.getMemberId());
		// The closed page's client is switched off.
		assertFalse(page.shouldOverrideUrlLoading(web, top() + "?mid=m3&p=k3"));
		// Still only one event, because m3 was ignored and m2 stays the member.
		assertEquals(1, GameRun.events().size());
		assertEquals("m2", chocottosp.getMemberId());
	}

	@Test
	public void cancelBackButtonAndBackKeyCloseTheLoginWith52() {
		game = run.start();
		openLogin();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the connecting dialog cancels the login; all three ways of
		// closing below send 1/52/ and hide the web area.
		GameRun.idle();
		assertEquals("1/52/", GameRun.lastEvent());
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));

		openLogin();
		click(R.id.left_button);
		assertEquals("1/52/", GameRun.lastEvent());
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));

		openLogin();
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameRun.idle();
		// There are three events, one for each close, and none of them stored a member.
		assertEquals(3, GameRun.events().size());
		assertEquals("1/52/", GameRun.lastEvent());
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));
		assertNull(chocottosp.getMemberId());
	}

	@Test
	public void aForcedLoginOpensTheLoginPageBeforeTheBarWasEverShown() {
		game = run.start();
		// This is a new IxrorioAPI and not game.hgApi, so its bar has never been shown, yet a
		// forced login still shows it and loads top().
		IxrorioAPI api = new IxrorioAPI(game, "id", GameRun.GAME_KEY);
		api.login(game, true, true);
		GameRun.idle();
		assertTrue(api.isShowIxrorioBar());
		assertEquals(top(), shadowOf((HgWebView) game.findViewById(R.id.loginWebView)).getLastLoadedUrl());
	}

	@Test
	public void aPageErrorShowsTheCannotConnectDialogAndSends51() {
		game = run.start();
		// ERROR_HOST_LOOKUP is passed straight to the client, and the test expects 1/51/, the
		// cannot-connect message and a closed web area.
		openLogin().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", top());
		GameRun.idle();
		assertEquals("1/51/", GameRun.lastEvent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("接続できませんでした。", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));
	}

	@Test
	public void autoLoginAsksTheOpenServerOnlyUntilItHasAnAccount() throws Exception {
		run.server.addMember("m1", "k1");
		startAs("m1", "k1");
		chocottosp.autoHGLogin(true);
		// waitFor is used instead of idle because these events depend on the local server's
		// answer.
		GameRun.waitFor(() -> GameRun.events().size() == 2);
		// 3/0/ arrives before 1/1/, and the account id from the server is stored as ACCm1.
		assertEquals("3/0/", GameRun.events().get(0));
		assertEquals("1/1/", GameRun.events().get(1));
		assertTrue(chocottosp.isHGLoginCompleted());
		assertEquals("ACCm1", prefs().getString("accId", null));

		// With the server stopped and an account stored, HGLogin(false) still sends 1/1/, now
		// ending in null, so the server is not asked again.
		run.server.stop();
		chocottosp.HGLogin(false);
		GameRun.idle();
		assertEquals("1/1/null", GameRun.lastEvent());
	}

	@Test
	public void autoLoginThatKeepsTheBarLeavesItShown() throws Exception {
		run.server.addMember("m1", "k1");
		game = run.start();
		// The bar is shown before any member is stored, so showing it starts no login and sends no
		// event.
		game.hgApi.showIxrorioBar();
		GameRun.idle();
		prefs().edit().putString("userId", "m1").putString("loginKey", "k1").commit();
		game.hgApi.getLastLoginData();
		chocottosp.autoHGLogin(false);
		GameRun.waitFor(() -> GameRun.events().size() == 2);
		assertEquals("1/1/", GameRun.lastEvent());
		// After 1000 ms the bar is still VISIBLE, unlike the web login where it hides, because
		// autoHGLogin received false.
		GameRun.idleFor(1000);
		assertEquals(View.VISIBLE, visibility(R.id.ixrorioUI));
	}

	@Test
	public void autoLoginReportsUnknownMemberAndServerDown() throws Exception {
		startAs("m9", "k9");
		chocottosp.HGLogin(false);
		GameRun.waitFor(() -> GameRun.events().size() == 1);
		// m9 is unknown to the server, so the login reports 1/10/ and stays incomplete.
		assertEquals("1/10/", GameRun.lastEvent());
		assertFalse(chocottosp.isHGLoginCompleted());

		// With the server stopped, the next attempt ends with 1/51/, the same event the page-error
		// test expects.
		run.server.stop();
		chocottosp.autoHGLogin(true);
		GameRun.waitFor(() -> GameRun.events().size() == 2);
		assertEquals("1/51/", GameRun.lastEvent());
	}

	@Test
	public void autoLoginNeedsAStoredMemberAndANetwork() {
		game = run.start();
		chocottosp.autoHGLogin(true);
		GameRun.idle();
		// With no member stored, the call only leaves the bar hidden.
		assertEquals(View.GONE, visibility(R.id.ixrorioUI));
		// Logged in with an account: a login would answer at once.
		prefs().edit().putString("userId", "m1").putString("loginKey", "k1").putString("accId", "ACCm1").commit();
		game.hgApi.getLastLoginData();
		// With no active network, the call sends no event even though a login with the stored
		// account would answer at once.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		chocottosp.autoHGLogin(true);
		GameRun.idle();
		assertTrue(GameRun.events().isEmpty());
	}

	@Test
	public void showingTheBarWhileLoggedInLogsInAutomatically() throws Exception {
		run.server.addMember("m1", "k1");
		startAs("m1", "k1");
		game.hgApi.showIxrorioBar();
		// Showing the bar with a stored member starts the auto login; the wait ends on 3/0/, and
		// the right widgets must then show the autoLogin view.
		GameRun.waitFor(() -> GameRun.events().contains("3/0/"));
		assertTrue(chocottosp.isHGLoginCompleted());
		assertEquals(R.id.autoLogin, ((ViewFlipperControl) game.findViewById(R.id.rightWidgets)).getCurrentView().getId());
		// Its left button hides it.
		click(R.id.left_button);
		// The bar is gone after 1000 ms of looper time.
		GameRun.idleFor(1000);
		assertEquals(View.GONE, visibility(R.id.ixrorioUI));
	}

	@Test
	public void theBarClearsAMemberTheOpenServerDoesNotKnow() throws Exception {
		startAs("m9", "k9");
		game.hgApi.showIxrorioBar();
		// m9 is unknown, so showing the bar clears the member id and the stored key and leaves
		// hgApi logged out; the wait ends when the member id turns null.
		GameRun.waitFor(() -> chocottosp.getMemberId() == null);
		assertNull(prefs().getString("loginKey", null));
		assertFalse(game.hgApi.isLogin());
	}

	@Test
	public void barShowsAndHidesAndOnHiddenWebUIClosesBarAndWebArea() {
		game = run.start();
		game.hgApi.showIxrorioBar();
		GameRun.idle();
		assertEquals(View.VISIBLE, visibility(R.id.ixrorioUI));
		game.hgApi.hideIxrorioBar();
		GameRun.idleFor(1000);
		assertEquals(View.GONE, visibility(R.id.ixrorioUI));
		assertTrue("no member, no login", GameRun.events().isEmpty());

		openLogin();
		// The login is opened with the bar already hidden, and onHiddenWebUI closes the bar and
		// the web area and blanks the WebView after a plain idle, with no 1000 ms wait.
		chocottosp.onHiddenWebUI();
		GameRun.idle();
		assertEquals(View.GONE, visibility(R.id.ixrorioUI));
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void barButtonsStopGoBackRefreshAndCloseAtTheTopPage() {
		game = run.start();
		WebViewClient page = openLogin();
		ShadowWebView shadow = shadowOf(web);
		Dialog connecting = ShadowDialog.getLatestDialog();
		click(R.id.right_button); // stop: the page and the dialog stay
		assertTrue(connecting.isShowing());
		assertEquals(View.VISIBLE, visibility(R.id.ixrorioWebTop));

		// The connecting dialog is dismissed by onPageFinished for the top page, and not by the
		// stop button.
		page.onPageFinished(web, top());
		GameRun.idle();
		assertFalse(connecting.isShowing());
		String next = top().replace("login", "entry");
		// The shadow's history is built by hand, top first and then next after loading it, so the
		// left button has a page to go back to.
		shadow.pushEntryToHistory(top());
		web.loadUrl(next);
		shadow.pushEntryToHistory(next);
		click(R.id.left_button); // back to the top page
		// The shadow counts the goBack but leaves the last loaded URL at next.
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(next, shadow.getLastLoadedUrl());
		click(R.id.right_button); // refresh loads the current page again
		// Refresh reloads top(), the current history entry after goBack, and not next.
		assertEquals(top(), shadow.getLastLoadedUrl());
		assertTrue(GameRun.events().isEmpty());

		// On the top page the left button closes the login instead of going back, so goBack stays
		// at 1 and 1/52/ is sent.
		click(R.id.left_button); // back on the top page closes
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals("1/52/", GameRun.lastEvent());
		assertEquals(View.GONE, visibility(R.id.ixrorioWebTop));
	}
}
