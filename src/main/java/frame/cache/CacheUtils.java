/*
 * Measures and deletes a fixed set of five cache roots: the image, video and audio cache paths
 * held on MyApplication, an "sp" folder at the external storage root, and Universal Image Loader's
 * cache directory. getTotalCacheSize adds calculateDirSize over those roots and hands the byte
 * total to formatSize. clearAllCache walks the same roots through deleteRecursive. Each method
 * lists the roots separately, so adding a root to one does not add it to the other.
 */
package frame.cache;

import android.content.Context;
import android.os.Environment;

import com.mutualaffinity.hostplugin.utils.MyApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class CacheUtils {
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = calculateDirSize(new File(MyApplication.IMAGE_CACHE));
		cacheSize += calculateDirSize(new File(MyApplication.VIDEO_CACHE));
		cacheSize += calculateDirSize(new File(MyApplication.AUDIO_CACHE));
		cacheSize += calculateDirSize(new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "sp"));
		cacheSize += calculateDirSize(StorageUtils.getCacheDirectory(context, true));
		return formatSize(cacheSize);
	}

	/**
	 * Return values of deleteRecursive are ignored, so a root that cannot be fully deleted is
	 * skipped silently. Only a thrown exception ends the sequence, and it skips the roots after
	 * it.
	 */
	public static void clearAllCache(Context context) {
		try {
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
	 * Depth-first: a directory's children go before the directory itself, because File.delete
	 * fails on a non-empty directory. The first child that cannot be deleted stops the walk and
	 * returns false, leaving the rest in place. A plain file skips the loop and is deleted
	 * directly.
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
	 * listFiles returns null for a missing path or a plain file, so those count as 0 bytes rather
	 * than throwing. Subdirectories are summed recursively. If an exception is caught, the total
	 * counted so far is returned.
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
	 * Each step divides by 1024 and rounds to 2 places, half-up, e.g. 1536 bytes gives
	 * "1.50KB". Anything under 1024 bytes gives "0KB".
	 */
	public static String formatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0KB";
		}

		// Example: 5,242,880 bytes gives 5120 KB, which is 5.0 MB, so the MB branch returns
		// "5.00MB".
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString makes BigDecimal round the printed decimal rather than
			// the exact binary value of the double.
			return new BigDecimal(Double.toString(kiloByte))
					.setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(Double.toString(megaByte))
					.setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return new BigDecimal(Double.toString(gigaByte))
					.setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
		}
		return new BigDecimal(teraBytes).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB";
	}
}
