/*
 * Robolectric tests of chocottosp.checkPermission for four permissions. The status is read from
 * the JavaUtil held in chocottosp's static javaUtil field, and the settings dialog and settings
 * screen are observed through Robolectric shadows. The boolean argument of checkPermission is true
 * for the resume-time checks.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission check, its request and the settings dialog on the next resume. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	@Rule public GameRun run = new GameRun();

	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Each test starts the activity and then calls hspCoreInitilize before checking permissions.
	 */
	private chocottosp start() {
		chocottosp game = run.start();
		chocottosp.hspCoreInitilize();
		return game;
	}

	/**
	 * GameRun.field is given a null target here, so it reads the static javaUtil field rather than
	 * one on an instance.
	 */
	private static int status() throws Exception {
		return ((JavaUtil) GameRun.field(chocottosp.class, null, "javaUtil")).getPermissionStatus();
	}

	@Test
	public void grantedPermissionsGiveStatusZeroWithoutARequest() throws Exception {
		chocottosp game = start();
		// All four permissions are granted before the check, so no request is recorded and the
		// status becomes PERMISSION_OK once the main looper idles.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		assertTrue(chocottosp.checkPermission(false));
		GameRun.idle();
		assertEquals(JavaUtil.PERMISSION_OK, status());
		assertNull(shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void refusedOnResumeShowsTheSettingsDialogOnTheNextResume() throws Exception {
		chocottosp game = start();
		assertTrue(chocottosp.checkPermission(true));
		// The request asks for all four permissions in the order of PERMISSIONS. Robolectric
		// grants none of them, so the status becomes PERMISSION_NONE.
		assertArrayEquals(PERMISSIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions);
		GameRun.idle();
		assertEquals(JavaUtil.PERMISSION_NONE, status());

		// A second refusal on resume returns false and shows the error dialog. A further check
		// while that dialog shows returns false and leaves the same dialog as the latest one.
		assertFalse(chocottosp.checkPermission(true));
		GameRun.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("権限エラー", shadowOf(dialog).getTitle().toString());
		assertFalse("no second dialog while it shows", chocottosp.checkPermission(true));
		GameRun.idle();
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// The positive button opens the app's details settings screen. Once the dialog has closed,
		// the next check asks again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertTrue("asks again once the dialog is closed", chocottosp.checkPermission(true));
	}

	@Test
	public void refusedWithARationaleOrOutsideResumeAsksAgainWithoutTheDialog() throws Exception {
		start();
		assertTrue(chocottosp.checkPermission(false));
		GameRun.idle();
		// A refusal from a check outside resume (false) leaves the next resume check still able to
		// ask.
		assertTrue("outside resume it stays ready to ask", chocottosp.checkPermission(true));
		for (String p : PERMISSIONS) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		}
		GameRun.idle();
		// With a rationale set for every permission, a refused request is asked again and no
		// dialog is ever created.
		assertTrue("with a rationale it asks again", chocottosp.checkPermission(true));
		GameRun.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
