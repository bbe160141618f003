// Device stand-in for the engine's native library. Its GL part does not run without a GPU: the
// frame steps succeed without drawing, programs and uniform locations are plain numbers, and the
// matrices are computed with android.opengl.Matrix. Its file part is real: files are decoded
// through com.lansosdk.LanSongAe.decoder.FrameDecoder (ffmpeg), raw files are read and written
// with java.io, and image sizes come from BitmapFactory. The tempo change of AudioResampler keeps
// the samples as they are.
package com.lansosdk.box;

import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Entry points of the engine's native library.
 */
public class LayerShader {
	/** Encoders use a raised bitrate. */
	public static boolean useEditBitrate = false;
	/** Encoders use the bitrate suggested for the size. */
	public static boolean useSuggestedBitrate = false;

	/**
	 * Program numbers start at 1 and only grow, so a created program is not 0.
	 */
	private static int nextProgram = 1;

	// ---- frame steps: clearing to a colour with a mode, then drawing, then ending ----

	public static boolean beginFrame(float r, float g, float b, float a, int mode) {
		// None of the frame steps draw anything; each reports success so the caller's frame goes
		// on.
		return true;
	}

	public static boolean beginDraw(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean applyClearColor(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean bind(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean buildLayer(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean clear(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean clearColor(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean clearFrame(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean clearScreen(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean drawBackground(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean prepareFrame(float r, float g, float b, float a, int mode) {
		return true;
	}

	public static boolean render(float r, float g, float b, float a, int mode) {
		return true;
	}

	/**
	 * The end-of-frame steps do nothing and can be called in any order.
	 */
	public static void endDraw() {
	}

	public static void endFrame() {
	}

	public static void finish() {
	}

	public static void finishDraw() {
	}

	public static void finishFrame() {
	}

	public static void finishLayer() {
	}

	public static void flush() {
	}

	public static void flushFrame() {
	}

	public static void present() {
	}

	public static void unbind() {
	}

	/**
	 * No vertices are drawn; the count is ignored.
	 */
	public static void drawArrays(int vertexCount) {
	}

	public static void b(int vertexCount) {
	}

	// ---- render thread state ----

	public static void init() {
	}

	public static void initShader() {
	}

	public static void prepare() {
	}

	public static void prepareShader() {
	}

	public static void precompile() {
	}

	public static void setup() {
	}

	public static void setupShaders() {
	}

	public static void useProgram() {
	}

	public static void enableEditMode() {
	}

	public static void enableVerticalFlip() {
	}

	public static void enableYuvFilter() {
	}

	public static void onRenderStart() {
	}

	public static void onRenderStop() {
	}

	public static void release() {
	}

	public static void releaseProgram() {
	}

	public static void releaseProgramHandler(int program) {
	}

	public static void releaseShader() {
	}

	public static void releaseShaders() {
	}

	public static void releaseState() {
	}

	public static void resetState() {
	}

	public static void gio1(int a, int b, int c, int d) {
	}

	public static void gio2(int a) {
	}

	public static void gio3() {
	}

	public static void gxo1() {
	}

	public static void gxo2(int width, int height) {
	}

	/** Reads back pixels; nothing is rendered, so there is nothing to read. */
	public static void gxo5(int x, int y, int width, int height, int format, int type) {
	}

	public static int gxo3(int index) {
		return 0;
	}

	public static int gxo4(int index) {
		return 0;
	}

	// ---- programs and uniform locations ----

	public static synchronized int createProgram(int type) {
		// Synchronized so programs created on different threads get distinct numbers.
		return nextProgram++;
	}

	/**
	 * The range flag is ignored; a YUV program is just another number.
	 */
	public static int createYuvProgram(boolean fullRange) {
		return createProgram(0);
	}

	public static int gxo8() {
		return createProgram(0);
	}

	public static int vxo1() {
		return createProgram(0);
	}

	public static int vxo2() {
		return createProgram(0);
	}

	public static int vf1() {
		return createProgram(0);
	}

	public static int vf2() {
		return createProgram(0);
	}

	/**
	 * Locations are fixed per uniform and the same for every program, from 0 for position up to
	 * 31.
	 */
	public static int getPostion(int program) {
		return 0;
	}

	public static int getTexCoord(int program) {
		return 1;
	}

	public static int getPMatrix(int program) {
		return 2;
	}

	public static int getTMatrix(int program) {
		return 3;
	}

	public static int getRedHandler(int program) {
		return 4;
	}

	public static int getGreenHandler(int program) {
		return 5;
	}

	public static int getBlueHandler(int program) {
		return 6;
	}

	public static int getAlphaHandler(int program) {
		return 7;
	}

	public static int cen1(int program) {
		return 8;
	}

	public static int cen2(int program) {
		return 9;
	}

	public static int cen3(int program) {
		return 10;
	}

	public static int cen4(int program) {
		return 11;
	}

	public static int cen5(int program) {
		return 12;
	}

	public static int cen6(int program) {
		return 13;
	}

	public static int cen7(int program) {
		return 14;
	}

	public static int cen8(int program) {
		return 15;
	}

	public static int cen9(int program) {
		return 16;
	}

	public static int cen10(int program) {
		return 17;
	}

	public static int cen11(int program) {
		return 18;
	}

	public static int cen12(int program) {
		return 19;
	}

	public static int cen13(int program) {
		return 20;
	}

	public static int cen14(int program) {
		return 21;
	}

	public static int cen15(int program) {
		return 22;
	}

	public static int cen16(int program) {
		return 23;
	}

	public static int uxo1(int program) {
		return 24;
	}

	public static int uxo2(int program) {
		return 25;
	}

	public static int uxo3(int program) {
		return 26;
	}

	public static int uxo4(int program) {
		return 27;
	}

	public static int uxo5(int program) {
		return 28;
	}

	public static int uxo6(int program) {
		return 29;
	}

	public static int uxo7(int program) {
		return 30;
	}

	public static int uxo8(int program) {
		return 31;
	}

	// ---- matrices ----

	public static void mtx10(float[] m, int offset) {
		// Each matrix is 16 floats in column-major order at offset, so m needs offset + 16
		// elements.
		Matrix.setIdentityM(m, offset);
	}

	public static void mtx11(float[] m, int offset, float x, float y, float z) {
		Matrix.translateM(m, offset, x, y, z);
	}

	public static void mtx12(float[] m, int offset, float angle, float x, float y, float z) {
		Matrix.rotateM(m, offset, angle, x, y, z);
	}

	public static void mtx13(float[] m, int offset, float x, float y, float z) {
		Matrix.scaleM(m, offset, x, y, z);
	}

	/**
	 * result = lhs x rhs. android.opengl.Matrix leaves the result undefined when it overlaps lhs
	 * or rhs.
	 */
	public static void mtx23(float[] result, int ro, float[] lhs, int lo, float[] rhs, int rhsOffset) {
		Matrix.multiplyMM(result, ro, lhs, lo, rhs, rhsOffset);
	}

	// ---- encoder settings ----

	/** Seconds between key frames. */
	public static int getIFrameInterval() {
		// One key frame per second of video.
		return 1;
	}

	// ---- files ----

	/** Opens a video for decoding; 0 when it cannot be read. */
	public static long fox1(String path) {
		return FrameDecoder.open(path);
	}

	public static void fox3(long handle) {
		FrameDecoder.close(handle);
	}

	/** Whether the decode of a handle has reached the end. */
	public static boolean fox4(long handle) {
		return FrameDecoder.isEnd(handle);
	}

	/**
	 * Reads up to length bytes of a file from byte offset into buf. Returns the count read, 0 at
	 * the end of the file, or -1 when the file cannot be read.
	 */
	public static int fox5(String path, byte[] buf, int length, int offset) {
		// A missing file throws FileNotFoundException, an IOException, and gives -1. A buf shorter
		// than length throws IndexOutOfBoundsException, which is not caught.
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			// An offset at or past the end gives 0 without seeking.
			if (offset >= f.length()) {
				return 0;
			}
			f.seek(offset);
			int total = 0;
			// A single read may return fewer bytes, so reading loops until length bytes or the end
			// of the file; a short count means the end came first.
			while (total < length) {
				int n = f.read(buf, total, length - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			return total;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Reads frame number index of a file of raw frames of width x height, RGBA when the buffer
	 * holds four bytes a pixel and 4:2:0 YUV otherwise. Returns the bytes read, or -1.
	 */
	public static int fox51(String path, byte[] buf, int length, int index, int width, int height, int flags) {
		// The buffer size picks the layout. At 640x480 an RGBA frame is 1228800 bytes and a YUV
		// frame 460800, so YUV frame 3 starts at byte 1382400.
		int frameSize = length >= width * height * 4 ? width * height * 4 : width * height * 3 / 2;
		// Reads no more than one frame, even into a larger buffer.
		return fox5(path, buf, Math.min(length, frameSize), index * frameSize);
	}

	/** Appends the bytes to the file at path. */
	public static void fox57(String path, byte[] data, int length) {
		// Opens in append mode, creating the file if needed. Failures are only logged.
		try (FileOutputStream out = new FileOutputStream(path, true)) {
			out.write(data, 0, length);
		} catch (IOException e) {
			LSOLog.e("write file error: " + path + " " + e);
		}
	}

	public static int getImageWidth(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is read, so no pixels are allocated. An unreadable file leaves the size
		// at -1.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth;
	}

	public static int getImageHeight(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outHeight;
	}

	// ---- tempo change of 16-bit PCM ----

	public static long st1() {
		// Every call gets handle 1; st3 frees nothing.
		return 1;
	}

	/** Returns the bytes of the samples left in place. */
	public static int st2(long handle, byte[] samples, float tempo, float rate, int length, int channels, int bytesPerSample, int sampleRate) {
		// Tempo and rate are ignored: the samples stay unchanged and the full length is reported.
		return length;
	}

	public static void st3(long handle) {
	}
}
