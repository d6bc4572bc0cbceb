/*
 * Robolectric tests that run with native graphics, so drawing a view into a Bitmap gives real
 * pixels. They check where HgSplashKitView places its spinner and logo in portrait and landscape.
 * They also check the text of MemoryTextView, using a shadow that reports a fixed memory figure
 * for this process.
 */
package jp.co.ixrorio.sjchocotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.app.ActivityManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.ixrorio.hcsdk.api.ui.MemoryTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The splash view's placement, and the memory read-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAndMemoryViewTest {
	@Rule public GameRun run = new GameRun();

	/**
	 * Lays the splash out at an exact size. The spinner is horizontally centred, with its centre
	 * at height × spinnerFraction truncated to an int. For 480×800 at 0.524 that centre is (int)
	 * 419.2 = 419, so its top is 419 minus half its height. The logo's top is height ×
	 * logoFraction minus half the logo's height plus logoShift, rounded: for 800×480 that is 177.6
	 * + 1 − h/2.
	 */
	private static void checkPlacement(chocottosp game, int width, int height, float logoFraction, float logoShift, float spinnerFraction) {
		HgSplashKitView splash = new HgSplashKitView(game);
		splash.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		splash.layout(0, 0, width, height);
		Bitmap logo = ((BitmapDrawable) game.getResources().getDrawable(R.drawable.splash_logo)).getBitmap();

		ProgressBar spinner = (ProgressBar) splash.getChildAt(0);
		assertTrue(spinner.getWidth() > 0);
		assertEquals((width - spinner.getWidth()) / 2, spinner.getLeft());
		assertEquals((int) (height * spinnerFraction) - spinner.getHeight() / 2, spinner.getTop());

		Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		splash.draw(new Canvas(screen));
		// The expected left edge is the centred position plus one. Pixels one inside two opposite
		// corners must match the logo's own corner pixel, and pixels two outside the top and left
		// edges must be white.
		int logoLeft = (width - logo.getWidth()) / 2 + 1;
		int logoTop = Math.round(height * logoFraction - logo.getHeight() / 2f + logoShift);
		assertEquals(logo.getPixel(0, 0), screen.getPixel(logoLeft + 1, logoTop + 1));
		assertEquals(logo.getPixel(0, 0), screen.getPixel(logoLeft + logo.getWidth() - 2, logoTop + logo.getHeight() - 2));
		assertEquals(Color.WHITE, screen.getPixel(logoLeft + 1, logoTop - 2));
		assertEquals(Color.WHITE, screen.getPixel(logoLeft - 2, logoTop + 1));
	}

	@Test
	public void logoAndSpinnerArePlacedByTheFractionsOfTheHeight() {
		chocottosp game = run.start();
		checkPlacement(game, 480, 800, 0.316f, 0f, 0.524f);
		checkPlacement(game, 800, 480, 0.37f, 1f, 0.625f);
	}

	/** The device's memory figures, which Robolectric's ActivityManager does not give. */
	@Implements(ActivityManager.class)
	public static class DeviceMemory extends ShadowActivityManager {
		/**
		 * Debug.MemoryInfo figures are in kilobytes, so 20480 kB for this process is 20480 / 1024
		 * = 20.0 MB. A pid other than this process gets all-zero figures.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			if (pids[0] == Process.myPid()) info.dalvikPrivateDirty = 20480;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = DeviceMemory.class)
	public void memoryViewShowsTheProcessMemoryInMegabytes() throws Exception {
		chocottosp game = run.start();
		MemoryTextView view = new MemoryTextView(game, null);
		// The view's timer posts to the main looper's handler. The wait lasts until the text reads
		// "20.0M", and stopTimer in finally ends the timer even when the wait fails.
		view.setHandler(new Handler(Looper.getMainLooper()));
		view.startTimer();
		try {
			GameRun.waitFor(() -> "20.0M".equals(view.getText().toString()));
		} finally {
			view.stopTimer();
		}
	}
}
