/*
 * Builds file paths for images, videos, audio and cached media under app-named folders in the
 * public Pictures and Movies directories. Each create method makes its folder on demand and
 * returns only a path; no file is created. Other helpers delete a file, test whether one exists
 * and empty the cache folder.
 */
package com.evratra.fbmessenger.statics;

import android.os.Environment;

import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.activities.MyApplication;

import java.io.File;

public class Directory {

	private final static String APP_NAME = MyApplication.APPLICATION.getString(R.string.app_name);
    private static final String PACKAGE_NAME = MyApplication.APPLICATION.getApplicationContext().getPackageName();


	/**
	 * The folder strings are fixed when the class initializes; they read
	 * MyApplication.APPLICATION, which must already be set.
	 */
	private final static String IMAGE_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + APP_NAME;
	private final static String VIDEO_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+ File.separator + APP_NAME;
	/**
	 * This is the same directory as VIDEO_FOLDER, so audio and video files with the same name
	 * differ only by extension.
	 */
	private final static String AUDIO_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)+ File.separator + APP_NAME;
	/**
	 * Nested inside the video folder, so clearCachDisk removes this subfolder and leaves the other
	 * videos alone.
	 */
	private final static String CACHE_FOLDER = VIDEO_FOLDER + File.separator + "che";


	/**
	 * The result of mkdirs is ignored, so a path is returned even if the folder could not be made;
	 * for example, name "a" gives ".../Pictures/<app name>/a.jpg".
	 */
	public static String createImagePath(String name) {
		File datadir= new File(IMAGE_FOLDER);

		if(!datadir.exists()) {
			datadir.mkdirs();
		}
		return datadir.getAbsolutePath() + File.separator + name+ ".jpg";
	}

	public static String createVideoPath(String name) {
		File datadir= new File(VIDEO_FOLDER);

		if(!datadir.exists()) {
			datadir.mkdirs();
		}
		return datadir.getAbsolutePath() + File.separator + name+ ".mp4";
	}

	public static String createAudioPath(String name) {
		File datadir= new File(AUDIO_FOLDER);

		if(!datadir.exists()) {
			datadir.mkdirs();
		}
		return datadir.getAbsolutePath() + File.separator + name+ ".mp4a";
	}

	public static String createCachedVideoPath(String name) {
		File datadir= new File(CACHE_FOLDER);
		if(!datadir.exists()){
			datadir.mkdirs();
		}
		return datadir.getAbsolutePath() + File.separator + name+ ".mp4";
	}

	public static String createCachedGifPath(String name) {
		File datadir= new File(CACHE_FOLDER);
		if(!datadir.exists()){
			datadir.mkdirs();
		}
		return datadir.getAbsolutePath() + File.separator + name+ ".gif";
	}

	public static void deleteFile(String path) {
		// The delete result is dropped, so a missing file raises no error.
		new File(path).delete();
	}

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	public static void clearCachDisk() {
		File datadir = new File(CACHE_FOLDER);
		if(datadir.exists()) {
			// A folder is deleted only once empty.
			for (File file : datadir.listFiles()) {
				// A subfolder that still holds files is not removed here, and then the folder
				// delete below fails silently.
				file.delete();
			}
			datadir.delete();
		}
	}
}
