package com.mutualaffinity.hostplugin.utils;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class MyApplication extends Application {
	/**
	 * The app's image, video and audio cache directories on external storage, set when the app
	 * starts.
	 */
	public static String IMAGE_CACHE;
	public static String VIDEO_CACHE;
	public static String AUDIO_CACHE;

	@Override
	public void onCreate() {
		super.onCreate();
		String root = Environment.getExternalStorageDirectory() + File.separator + "tomato"
				+ File.separator;
		IMAGE_CACHE = root + "image";
		VIDEO_CACHE = root + "video";
		AUDIO_CACHE = root + "audio";
	}
}
