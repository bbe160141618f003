// Device stand-in: the engine's native AAC encoder is replaced by Debian's ffmpeg. The PCM blocks
// are written to a raw file and encoded to AAC when the mix finishes.
package com.lansosdk.box;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes the mixed 16-bit stereo 44100 Hz PCM of an audio mix to an AAC file.
 */
public class BoxEncoder {
	private String pcmPath;
	private FileOutputStream pcmOut;

	/** Opens a new raw file the blocks go to. */
	final boolean open() {
		pcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".pcm");
		try {
			pcmOut = new FileOutputStream(pcmPath);
			return true;
		} catch (IOException e) {
			LSOLog.e("BoxEncoder open error: " + e);
			return false;
		}
	}

	/** Writes one block; the time is in milliseconds and the blocks come in order. */
	public void encodePcm(byte[] samples, long ptsMs) {
		// Blocks that come before open or after finish are dropped.
		if (pcmOut != null) {
			try {
				pcmOut.write(samples);
			} catch (IOException e) {
				LSOLog.e("BoxEncoder write error: " + e);
			}
		}
	}

	/** Encodes what was written to AAC in dstPath; true when the file was written. */
	final boolean finish(String dstPath) {
		FileUtils2.closeQuietly(pcmOut);
		pcmOut = null;
		// The input arguments must match the mix's block layout. "-f mp4" sets the container
		// whatever the output name's extension.
		int ret = new BoxVideoEditor().executeVideoEditor(new String[] {"-f", "s16le", "-ac", "2", "-ar", "44100",
				"-i", pcmPath, "-acodec", "aac", "-f", "mp4", "-y", dstPath});
		// The raw file is deleted even when the encode fails.
		FileUtils2.deleteFile(pcmPath);
		return ret == 0;
	}
}
