package jp.co.ixrorio.sjchocotto;

import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as its launcher icon does (README: start command; not part of the test run):
 * a screenshot while the splash is up, another once its 7 s have passed, then the events the
 * engine stand-in received while the game logged in to HSP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Rule public GameRun run = new GameRun();

	private static void screenshot(chocottosp game, String file) throws Exception {
		View screen = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	@Test
	public void start() throws Exception {
		chocottosp game = run.start();
		screenshot(game, "target/screen-splash.png");
		chocottosp.hspCoreInitilize();
		chocottosp.hspLogin();
		GameRun.idleFor(7000);
		screenshot(game, "target/screen-game.png");
		System.out.println("engine events: " + GameRun.events());
	}
}
