package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on paths; each reports failure by its return value.
 */
public class FileHelper {

	public static boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean deleteFolder(String path) {
		return path != null && deleteTree(new File(path));
	}

	private static boolean deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		return file.delete();
	}

	public static boolean createParentDirs(String path) {
		File parent = new File(path).getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	/**
	 * True when the file exists or could be created (with its folders).
	 */
	public static boolean checkOrCreateFile(String path) {
		File file = new File(path);
		try {
			return file.exists() || (createParentDirs(path) && file.createNewFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies the file at src to dst (destination first).
	 */
	public static boolean copyFile(String dst, String src) {
		if (src == null || dst == null || !new File(src).isFile()) {
			return false;
		}
		createParentDirs(dst);
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			new File(dst).delete();
			return false;
		}
	}

	/**
	 * Writes the bitmap as a JPEG of full quality.
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		createParentDirs(path);
		try {
			OutputStream out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}
}
