package frame.cache;

import android.content.Context;
import android.os.Environment;

import com.mutualaffinity.hostplugin.utils.MyApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * The same five directories are summed in getTotalCacheSize and deleted in clearAllCache, so a
 * change to one list belongs in the other.
 */
public class CacheUtils {
	public static String getTotalCacheSize(Context context) throws Exception {
		// A directory that does not exist, or is a plain file, adds 0 because calculateDirSize
		// gets null from listFiles.
		long cacheSize = calculateDirSize(new File(MyApplication.IMAGE_CACHE));
		cacheSize += calculateDirSize(new File(MyApplication.VIDEO_CACHE));
		cacheSize += calculateDirSize(new File(MyApplication.AUDIO_CACHE));
		cacheSize += calculateDirSize(new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "sp"));
		cacheSize += calculateDirSize(StorageUtils.getCacheDirectory(context, true));
		return formatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		try {
			// The cache directories themselves are removed, not only their contents. An exception
			// skips every directory after the one that threw.
			deleteRecursive(new File(MyApplication.IMAGE_CACHE));
			deleteRecursive(new File(MyApplication.VIDEO_CACHE));
			deleteRecursive(new File(MyApplication.AUDIO_CACHE));
			deleteRecursive(new File(Environment.getExternalStorageDirectory()
					+ File.separator + "sp"));
			deleteRecursive(StorageUtils.getCacheDirectory(context, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Children go first because File.delete refuses a non-empty directory. The first child that
	 * cannot be deleted stops the walk and returns false.
	 */
	private static boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Sums file lengths through all subdirectories. Errors are printed, and the total gathered so
	 * far is returned.
	 */
	public static long calculateDirSize(File dir) {
		long dirSize = 0;
		try {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						dirSize += calculateDirSize(files[i]);
					} else {
						dirSize += files[i].length();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirSize;
	}

	/**
	 * Each step divides by 1024 and rounds to 2 places, half-up (mode 4), e.g. 1536 bytes gives
	 * "1.50KB". Anything under 1024 bytes gives "0KB".
	 */
	public static String formatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0KB";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, 4).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, 4).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, 4).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, 4).toPlainString() + "TB";
	}
}
