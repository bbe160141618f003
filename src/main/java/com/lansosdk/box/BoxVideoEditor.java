// Device stand-in: the engine's built-in ffmpeg library is replaced by Debian's /usr/bin/ffmpeg,
// run through ProcessBuilder with the same arguments.
package com.lansosdk.box;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg-style editor commands.
 */
public class BoxVideoEditor {

	private volatile Process process;

	/**
	 * Runs one command, given as the arguments that follow "ffmpeg". Returns ffmpeg's exit code, 0
	 * when the output was written.
	 */
	public int executeVideoEditor(String[] cmds) {
		// -nostdin keeps ffmpeg from reading the console. "-v error" limits the output to errors,
		// and that output is what gets logged when the command fails.
		List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-v", "error"));
		args.addAll(Arrays.asList(cmds));
		try {
			// stderr is merged into stdout and drained below, so ffmpeg cannot block on a full
			// pipe before it exits.
			Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
			// Published before reading output, so cancel() on another thread can destroy this run.
			process = p;
			InputStream in = p.getInputStream();
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				log.write(buf, 0, n);
			}
			int ret = p.waitFor();
			if (ret != 0) {
				LSOLog.e("executeVideoEditor error " + ret + ": " + log.toString("UTF-8"));
			}
			return ret;
		} catch (Exception e) {
			LSOLog.e("executeVideoEditor error: " + e);
			return -1;
		}
	}

	/**
	 * Stops the command that is running; executeVideoEditor then returns a non-zero code.
	 */
	public void cancel() {
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}
}
