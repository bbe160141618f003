/*
 * Static helpers for a composition pipeline: thin forwards to LayerShader, rounding up to a
 * multiple of four, copying a byte range of one file into another, and finding a media encoder by
 * MIME type. An instance is built with an AECompositionRunnable and, as its PtsCallback, passes
 * each reported pts on as encode progress.
 */
package com.lansosdk.box;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final public class CompositionBridge implements PtsCallback{
	

	static protected int shaderQueryB() {
		return LayerShader.gxo4(0);
	}
	static protected int shaderQueryA() {
		return LayerShader.gxo3(0);
	}
	static protected void initShader() {
		LayerShader.gio3();
	}
	
	static protected void shaderStep1(int a, int b, int c, int d) {
		LayerShader.gio1(a, b, c, d);
	}
	static protected void shaderStep2(int a) {
		LayerShader.gio2(a);
	}
	static protected void shaderStep3(int a, int b) {
		LayerShader.gxo2(a, b);
	}
	
	static protected void shaderStep4() {
		LayerShader.gxo1();
	}
	
	/**
	 * Passes origin 0,0, the given size and the GL_RGBA / GL_UNSIGNED_BYTE pair to
	 * LayerShader.gxo5.
	 */
	static protected void readPixelsRgba(int w, int h) {
		LayerShader.gxo5(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
	}
	/**
	 * Rounds up to the next multiple of 4: 10 gives x=2 and y=1, so (2+1)<<2 = 12; 8 stays 8 and 0
	 * stays 0.
	 */
	static protected long alignToFourBytes(long value) {
		long x = value / 4;
		long y = value % 4 == 0 ? 0 : 1;
		return (x + y) << 2;
	}
	
	static protected long copyFile(String inPath, long offset, long size, String outPath) {
		File inFile = new File(inPath);
		// An offset at or past the end copies nothing and returns 0.
		if (offset >= inFile.length()) {
			return 0;
		}
		try {
			FileInputStream fis = new FileInputStream(inFile);
			FileOutputStream outStream = new FileOutputStream(new File(outPath));
			long len = -1;
			// A size of -1, or any size larger than the file, is clamped to the whole file length;
			// the copy still starts at offset, so it ends at end of file.
			if (size == -1) {
				len = inFile.length();
			} else if (size > inFile.length()) {
				len = inFile.length();
			} else {
				len = size;
			}
			// Returns the bytes written, or 0 after an IOException.
			long count = copyStream(fis, offset, len, outStream);
			outStream.close();
			fis.close();
			return count;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	static protected long copyStream(FileInputStream inStream, long offset, long len, FileOutputStream outStream) {
		long total = 0;
		byte buffer[] = new byte[10240];
		try {
			if (offset > 0) {
				inStream.skip(offset);
			}
			if (len >= 0) {
				// Example: len 25000 runs 2 full 10240-byte reads, then one read of 25000 % 10240
				// = 4520 bytes; total counts the bytes actually written.
				long iterations = len / buffer.length;
				for (int i = 0; i < iterations; i++) {
					int read = inStream.read(buffer);
					// stop at end of stream
					if (read <= 0)
						break;
					outStream.write(buffer, 0, read);
					total += read;
				}
				int read = inStream.read(buffer, 0, (int) (len % buffer.length));
				if (read > 0) {
					outStream.write(buffer, 0, read);
					total += read;
				}
			} else if (len == -1) {
				int read = inStream.read(buffer);
				while (read > 0) {
					outStream.write(buffer, 0, read);
					total += read;
					read = inStream.read(buffer);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return total;
	}
	

	static  protected MediaCodecInfo findEncoder(String mime) {
		int numCodecs = MediaCodecList.getCodecCount();

		// Returns the first encoder, in MediaCodecList order, whose supported types include mime
		// ignoring case, or null when none does.
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecinfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecinfo.isEncoder()) {
                 continue;
			}
			String types[] = codecinfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mime)) {
					return codecinfo;
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * 定义混合过程中的pts回调监听.
	 */
	private AECompositionRunnable runnable;
	CompositionBridge(AECompositionRunnable runnable) {
		this.runnable=runnable;
	}
	@Override
	public final void onPts(long curpts) {
        runnable.onEncodeProgress(curpts);
	}
}
