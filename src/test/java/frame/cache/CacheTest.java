/*
 * Robolectric tests that DataCache.put reaches both memory and the sp file, that CacheUtils sums
 * and then deletes the cache directories, and that CacheUtils.formatSize chooses a unit. The size
 * test writes zero-filled files of known sizes into each directory and compares the formatted
 * total before and after clearing.
 */
package frame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.mutualaffinity.hostplugin.utils.MyApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static File write(File dir, String name, int bytes) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	@Test
	public void putStoresInMemoryAndInSp() throws Exception {
		DataCache.put("user", "tomato");
		File file = new File(Environment.getExternalStorageDirectory() + "/sp", "user");
		Object saved = null;
		// put hands the write to a background thread, so the file is polled every 50 ms for up to
		// about five seconds; a read that fails because the file is absent or half written is
		// ignored and tried again.
		for (int i = 0; i < 100 && saved == null; i++) {
			Thread.sleep(50);
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				saved = in.readObject();
			} catch (Exception notWrittenYet) {
			}
		}
		assertEquals("tomato", saved);
		// Memory is checked only after the file has been read, by which time the background task
		// has run.
		assertEquals("tomato", DataCache.memory.get("user"));
	}

	@Test
	public void sizeSumsCacheDirectoriesAndClearRemovesThem() throws Exception {
		// These paths are set by MyApplication.onCreate and are null before it runs.
		File image = new File(MyApplication.IMAGE_CACHE);
		File sp = new File(Environment.getExternalStorageDirectory(), "sp");
		File loader = StorageUtils.getCacheDirectory(context, true);
		write(new File(image, "thumbs"), "a", 1024);
		write(new File(MyApplication.AUDIO_CACHE), "b", 256);
		write(sp, "c", 256);
		write(loader, "d", 512);
		// 1024 + 256 + 256 + 512 = 2048 bytes, expected as 2.00KB; the nested thumbs folder shows
		// that subdirectories are counted.
		assertEquals("2.00KB", CacheUtils.getTotalCacheSize(context));

		CacheUtils.clearAllCache(context);
		assertFalse(image.exists());
		assertFalse(sp.exists());
		assertFalse(loader.exists());
		assertEquals("0KB", CacheUtils.getTotalCacheSize(context));
	}

	@Test
	public void formatSizePicksTheUnit() {
		// Anything under 1024 bytes is expected to read 0KB, while 1536 / 1024 = 1.5 gives 1.50KB.
		assertEquals("0KB", CacheUtils.formatSize(1023));
		assertEquals("1.50KB", CacheUtils.formatSize(1536));
		assertEquals("1.50MB", CacheUtils.formatSize(1.5 * 1024 * 1024));
		assertEquals("1.50GB", CacheUtils.formatSize(1.5 * 1024 * 1024 * 1024));
		assertEquals("1.50TB", CacheUtils.formatSize(1.5 * 1024 * 1024 * 1024 * 1024));
	}
}
