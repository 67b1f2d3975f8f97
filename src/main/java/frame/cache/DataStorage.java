package frame.cache;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes each value, serialized, to a file named by its key in the external-storage sp directory
 * that CacheUtils counts and clears.
 */
class DataStorage {
	public void save(String key, Object value) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "sp");
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(dir, key)))) {
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
