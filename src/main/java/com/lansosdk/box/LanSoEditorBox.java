package com.lansosdk.box;

import java.io.File;

/**
 * Engine-wide settings: the directory of temporary files.
 */
public class LanSoEditorBox {
	/**
	 * Default is a lansongBox folder under the JVM temp directory; it is not created until
	 * setTempFileDir is called.
	 */
	private static String tempFileDir = System.getProperty("java.io.tmpdir") + File.separator + "lansongBox";

	public static String getTempFileDir() {
		return tempFileDir;
	}

	public static void setTempFileDir(String dir) {
		// A null dir is ignored and the current directory stays.
		if (dir != null) {
			tempFileDir = dir;
			// Created up front so temp files can be written there; a failed mkdirs is not
			// reported.
			new File(dir).mkdirs();
		}
	}

	/** Called by {@link AudioRecordProbe} when the microphone cannot be opened or read. */
	static void reportMicrophoneError() {
		LSOLog.e("The microphone cannot be opened or read.");
	}
}
