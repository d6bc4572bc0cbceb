package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.facebook.login.LoginManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.ui.HSPUiHostActivity;

import standin.OpenServer;

/**
 * Starts chocottosp as Android does, with the open-server stand-in behind the AlphaConnect
 * setting, and plays the engine's part: its static methods are called by the tests and the
 * events it receives are read from the GL view stand-in.
 */
public class GameRun extends ExternalResource {
	static final String GAME_KEY = "YOUR_GAME_KEY";
	static final String ALCON_PKG = "jp.co.ixrorio.hcsdk.alphacon";

	OpenServer server;
	ActivityController<chocottosp> controller;

	@Override
	protected void before() throws Exception {
		// The SDK singletons outlive a test inside Robolectric's sandbox.
		clearStatic(HSPManager.class, "mHspManager");
		clearStatic(Class.forName("com.ixrorio.hsp.HSPCore"), "instance");
		clearStatic(Class.forName("jp.co.ixrorio.hcsdk.internal.OpenSvData"), "instance");
		LoginManager.getInstance().logOut();
		HSPPayment.setPaidForTest(false);
		// An installed app is signed; the Facebook plug-in logs its key hash at start.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0102")};
		server = new OpenServer(GAME_KEY).start();
		setServers("127.0.0.1:" + server.port());
	}

	@Override
	protected void after() {
		server.stop();
	}

	static Intent launcher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("jp.co.ixrorio.sjchocotto", chocottosp.class.getName());
		return intent;
	}

	chocottosp start() {
		return start(launcher());
	}

	chocottosp start(Intent intent) {
		controller = Robolectric.buildActivity(chocottosp.class, intent).setup();
		idle();
		return controller.get();
	}

	/** Starts the game and logs in to HSP, as the game does at its start. */
	chocottosp startLoggedIn() {
		chocottosp game = start();
		chocottosp.hspCoreInitilize();
		chocottosp.hspLogin();
		return game;
	}

	/** Plays Android for the HSP SDK: creates the screen host that the game started last. */
	Activity hspScreen() {
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(HSPUiHostActivity.class.getName(), intent.getComponent().getClassName());
		Activity host = Robolectric.buildActivity(HSPUiHostActivity.class, intent).setup().get();
		idle();
		return host;
	}

	/** The companion package's setting that AlphaConnectClient reads. */
	static void setServers(String hostPort) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = ALCON_PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = ALCON_PKG;
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), ALCON_PKG).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.createPackageContext(ALCON_PKG, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("AlphaConnect", Context.MODE_PRIVATE).edit()
				.putString("serverKind", "ALPHA").putString("openServer", hostPort)
				.putString("touchServer", hostPort).commit();
	}

	static List<String> events() {
		return chocottosp.MainRef.getCocos2dxGLSurfaceView().events;
	}

	static String lastEvent() {
		List<String> events = events();
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds; work on other threads gets 5 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Rounds, not the clock: Robolectric's clock stands still while a test waits.
		for (int round = 0; round < 500; round++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
