package com.lansosdk.box;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Temporary files of the engine, in {@link LanSoEditorBox#getTempFileDir()}, and the cache
 * directories {@link HardwareCheck} sets up.
 */
public class FileUtils2 {
	public static String renderCacheDir;
	public static String videoCacheDir;
	public static String videoDraftDir;

	private static int counter = 0;

	/** A new path with the given suffix in dir; the file is not created. */
	public static synchronized String createTempFile(String dir, String suffix) {
		File folder = new File(dir);
		folder.mkdirs();
		// Works with or without the dot: "m4a" and ".m4a" both give .m4a.
		String ext = suffix.startsWith(".") ? suffix : "." + suffix;
		File file;
		do {
			// Milliseconds plus an ever-growing counter keep names distinct in this process. The
			// exists check skips names taken by files from earlier runs.
			file = new File(folder, "lso_" + System.currentTimeMillis() + "_" + (counter++) + ext);
		} while (file.exists());
		return file.getAbsolutePath();
	}

	/** A new .mp4 path in the temp directory, for video, audio or raw frame data. */
	public static String newTempFilePath() {
		return createTempFile(LanSoEditorBox.getTempFileDir(), ".mp4");
	}

	/** True when the file exists and is not empty. */
	public static boolean fileExist(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Empty files count as missing, so a zero-length output reads as a failure.
		return file.isFile() && file.length() > 0;
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LSOLog.e("closeQuietly: " + e);
			}
		}
	}

	/** The extension without the dot, or "" when there is none. */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Only the file name is searched, at its last dot: a.tar.gz gives gz and .bashrc gives
		// bashrc.
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Writes the bytes to a new temp file and returns its path, or null when the write fails. */
	public static String saveToFile(byte[] data) {
		String path = createTempFile(LanSoEditorBox.getTempFileDir(), ".yuv");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return path;
		} catch (IOException e) {
			LSOLog.e("saveToFile error: " + e);
			return null;
		}
	}

	/** Writes ARGB pixels to path as RGBA bytes. */
	public static void writePixelsToFile(String path, int[] argb) {
		byte[] rgba = new byte[argb.length * 4];
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			// ARGB int to R, G, B, A bytes: 0x80FF0000 gives FF 00 00 80.
			rgba[i * 4] = (byte) (p >> 16);
			rgba[i * 4 + 1] = (byte) (p >> 8);
			rgba[i * 4 + 2] = (byte) p;
			rgba[i * 4 + 3] = (byte) (p >>> 24);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(rgba);
		} catch (IOException e) {
			// Write errors are only logged; the caller gets no signal.
			LSOLog.e("writePixelsToFile error: " + e);
		}
	}

	/** Creates the cache and draft directories. */
	public static void initDirs() {
		for (String dir : new String[] {renderCacheDir, videoCacheDir, videoDraftDir}) {
			// Unset directories are skipped.
			if (dir != null) {
				new File(dir).mkdirs();
			}
		}
	}

	/** Deletes the files in the render cache directory. */
	public static void clearFrameCache() {
		// Only files directly in the directory; nothing happens when it is unset or missing.
		File[] files = renderCacheDir == null ? null : new File(renderCacheDir).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
