package frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
	private static final String NAME = "frame";
	/** The preferences opened by the last call with a context, read by isFlagSet. */
	private static SharedPreferences prefs;

	private static SharedPreferences get(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs;
	}

	public static long getLong(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Reads the stored boolean without a context; false before any call has opened the
	 * preferences.
	 */
	public static boolean isFlagSet(String key) {
		return prefs != null && prefs.getBoolean(key, false);
	}
}
