/*
 * Stores strings as files in an "imagine" folder under the app cache directory and reads them
 * back, and builds on that to persist a User as JSON in a file named "self". Writes and reads
 * swallow I/O errors after a debug log, so a caller sees a missing or unreadable file only as a
 * null from readCacheFile. Because the system may clear the cache directory, loadUser can return
 * null even after a saveUser.
 */
package com.syvefen.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.syvefen.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CacheFiles {

	private static final String logTag = CacheFiles.class.getSimpleName();

	public static void deleteCacheFile(Context context, String name) {
		File cacheDir = context.getCacheDir();

		File imagineCacheDir = new File(cacheDir, "imagine");
		File file = new File(imagineCacheDir, name);
		file.delete();
	}

	public static void writeCacheFile(Context context, String name, String content) {
		File cacheDir = context.getCacheDir();
		File imagineCacheDir = new File(cacheDir, "imagine");
		// mkdir creates just this one folder, which is enough because the cache directory itself
		// already exists; its result is ignored, since a folder that already exists is fine.
		imagineCacheDir.mkdir();
		FileOutputStream fos;
		try {
			File file = new File(imagineCacheDir, name);
			// A null content removes the file instead of writing, so writeCacheFile(context, name,
			// null) behaves like deleteCacheFile.
			if (content == null) {
				file.delete();
			} else {
				fos = new FileOutputStream(file);
				try {
					fos.write(content.getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			Log.d(logTag, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(logTag, e.getMessage(), e);
		}

	}

	public static String readCacheFile(Context context, String name) {
		File cacheDir = context.getCacheDir();
		File imagineCacheDir = new File(cacheDir, "imagine");
		try {
			File summaryFile = new File(imagineCacheDir, name);
			FileInputStream fis = new FileInputStream(summaryFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			StringBuilder summary = new StringBuilder();
			String line;
			try {
				// readLine strips line endings, so a file holding "a\nb" comes back as "ab"; the
				// single-line JSON that Gson writes is unaffected.
				while ((line = reader.readLine()) != null) {
					summary.append(line);
				}
			} finally {
				reader.close();
			}
			return summary.toString();
		} catch (FileNotFoundException e) {
			Log.d(logTag, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(logTag, e.getMessage(), e);
		}

		return null;
	}

	public static void saveUser(Context context, User user) {
		// Gson turns a null user into the text "null", which loadUser parses back to null.
		CacheFiles.writeCacheFile(context, "self", new Gson().toJson(user));
	}

	public static User loadUser(Context context) {
		String data = CacheFiles.readCacheFile(context, "self");
		if (data == null) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(data, User.class);
	}

}
