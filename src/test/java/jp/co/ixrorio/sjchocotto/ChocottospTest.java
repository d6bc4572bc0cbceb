/*
 * Checks the game activity's launch and its behaviour towards Android: the splash overlay and
 * hidden top bar at start, the broadcast receivers it registers, opening URLs, alert dialogs, the
 * back-key exit prompt, and bringing the game back to the front when a system dialog closes during
 * a purchase. Time moves only through Robolectric's main-looper clock.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The activity's start, its dialogs and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class ChocottospTest {
	@Rule public GameRun run = new GameRun();

	/**
	 * Sends a single ACTION_DOWN at (10, 10); the return value tells whether some view consumed
	 * it.
	 */
	private static boolean touch(View view) {
		long now = SystemClock.uptimeMillis();
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void launchShowsTheSplashForSevenSecondsOverTheGameWithTheBarHidden() {
		chocottosp game = run.start();
		ViewGroup base = (ViewGroup) game.findViewById(R.id.baseLayout);
		// As the last child, the splash is drawn above the game view.
		assertTrue(base.getChildAt(base.getChildCount() - 1) instanceof HgSplashKitView);
		assertTrue("touches are swallowed under the splash", touch(base));
		assertEquals(View.GONE, game.findViewById(R.id.ixrorioUI).getVisibility());

		List<String> actions = new ArrayList<String>();
		// Collects the actions of every receiver registered with the application, so the check
		// does not depend on how the filters are grouped.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			IntentFilter filter = w.getIntentFilter();
			for (int i = 0; i < filter.countActions(); i++) actions.add(filter.getAction(i));
		}
		assertTrue(actions.contains(Intent.ACTION_BATTERY_CHANGED));
		assertTrue(actions.contains(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertTrue(actions.contains(ConnectivityManager.CONNECTIVITY_ACTION));

		// After 6900 ms the splash is still there; 200 ms more (7100 in total) removes it, so its
		// timeout falls between those two points.
		GameRun.idleFor(6900);
		assertTrue(base.getChildAt(base.getChildCount() - 1) instanceof HgSplashKitView);
		GameRun.idleFor(200);
		for (int i = 0; i < base.getChildCount(); i++) assertFalse(base.getChildAt(i) instanceof HgSplashKitView);
		// Once the splash is gone, nothing consumes the touch at (10, 10).
		assertFalse(touch(base));
	}

	@Test
	public void openUrlStartsAViewIntentForIt() {
		chocottosp game = run.start();
		chocottosp.openUrl("http://127.0.0.1/news?id=3");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/news?id=3", intent.getDataString());
	}

	@Test
	public void showAlertDialogOpensADialogWithTheTitleAndMessage() {
		run.start();
		chocottosp.showAlertDialog("お知らせ", "メンテナンス");
		// Runs the work posted to the main looper before the latest dialog is fetched.
		GameRun.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
		assertEquals("メンテナンス", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backKeyAsksAndOnlyYesFinishes() {
		chocottosp game = run.start();
		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確認", shadowOf(dialog).getTitle().toString());
		// The negative button leaves the game running; only the positive button finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameRun.idle();
		assertFalse(game.isFinishing());

		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		assertTrue(game.isFinishing());
	}

	/**
	 * Drains the queue of started activities and counts restarts of this activity; each restart
	 * must carry CLEAR_TOP | SINGLE_TOP, so the running instance is reused rather than stacked.
	 */
	private static int gameRestarts(chocottosp game) {
		int count = 0;
		// getNextStartedActivity removes each intent it returns, so a later call counts only new
		// starts.
		for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && chocottosp.class.getName().equals(i.getComponent().getClassName())) {
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
				count++;
			}
		}
		return count;
	}

	@Test
	public void aSystemDialogWhilePayingBringsTheGameBackOnce() {
		chocottosp game = run.startLoggedIn();
		// A broadcast received while no purchase is under way restarts nothing.
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		GameRun.idle();
		assertEquals("not paying", 0, gameRestarts(game));

		chocottosp.purchaseWithProductId("gem100");
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		GameRun.idle();
		game.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		GameRun.idle();
		// During a purchase, the close-dialogs and SMS broadcasts together bring the game back
		// exactly once.
		assertEquals(1, gameRestarts(game));
	}
}
