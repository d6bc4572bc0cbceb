/*
 * Checks the HSP calls made after login: nickname changes, web pages opened through HSPUiLauncher,
 * account mapping, purchases and the event observer. Each test reads the events the game received,
 * often counting back from the end with fromEnd, and the URI that HSPUiLauncher holds for the last
 * opened screen. The mapping tests reuse the Facebook helpers from HspLoginTest and the OAuth
 * server and redirect from LoginPluginTest, so changes to those helpers affect these tests too.
 */
package jp.co.ixrorio.sjchocotto;

import static jp.co.ixrorio.sjchocotto.HspLoginTest.facebook;
import static jp.co.ixrorio.sjchocotto.HspLoginTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OAuthServer;

/** Nickname, HSP web pages, account mapping, purchase, observers. */
@RunWith(RobolectricTestRunner.class)
public class HspProfileAndPagesTest {
	/**
	 * JUnit makes a new rule for each test; its controller drives pause, resume and destroy below.
	 */
	@Rule public GameRun run = new GameRun();

	/**
	 * fromEnd(0) is the last event and fromEnd(1) the one before it; an index past the start of
	 * the list throws.
	 */
	private static String fromEnd(int i) {
		List<String> events = GameRun.events();
		// For a list of five events, fromEnd(1) reads index 5 - 1 - 1 = 3.
		return events.get(events.size() - 1 - i);
	}

	@Test
	public void changeMyProfileReportsSuccessAndShowsTheNewName() {
		run.startLoggedIn();
		// changeMyProfile sends two events: the 65 result message, then 66 with the new name.
		chocottosp.changeMyProfile("たろう");
		assertEquals("65/-1/ニックネームの変更に成功しました。", fromEnd(1));
		assertEquals("66/-1/たろう", fromEnd(0));
	}

	@Test
	public void setMyProfileChangesTheNameSilentlyAndTheNextLoginSendsIt() {
		run.startLoggedIn();
		int n = GameRun.events().size();
		// setMyProfile sends nothing itself; the name only shows up in the next 61 login event.
		chocottosp.setMyProfile("はなこ");
		assertEquals(n, GameRun.events().size());
		chocottosp.hspLogin();
		assertEquals("61/-1/はなこ", GameRun.lastEvent());
	}

	@Test
	public void aProfileChangeThatCannotLoadOrIsRefusedSaysItFailed() {
		run.start();
		chocottosp.hspCoreInitilize();
		chocottosp.changeMyProfile("たろう");
		// Before any login the change fails with the 65 failure message; after login an empty name
		// fails too, right after the 61 login event.
		assertEquals("not logged in", "65/-1/ニックネームの変更に失敗しました。", GameRun.lastEvent());
		chocottosp.hspLogin();
		chocottosp.changeMyProfile("");
		assertEquals("65/-1/ニックネームの変更に失敗しました。", fromEnd(0));
		assertEquals("61/-1/Player", fromEnd(1));
	}

	@Test
	public void webPagesOpenWithTheirUrlAndBarFlags() {
		run.startLoggedIn();
		assertFalse(chocottosp.isShowNoticeView());
		assertTrue(chocottosp.openHSPBbs("http://127.0.0.1/bbs"));
		HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentUri();
		assertEquals("webview", uri.getName());
		assertEquals("http://127.0.0.1/bbs", uri.getParameter("weburl"));
		// openHSPBbs shows the gnb and hides the top bar, while openHSPWebSite below shows both.
		assertEquals("true", uri.getParameter("_gnbShow"));
		assertEquals("false", uri.getParameter("_topbarShow"));
		// isShowNoticeView is true while the page is open and false after closeNoticeView.
		assertTrue(chocottosp.isShowNoticeView());
		chocottosp.closeNoticeView();
		assertFalse(chocottosp.isShowNoticeView());

		assertTrue(chocottosp.openHSPWebSite("お知らせ", "http://127.0.0.1/news"));
		uri = HSPUiLauncher.getInstance().getCurrentUri();
		assertEquals("http://127.0.0.1/news", uri.getParameter("weburl"));
		assertEquals("true", uri.getParameter("_gnbShow"));
		assertEquals("true", uri.getParameter("_topbarShow"));
		assertTrue(chocottosp.openHSPMenu());
	}

	@Test
	public void noPageOpensWhenLoggedOut() {
		run.start();
		chocottosp.hspCoreInitilize();
		// While logged out, both open calls return false and no notice view counts as shown.
		assertFalse(chocottosp.openHSPBbs("http://127.0.0.1/bbs"));
		assertFalse(chocottosp.openHSPWebSite("お知らせ", "http://127.0.0.1/news"));
		assertFalse(chocottosp.isShowNoticeView());
	}

	@Test
	public void mappingWithJPEmailSucceedsAndTheNextLoginUsesIt() throws Exception {
		OAuthServer server = LoginPluginTest.oauthServer();
		try {
			run.startLoggedIn();
			chocottosp.accountMappingWithIxrorioJPEmail();
			// hspScreen comes before redirect, which takes the WebView from the current
			// HSPUiLauncher view.
			run.hspScreen();
			LoginPluginTest.redirect("abc");
			GameRun.waitFor(() -> "64/-1/データの連動に成功しました。".equals(GameRun.lastEvent()));
			assertTrue(chocottosp.isHSPAccountMapped());
			assertEquals("100000001", chocottosp.getSno());

			// The mapping is remembered, and the next hspLogin goes to the e-mail login screen.
			chocottosp.hspLogin();
			assertEquals("auth.login.hangamejp_email", HSPUiLauncher.getInstance().getCurrentUri().getName());
		} finally {
			// The server is stopped in finally, so its port is freed even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void anIdAnotherMemberHasGetsItsMessageAndOtherFailuresStaySilent() {
		run.startLoggedIn();
		chocottosp.accountMappingWithFacebook();
		facebook(run.hspScreen(), Activity.RESULT_OK, token("tok"));
		// Facebook is now mapped to the first guest; clearing the guest id lets loginWithIxrorioJP
		// end on a second guest, sno 100000002.
		chocottosp.clearGuestUUID();
		chocottosp.loginWithIxrorioJP();
		assertEquals("another guest", "100000002", chocottosp.getSno());

		int n = GameRun.events().size();
		chocottosp.accountMappingWithIxrorioJP();
		// Mapping with IxrorioJP fails with 16385 and only logs it, but mapping the already-used
		// Facebook token sends its 64 message and leaves the account unmapped.
		assertEquals("16385 is only logged", n, GameRun.events().size());
		chocottosp.accountMappingWithFacebook();
		facebook(run.hspScreen(), Activity.RESULT_OK, token("tok"));
		assertEquals("64/-1/すでに連動されているIDです。\n別のIDでお試しください。", GameRun.lastEvent());
		assertFalse(chocottosp.isHSPAccountMapped());
	}

	@Test
	public void anUnpaidPurchaseFailsWithItsCodeAndAPaidOneSucceeds() {
		run.startLoggedIn();
		chocottosp.purchaseWithProductId("gem100");
		// An unpaid purchase reports its server error only after 1000 ms of looper time, so at 999
		// ms the last event is still the login.
		GameRun.idleFor(999);
		assertEquals("61/-1/Player", GameRun.lastEvent());
		GameRun.idleFor(1);
		assertEquals("63/-1/サーバーエラーです。(error:524295)", GameRun.lastEvent());

		// setPaidForTest makes the next purchase end with 62 after the same delay.
		HSPPayment.setPaidForTest(true);
		chocottosp.purchaseWithProductId("gem100");
		GameRun.idleFor(1000);
		assertEquals("62/-1/", GameRun.lastEvent());
	}

	@Test
	public void purchaseErrorsHaveTheirMessagesAndAResumeWhilePayingFails() {
		run.start();
		chocottosp.hspCoreInitilize();
		chocottosp.purchaseWithProductId("gem100");
		// Without a login, or with an empty product id, the error event arrives at once, with no
		// idle.
		assertEquals("63/-1/未ログインです。", GameRun.lastEvent());
		chocottosp.hspLogin();
		chocottosp.purchaseWithProductId("");
		assertEquals("63/-1/パラメータが不正です。", GameRun.lastEvent());

		chocottosp.purchaseWithProductId("gem100");
		// A pause and resume while a purchase is pending ends it with error -1, and a second pause
		// and resume sends nothing more.
		run.controller.pause().resume();
		assertEquals("63/-1/サーバーエラーです。(error:-1)", GameRun.lastEvent());
		int n = GameRun.events().size();
		run.controller.pause().resume();
		assertEquals("reported once", n, GameRun.events().size());
	}

	@Test
	public void nicknameChangesReachTheGameUntilItIsDestroyed() {
		run.startLoggedIn();
		chocottosp.registerHSPEventObserver();
		chocottosp.setMyProfile("はなこ");
		// Once registered, the observer passes a nickname change on as a 61 event.
		assertEquals("61/-1/はなこ", GameRun.lastEvent());

		// After the activity is destroyed, the same change sends no event.
		run.controller.pause().stop().destroy();
		int n = GameRun.events().size();
		chocottosp.setMyProfile("じろう");
		assertEquals(n, GameRun.events().size());
	}
}
