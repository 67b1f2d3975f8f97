/*
 * Static helpers that send a tagged message to Android's debug or info log.
 */
package com.mutualaffinity.hostplugin.utils;

import android.util.Log;

public class AppLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
