package frame.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataCache {
	public static final Map<String, Object> memory = new ConcurrentHashMap<String, Object>();
	static final DataStorage storage = new DataStorage();
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Stores the value in memory, then on external storage, on a background thread.
	 */
	public static void put(String key, Object value) {
		executor.execute(new CachePutTask(key, value));
	}
}
