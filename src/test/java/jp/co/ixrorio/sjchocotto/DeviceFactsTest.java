/*
 * Checks the static device queries the game gives the engine: package and OS facts, storage
 * checks, battery and connectivity state fed by broadcasts, and MD5 checksums of assets and files.
 * Storage and network conditions are set through Robolectric shadows, and broadcasts reach the
 * game's receivers when the main looper is idled.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Device facts, battery and connectivity broadcasts, file checksums. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
	@Rule public GameRun run = new GameRun();

	@Test
	public void factsComeFromTheManifestAndTheDevice() {
		chocottosp game = run.start();
		assertEquals("1.0.0", chocottosp.getVersionName());
		assertEquals("fb-app-id-local", chocottosp.getFacebookAppId());
		assertEquals(Build.VERSION.RELEASE, chocottosp.getOSVersion());
		assertEquals(35, chocottosp.getAPILevel());
		assertTrue(chocottosp.getActiveBytes() > 0);
		// The cache path is the app's internal files directory.
		assertEquals(game.getFilesDir().toString(), chocottosp.getCachePath());
		assertEquals(game.getPackageResourcePath(), chocottosp.getPkgResPath());
		// Checked only by its ending, since the external-storage root differs between
		// environments.
		assertTrue(chocottosp.getSdcardFilePath().endsWith("/Android/data/jp.co.ixrorio.sjchocotto/"));

		// isFirstOpen stays true until setFirstOpened records the first open.
		assertTrue(chocottosp.isFirstOpen());
		chocottosp.setFirstOpened();
		assertFalse(chocottosp.isFirstOpen());
	}

	@Test
	public void sdCardCountsOnlyWhenMountedWritable() {
		run.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(chocottosp.isSdcardExist());
		// Read-only media does not count; only MEDIA_MOUNTED does.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(chocottosp.isSdcardExist());
	}

	@Test
	public void capacityNeedsMoreThan450MiBAndFreeSpaceDoesNotOverflow() {
		run.start();
		File data = Environment.getDataDirectory();
		// The number of blocks in exactly 450 MiB: 450 × 1024 × 1024 = 471,859,200 bytes divided
		// by the shadow's block size.
		int exactly450MiB = 450 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(data, 2000000, exactly450MiB, exactly450MiB);
		// Exactly 450 MiB fails and one block more passes, so the check is strictly greater than
		// 450 MiB.
		assertFalse(chocottosp.checkCapacity(1));
		ShadowStatFs.registerStats(data, 2000000, exactly450MiB + 1, exactly450MiB + 1);
		assertTrue(chocottosp.checkCapacity(1));
		ShadowStatFs.registerStats(data, 2000000, 1000000, 1000000);
		// One million blocks times a 4096-byte block is 4,096,000,000, which is above the int
		// limit, so the free space must be computed as a long.
		assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, chocottosp.getFreeDiskSpace(1));
	}

	@Test
	public void batteryBroadcastUpdatesLevelAndCharging() {
		chocottosp game = run.start();
		// The battery fraction is level divided by scale: 45 / 100 = 0.45.
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 100).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
		GameRun.idle();
		assertEquals(0.45f, chocottosp.getBatteryLeft(), 1e-6);
		assertTrue(chocottosp.isBatteryCharged());

		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 20).putExtra("scale", 100).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_WIRELESS));
		GameRun.idle();
		assertEquals(0.2f, chocottosp.getBatteryLeft(), 1e-6);
		assertFalse("only AC and USB count", chocottosp.isBatteryCharged());
	}

	/**
	 * Sets the active network, broadcasts the change and idles so the game's receiver runs before
	 * the next check.
	 */
	private static void network(chocottosp game, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		GameRun.idle();
	}

	@Test
	public void connectivityChangeSendsEvent72OncePerChange() {
		chocottosp game = run.start();
		// up is a connected Wi-Fi network; unavailable is a disconnected one that is not
		// available.
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo unavailable = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);

		network(game, up);
		// Staying reachable sends no event; events are sent only on a change.
		assertTrue("already reachable", GameRun.events().isEmpty());
		// Two broadcasts with no network produce a single 72/0 event, so a repeated state is
		// ignored.
		network(game, null);
		network(game, null);
		assertEquals("[72/0/]", GameRun.events().toString());
		assertFalse(chocottosp.getCurrentReachabilityStatus());
		network(game, up);
		// A network that is present but unavailable counts as unreachable, giving 72/0 after the
		// 72/1 for up.
		network(game, unavailable);
		assertEquals("[72/0/, 72/1/, 72/0/]", GameRun.events().toString());
		network(game, up);
		assertTrue(chocottosp.getCurrentReachabilityStatus());
	}

	/**
	 * Lowercase hex, two digits per byte, the form getCreateMD5 is compared against.
	 */
	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void md5OfAnAssetOrAFileAndEmptyWhenMissing() throws Exception {
		chocottosp game = run.start();
		// A bare name is read from assets; "plain asset\n" is the 12-byte content of plain.txt.
		assertEquals(md5("plain asset\n".getBytes("UTF-8")), chocottosp.getCreateMD5("plain.txt"));

		File file = new File(game.getFilesDir(), "save.dat");
		byte[] data = new byte[5000];
		// Each byte is i*7 cut to 8 bits; for example, i = 40 gives 280, stored as 24.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		// A full path under the files directory is hashed as a file, not as an asset.
		assertEquals(md5(data), chocottosp.getCreateMD5(file.getPath()));
		// A missing file, a missing asset and an empty name all return "" rather than throwing.
		assertEquals("", chocottosp.getCreateMD5(file.getPath() + ".missing"));
		assertEquals("", chocottosp.getCreateMD5("missing.txt"));
		assertEquals("", chocottosp.getCreateMD5(""));
	}
}
