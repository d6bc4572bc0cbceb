/*
 * Checks the game activity's static asset API, which gives the engine zip archives and plain files
 * from the app's assets by integer id. Each test starts the game through GameRun and then makes
 * the calls in the engine's order: open, go to an entry, open it, read in chunks, close it, move
 * on. A Robolectric shadow replaces the native file-info callback so the entry names it would
 * receive can be recorded.
 */
package jp.co.ixrorio.sjchocotto;

import static jp.co.ixrorio.sjchocotto.JavaUtil.UNZ_END_OF_LIST_OF_FILE;
import static jp.co.ixrorio.sjchocotto.JavaUtil.UNZ_INTERNALERROR;
import static jp.co.ixrorio.sjchocotto.JavaUtil.UNZ_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine reads zips and files out of the app's assets by id. */
@RunWith(RobolectricTestRunner.class)
public class AssetsZipTest {
	/**
	 * GameRun prepares the SDK state and the local server before each test and stops the server
	 * afterwards.
	 */
	@Rule public GameRun run = new GameRun();

	/** The entry names the engine receives with each entry's info. */
	@Implements(JavaUtil.class)
	public static class EngineFileInfo {
		/**
		 * Static because Robolectric calls the shadowed method statically; static state also
		 * survives between tests, hence the clear in the test.
		 */
		static final List<String> names = new ArrayList<>();

		@Implementation
		protected static void nativeAssetsSetFileInfo(int assetsId, String ret, long lTime, long lSize) {
			names.add(ret);
		}
	}

	@Test
	@Config(shadows = EngineFileInfo.class)
	public void zipEntriesAreListedLocatedAndRead() {
		run.start();
		// Cleared after start, so only the file-info calls made by this test are counted.
		EngineFileInfo.names.clear();
		int id = chocottosp.assetsOpenZip("data.zip");
		assertTrue(id > 0);
		assertEquals(UNZ_OK, chocottosp.assetsGoToFirstFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsOpenCurrentFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGetCurrentFileInfo(id));
		// The first entry holds 15 bytes, so a 100-byte request returns all 15.
		assertEquals(15, chocottosp.assetsReadCurrentFile(id, 100));
		assertEquals("next needs the current entry closed", UNZ_INTERNALERROR, chocottosp.assetsGoToNextFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsCloseCurrentFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGoToNextFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGetCurrentFileInfo(id));
		// The second entry holds 1024 bytes: 600-byte reads return 600, then the remaining 424,
		// then 0 at the end.
		assertEquals(600, chocottosp.assetsReadCurrentFile(id, 600));
		assertEquals(424, chocottosp.assetsReadCurrentFile(id, 600));
		assertEquals(0, chocottosp.assetsReadCurrentFile(id, 600));
		assertEquals(UNZ_OK, chocottosp.assetsCloseCurrentFile(id));
		// Moving past the last entry reports end of list, not an error.
		assertEquals(UNZ_END_OF_LIST_OF_FILE, chocottosp.assetsGoToNextFile(id));

		// Locate works after the entry has been read to its end, and it leaves the entry readable
		// at once: the 2000-byte read returns all 1024 bytes without an open call.
		assertTrue("a used stream is reopened", chocottosp.assetsLocateFile("dir/second.bin", id));
		assertEquals(1024, chocottosp.assetsReadCurrentFile(id, 2000));
		assertEquals(UNZ_OK, chocottosp.assetsGoToFirstFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGetCurrentFileInfo(id));
		// Closing succeeds here even though this entry was not opened after going back to the
		// first entry.
		assertEquals(UNZ_OK, chocottosp.assetsCloseCurrentFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGoToNextFile(id));
		assertEquals(UNZ_OK, chocottosp.assetsGetCurrentFileInfo(id));
		// Four names from four info calls show that the locate above sent no file info of its own.
		assertEquals("each entry's own name, before and after a locate",
				Arrays.asList("first.txt", "dir/second.bin", "first.txt", "dir/second.bin"), EngineFileInfo.names);
		assertTrue(chocottosp.assetsLocateFile("first.txt", id));
		assertFalse(chocottosp.assetsLocateFile("missing.txt", id));
		// After a failed locate there is no current entry, so opening fails.
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsOpenCurrentFile(id));

		assertTrue(chocottosp.assetsClose(id));
		// A second close of the same id returns false because the id is already gone.
		assertFalse(chocottosp.assetsClose(id));
	}

	@Test
	public void idsAreNewPerOpenAndUnknownIdsGiveErrors() {
		run.start();
		// A missing zip gives id 0, so 0 means failure and real ids are positive.
		assertEquals(0, chocottosp.assetsOpenZip("missing.zip"));
		int first = chocottosp.assetsOpenZip("data.zip");
		int second = chocottosp.assetsOpenZip("data.zip");
		assertNotEquals(first, second);
		assertEquals("a freshly opened zip has no current entry", UNZ_INTERNALERROR, chocottosp.assetsOpenCurrentFile(first));
		// Locate works on a fresh id without first going to the first entry.
		assertTrue(chocottosp.assetsLocateFile("first.txt", first));

		// An id that was never handed out; each call returns its failure value: UNZ_INTERNALERROR,
		// 0 bytes, or false.
		int unknown = 99999;
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsOpenCurrentFile(unknown));
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsGetCurrentFileInfo(unknown));
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsCloseCurrentFile(unknown));
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsGoToFirstFile(unknown));
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsGoToNextFile(unknown));
		assertEquals(0, chocottosp.assetsReadCurrentFile(unknown, 10));
		assertFalse(chocottosp.assetsLocateFile("first.txt", unknown));
	}

	@Test
	public void aPlainAssetIsOpenedWithOrWithoutTheAssetsPrefix() {
		run.start();
		assertEquals(0, chocottosp.assetsOpenFile("missing.txt"));
		// The "assets/" prefix is optional; the last line opens the same file without it.
		int id = chocottosp.assetsOpenFile("assets/plain.txt");
		assertTrue(id > 0);
		// A plain file behaves as a single open entry: info, read and close work with no go-to or
		// open call.
		assertEquals(UNZ_OK, chocottosp.assetsGetCurrentFileInfo(id));
		// plain.txt holds 12 bytes, so a 64-byte request returns 12.
		assertEquals(12, chocottosp.assetsReadCurrentFile(id, 64));
		assertEquals(UNZ_OK, chocottosp.assetsCloseCurrentFile(id));
		// A second close of the plain file fails, whereas closing an unopened zip entry succeeded.
		assertEquals(UNZ_INTERNALERROR, chocottosp.assetsCloseCurrentFile(id));
		assertTrue(chocottosp.assetsClose(id));
		assertTrue(chocottosp.assetsOpenFile("plain.txt") > 0);
	}
}
