/*
 * Robolectric tests that start the game activity through the GameRun rule with hand-built launch
 * intents, then check which member id and login key end up in the preferences read through
 * HangameLoginTest.prefs(). They also check that OpenSvData holds the API key that Tools.getApiKey
 * derives from that login key, the device id and GameRun.GAME_KEY. The last two tests call
 * chocottosp.getTicket and compare the event string GameRun records for it.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixrorio.hcsdk.internal.OpenSvData;
import jp.co.ixrorio.hcsdk.util.Tools;

/** The member handed in at start and the open server's ticket. */
@RunWith(RobolectricTestRunner.class)
public class MemberAndTicketTest {
	@Rule public GameRun run = new GameRun();

	/**
	 * Passing null for accId removes the key, because SharedPreferences.Editor treats a null
	 * putString value as remove, so store("m0", "k0", null) leaves no account id behind.
	 */
	private static void store(String mid, String key, String accId) {
		HangameLoginTest.prefs().edit().putString("userId", mid).putString("loginKey", key).putString("accId", accId).commit();
	}

	/**
	 * Extras are read as key/value pairs, so ("GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1") gives
	 * two extras. An odd count throws on extras[i + 1]. The explicit class name sends the intent
	 * to chocottosp.
	 */
	private static Intent intent(String action, String... extras) {
		Intent intent = new Intent(action).setClassName("jp.co.ixrorio.sjchocotto", chocottosp.class.getName());
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/**
	 * A VIEW intent with a BROWSABLE category and a data URI, the form in which a link opened from
	 * a browser arrives.
	 */
	private static Intent browser(String uri) {
		return intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	/**
	 * Checks the member in three places: the static member id, the stored userId and loginKey, and
	 * the API key recomputed from the key, this device's id and the game key.
	 */
	private static void assertMember(String mid, String key) {
		assertEquals(mid, chocottosp.getMemberId());
		assertEquals(mid, HangameLoginTest.prefs().getString("userId", null));
		assertEquals(key, HangameLoginTest.prefs().getString("loginKey", null));
		String tId = Tools.getDeviceID(RuntimeEnvironment.getApplication());
		assertEquals(Tools.getApiKey(key, tId, GameRun.GAME_KEY), OpenSvData.getInstance().apiKey);
	}

	@Test
	public void hangameLauncherExtrasHandInTheMember() {
		store("m0", "k0", null);
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1", "P", "secret"));
		assertMember("m1", "secret");
	}

	@Test
	public void ownGameIdExtrasAndABrowserLinkHandInTheMemberToo() {
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "YOUR_GAME_ID", "MEMBERID", "m1", "P", "k1"));
		assertMember("m1", "k1");
		// The p parameter is percent-encoded, so "k%2B2" must arrive decoded as "k+2".
		run.start(browser("sjchocotto://login?mid=m2&p=k%2B2"));
		assertMember("m2", "k+2");
	}

	@Test
	public void aNewCredentialDropsTheAccountTheSameOneKeepsIt() {
		// The same member and key keep the stored account id and the completed login. A different
		// key (k2) removes the account id and clears the completed flag.
		store("m1", "k1", "ACCm1");
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1", "P", "k1"));
		assertEquals("ACCm1", HangameLoginTest.prefs().getString("accId", null));
		assertTrue(chocottosp.isHGLoginCompleted());
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1", "P", "k2"));
		assertNull(HangameLoginTest.prefs().getString("accId", null));
		assertFalse(chocottosp.isHGLoginCompleted());
	}

	@Test
	public void theLauncherWithoutACredentialClearsTheLogin() {
		store("m1", "k1", "ACCm1");
		// MEMBERID without P removes both the login key and the account id and leaves hgApi logged
		// out.
		chocottosp game = run.start(intent(Intent.ACTION_MAIN, "GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1"));
		assertNull(HangameLoginTest.prefs().getString("loginKey", null));
		assertNull(HangameLoginTest.prefs().getString("accId", null));
		assertFalse(game.hgApi.isLogin());
	}

	@Test
	public void intentsWithoutAWholeMemberLeaveTheStoredOneAlone() {
		store("m0", "k0", null);
		// Each of these launches differs from a plain member hand-in: a launcher category, a
		// launch from history, an empty GAMEID, a link without p and a link with an empty mid.
		// After all of them the stored m0/k0 must still be in place.
		String[] member = {"GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1", "P", "k1"};
		run.start(intent(Intent.ACTION_MAIN, member).addCategory(Intent.CATEGORY_LAUNCHER));
		run.start(intent(Intent.ACTION_MAIN, member).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "", "MEMBERID", "m1", "P", "k1"));
		run.start(browser("sjchocotto://login?mid=m1&x=1"));
		run.start(browser("sjchocotto://login?mid=&p=k1"));
		assertMember("m0", "k0");
	}

	@Test
	public void getTicketSendsTheOpenServersTicket() throws Exception {
		run.server.addMember("m1", "k1");
		run.start(intent(Intent.ACTION_MAIN, "GAMEID", "HANGAMELAUNCHER", "MEMBERID", "m1", "P", "k1"));
		chocottosp.getTicket();
		// The ticket result is awaited with waitFor until exactly one event is recorded.
		GameRun.waitFor(() -> GameRun.events().size() == 1);
		assertEquals("4/1//Tm1-1", GameRun.lastEvent());
	}

	@Test
	public void getTicketWithoutAMemberOrServerFails() throws Exception {
		run.start();
		chocottosp.getTicket();
		// With no member this result is asserted without waiting, so it is recorded before
		// getTicket returns.
		assertEquals("4/10//", GameRun.lastEvent());

		store("m1", "k1", null);
		run.server.stop();
		chocottosp.getTicket();
		// With a stored member but the server stopped, the failure is the second event and is
		// awaited.
		GameRun.waitFor(() -> GameRun.events().size() == 2);
		assertEquals("4/51//", GameRun.lastEvent());
	}
}
