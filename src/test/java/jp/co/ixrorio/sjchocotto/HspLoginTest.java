/*
 * Checks the HSP side of the game through the static chocottosp methods: core creation, guest and
 * provider logins, pause and resume, the ids kept in preferences, and the maintenance states.
 * Tests start the game from the GameRun rule, either bare and then initialising the core and
 * logging in, or through startLoggedIn. They then read the login state, the sno and the last error
 * code from HSPManager. A provider login opens a screen on the host that run.hspScreen returns,
 * and facebook() answers that screen the way Android delivers an activity result.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPServiceProperties.HSPLaunchingState;
import com.ixrorio.hsp.HSPState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** HSP login, pause/resume, provider login, saved ids, maintenance. */
@RunWith(RobolectricTestRunner.class)
public class HspLoginTest {
	/**
	 * JUnit makes a new rule for each test; after() and before() on it are also called by hand
	 * below.
	 */
	@Rule public GameRun run = new GameRun();

	/**
	 * getUUID returns the stored guest id under this key; tests compare its values across logins
	 * to tell a reused guest from a new one.
	 */
	static final String GUEST_KEY = "154733824GuestLoginAuthData";

	/** Android answers the Facebook screen that the HSP screen host started. */
	static void facebook(Activity host, int resultCode, Intent data) {
		IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
		// The started request must carry the request code that the assert names as the Facebook
		// screen's, before receiveResult hands resultCode and data back to the host.
		assertEquals("the Facebook screen", 64206, screen.requestCode);
		shadowOf(host).receiveResult(screen.intent, resultCode, data);
	}

	static Intent token(String token) {
		// The result Intent for a successful answer, with the token in the access_token extra.
		return new Intent().putExtra("access_token", token);
	}

	@Test
	public void hspLoginSignsInAGuestRemovesTheSplashAndSendsTheNickname() {
		chocottosp game = run.start();
		assertTrue(chocottosp.hspCoreInitilize());
		// hspCoreInitilize returns true only on the call that creates the core, so a second call
		// returns false.
		assertFalse("the core exists already", chocottosp.hspCoreInitilize());
		assertTrue(chocottosp.hspLogin());

		ViewGroup base = (ViewGroup) game.findViewById(R.id.baseLayout);
		// After the login, no child of baseLayout may still be an HgSplashKitView.
		for (int i = 0; i < base.getChildCount(); i++) assertFalse(base.getChildAt(i) instanceof HgSplashKitView);
		// The login sends 61/-1/ followed by the nickname, which is Player for a new guest.
		assertEquals("61/-1/Player", GameRun.lastEvent());
		assertTrue(chocottosp.isHSPLoggedIn());
		assertEquals("100000001", chocottosp.getSno());
		assertEquals(HSPCore.getInstance().getTicket(), chocottosp.getHSPTicket());
		assertFalse(chocottosp.getHSPTicket().isEmpty());
		assertTrue(chocottosp.isGuestLogin());
		assertFalse(chocottosp.isIDPLogin());
		assertFalse(chocottosp.isHSPAccountMapped());
		assertEquals(0, HSPManager.GetHSPErrorCode());
	}

	@Test
	public void theNextStartLogsInWithTheLastProviderAndACancelFallsBackToANewGuest() throws Exception {
		run.startLoggedIn();
		String firstGuest = chocottosp.getUUID(GUEST_KEY);
		chocottosp.loginWithFacebook();
		facebook(run.hspScreen(), Activity.RESULT_OK, token("tok"));
		assertTrue(chocottosp.isIDPLogin());

		// after() then before() tear the rule down and set it up again, and the following
		// startLoggedIn waits on the Facebook screen of the last provider, still logged out.
		run.after();
		run.before();
		run.startLoggedIn();
		assertFalse(chocottosp.isHSPLoggedIn());

		// A cancel records 16389 and logs in a guest with a new id, though the sno is 100000001
		// again.
		facebook(run.hspScreen(), Activity.RESULT_CANCELED, null);
		assertEquals(16389, HSPManager.GetHSPErrorCode());
		assertTrue(chocottosp.isGuestLogin());
		assertNotEquals("the guest id was cleared", firstGuest, chocottosp.getUUID(GUEST_KEY));
		assertEquals("100000001", chocottosp.getSno());
	}

	@Test
	public void pauseSuspendsTheOnlineSessionAndResumeRestoresIt() {
		run.startLoggedIn();
		String ticket = chocottosp.getHSPTicket();
		int events = GameRun.events().size();
		// pause takes the core offline and resume brings it back online.
		run.controller.pause();
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		run.controller.resume();
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		run.controller.pause();
		// After a pause, tryToResume restores the same session, so the ticket and the event count
		// stay unchanged.
		chocottosp.tryToResume();
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
		assertEquals("same session", ticket, chocottosp.getHSPTicket());
		assertEquals("no new login", events, GameRun.events().size());
	}

	@Test
	public void aFailedResumeLogsInAgain() {
		run.start();
		chocottosp.hspCoreInitilize();
		// With a core but no session, tryToResume falls back to a full guest login, shown by the
		// 61 event.
		chocottosp.tryToResume();
		assertTrue(chocottosp.isHSPLoggedIn());
		assertTrue(chocottosp.isGuestLogin());
		assertEquals("61/-1/Player", GameRun.lastEvent());
	}

	@Test
	public void loginWithFacebookLogsOutFirstClearsTheOldSnoAndReportsSuccess() {
		run.startLoggedIn();
		// The exported sno is cleared by loginWithFacebook, which also logs out, so both checks
		// hold while the Facebook screen waits.
		chocottosp.exportOldSno("100000001");
		chocottosp.loginWithFacebook();
		assertFalse("logged out while Facebook asks", chocottosp.isHSPLoggedIn());
		assertFalse(chocottosp.existsOldSno());

		facebook(run.hspScreen(), Activity.RESULT_OK, token("tok"));
		int n = GameRun.events().size();
		// Success sends two events in order, the 61 login and then the 64 message, and the sno
		// moves to 100000002.
		assertEquals("61/-1/Player", GameRun.events().get(n - 2));
		assertEquals("64/-1/データの呼び出しに\n成功しました。", GameRun.events().get(n - 1));
		assertTrue(chocottosp.isIDPLogin());
		assertEquals("100000002", chocottosp.getSno());
		assertEquals(0, HSPManager.GetHSPErrorCode());
	}

	@Test
	public void aFailedProviderLoginKeepsItsCodeAndFallsBackToTheSameGuest() {
		run.startLoggedIn();
		chocottosp.exportOldSno("100000001");
		// loginWithIxrorioJP fails here with 16385 and logs back in as the same guest, keeping sno
		// 100000001, clearing the old sno and sending no 64 message.
		chocottosp.loginWithIxrorioJP();
		assertEquals(16385, HSPManager.GetHSPErrorCode());
		assertTrue(chocottosp.isGuestLogin());
		assertEquals("100000001", chocottosp.getSno());
		assertFalse(chocottosp.existsOldSno());
		assertEquals("no success message", "61/-1/Player", GameRun.lastEvent());
	}

	@Test
	public void savedIdsAreKeptInThePreferences() {
		run.startLoggedIn();
		String guest = chocottosp.getUUID(GUEST_KEY);
		assertFalse(guest.isEmpty());
		// An unknown key gives the empty string and not null, and importOldSno does the same after
		// clearOldSno.
		assertEquals("", chocottosp.getUUID("unknown"));

		assertFalse(chocottosp.existsOldSno());
		chocottosp.exportOldSno("100000001");
		assertTrue(chocottosp.existsOldSno());
		assertEquals("100000001", chocottosp.importOldSno());
		chocottosp.clearOldSno();
		assertFalse(chocottosp.existsOldSno());
		assertEquals("", chocottosp.importOldSno());

		// Once the guest id is cleared, the next hspLogin creates a new guest with sno 100000002.
		chocottosp.clearGuestUUID();
		assertEquals("", chocottosp.getUUID(GUEST_KEY));
		chocottosp.hspLogin();
		assertEquals("a new guest", "100000002", chocottosp.getSno());
	}

	@Test
	public void maintenanceIsGameOrPlatformInspection() {
		run.start();
		chocottosp.hspCoreInitilize();
		assertFalse(chocottosp.isHSPMaintenance());
		// GAME_INSPECTION and PLATFORM_INSPECTION both count as maintenance, while the starting
		// state does not.
		HSPCore.getInstance().getServiceProperties().setLaunchingState(HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION);
		assertTrue(chocottosp.isHSPMaintenance());
		HSPCore.getInstance().getServiceProperties().setLaunchingState(HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION);
		assertTrue(chocottosp.isHSPMaintenance());
	}
}
