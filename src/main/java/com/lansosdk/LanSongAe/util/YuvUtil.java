/*
 * Converts, rotates, crops, scales and copies raw 4:2:0 frames and RGBA buffers in byte arrays,
 * writing into arrays the caller supplies. Plane offsets come from width * height: chroma starts
 * after luma, and in I420 the V plane starts a quarter of the luma size after U. rotate and scale
 * run one per-plane routine three times, once for Y and once for each half-size chroma plane. No
 * method allocates or checks array sizes, so callers must size the arrays for the layout used.
 */
package com.lansosdk.LanSongAe.util;

/**
 * Conversions between RGBA and the YUV 4:2:0 layouts the engine uses: NV21 (Y, then interleaved
 * V and U), NV12 (Y, then interleaved U and V) and I420 (Y, U and V planes). Strides are in bytes;
 * for RGBA a pixel is four bytes.
 */
public class YuvUtil {

	public static void nv21ToI420(byte[] nv21, int srcStride, byte[] i420, int dstStride, int width, int height) {
		int ySize = width * height;
		int q = ySize / 4;
		for (int row = 0; row < height; row++) {
			System.arraycopy(nv21, row * srcStride, i420, row * dstStride, width);
		}
		for (int row = 0; row < height / 2; row++) {
			for (int col = 0; col < width / 2; col++) {
				// Source chroma starts srcStride * height bytes in and keeps the stride, while
				// I420 planes are written packed at width / 2 per row. NV21 puts V first, so s + 1
				// is U.
				int s = srcStride * height + row * srcStride + col * 2;
				int d = row * (width / 2) + col;
				i420[ySize + d] = nv21[s + 1];
				i420[ySize + q + d] = nv21[s];
			}
		}
	}

	public static void i420ToNv21(byte[] i420, int srcStride, byte[] nv21, int dstStride, int width, int height) {
		int ySize = width * height;
		int q = ySize / 4;
		for (int row = 0; row < height; row++) {
			System.arraycopy(i420, row * srcStride, nv21, row * dstStride, width);
		}
		for (int row = 0; row < height / 2; row++) {
			for (int col = 0; col < width / 2; col++) {
				int s = row * (width / 2) + col;
				int d = dstStride * height + row * dstStride + col * 2;
				nv21[d] = i420[ySize + q + s];
				nv21[d + 1] = i420[ySize + s];
			}
		}
	}

	/** NV12 to I420. */
	public static void semiPlanarToPlanar(byte[] nv12, int srcStride, byte[] i420, int dstStride, int width, int height) {
		// Running the NV21 routine on NV12 swaps U and V, because the interleave order is
		// opposite; the loop swaps the two quarter-size planes back.
		nv21ToI420(nv12, srcStride, i420, dstStride, width, height);
		int ySize = width * height;
		int q = ySize / 4;
		for (int i = 0; i < q; i++) {
			byte t = i420[ySize + i];
			i420[ySize + i] = i420[ySize + q + i];
			i420[ySize + q + i] = t;
		}
	}

	/** Rotates an I420 frame of width x height clockwise into dst, which is height x width. */
	public static void rotate90(byte[] src, byte[] dst, int width, int height) {
		rotate(src, dst, width, height, 90);
	}

	public static void rotate180(byte[] src, byte[] dst, int width, int height) {
		rotate(src, dst, width, height, 180);
	}

	public static void rotate270(byte[] src, byte[] dst, int width, int height) {
		rotate(src, dst, width, height, 270);
	}

	private static void rotate(byte[] src, byte[] dst, int width, int height, int degree) {
		rotatePlane(src, 0, dst, 0, width, height, degree);
		int ySize = width * height;
		int q = ySize / 4;
		rotatePlane(src, ySize, dst, ySize, width / 2, height / 2, degree);
		rotatePlane(src, ySize + q, dst, ySize + q, width / 2, height / 2, degree);
	}

	private static void rotatePlane(byte[] src, int so, byte[] dst, int dof, int w, int h, int degree) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int d;
				if (degree == 90) {
					// At 90 degrees, source (x, y) lands at row x, column h - 1 - y. With w = 4
					// and h = 2, the top-left pixel goes to index 1, the top-right of the output.
					// Degrees other than 90 or 180 take the 270 branch.
					d = x * h + (h - 1 - y);
				} else if (degree == 180) {
					d = (h - 1 - y) * w + (w - 1 - x);
				} else {
					d = (w - 1 - x) * h + y;
				}
				dst[dof + d] = src[so + y * w + x];
			}
		}
	}

	/** NV21 to RGBA, with BT.601 video range. */
	public static void nv21ToRgba(byte[] nv21, int stride, byte[] rgba, int rgbaStride, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int yy = (nv21[y * stride + x] & 0xff) - 16;
				// Each 2x2 block shares one V, U pair, and x & ~1 rounds x down to that pair.
				int uvIndex = stride * height + (y / 2) * stride + (x & ~1);
				int v = (nv21[uvIndex] & 0xff) - 128;
				int u = (nv21[uvIndex + 1] & 0xff) - 128;
				// Y 16 gives c = 0, and Y 235 gives (298 * 219 + 128) >> 8 = 255, so video-range
				// luma stretches to full range. Luma below 16 is held at 0.
				int c = 298 * Math.max(0, yy);
				int p = y * rgbaStride + x * 4;
				rgba[p] = clamp((c + 409 * v + 128) >> 8);
				rgba[p + 1] = clamp((c - 100 * u - 208 * v + 128) >> 8);
				rgba[p + 2] = clamp((c + 516 * u + 128) >> 8);
				rgba[p + 3] = (byte) 0xff;
			}
		}
	}

	/** RGBA to a Y plane and an interleaved U, V plane (NV12), with BT.601 video range. */
	public static void rgbaToYuv(byte[] rgba, int stride, int width, int height, byte[] yPlane, byte[] uvPlane) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = y * stride + x * 4;
				int r = rgba[p] & 0xff;
				int g = rgba[p + 1] & 0xff;
				int b = rgba[p + 2] & 0xff;
				// White gives (220 * 255 + 128) >> 8 = 219, plus 16 = 235.
				yPlane[y * width + x] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// Chroma is taken from the top-left pixel of each 2x2 block only. U goes at an
				// even index, with V right after it.
				if ((y & 1) == 0 && (x & 1) == 0) {
					int i = (y / 2) * width + x;
					uvPlane[i] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					uvPlane[i + 1] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
	}

	/** Turns an RGBA image upside down. */
	public static void flipVertical(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
		for (int row = 0; row < height; row++) {
			System.arraycopy(src, row * srcStride, dst, (height - 1 - row) * dstStride, width * 4);
		}
	}

	public static void copyRgba(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
		for (int row = 0; row < height; row++) {
			System.arraycopy(src, row * srcStride, dst, row * dstStride, width * 4);
		}
	}

	/** Copies a 4:2:0 frame row by row: its luma rows, then its chroma rows. */
	public static void copyPlane(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
		// Copies height * 3 / 2 rows of width bytes with one stride, which fits semi-planar frames
		// whose chroma rows are as wide as luma rows.
		for (int row = 0; row < height * 3 / 2; row++) {
			System.arraycopy(src, row * srcStride, dst, row * dstStride, width);
		}
	}

	/** Cuts the w x h region at (x, y) out of an I420 frame of width x height. */
	public static void crop(byte[] src, int width, int height, byte[] dst, int x, int y, int w, int h) {
		for (int row = 0; row < h; row++) {
			System.arraycopy(src, (y + row) * width + x, dst, row * w, w);
		}
		int ySize = width * height;
		int cSize = w * h;
		for (int plane = 0; plane < 2; plane++) {
			int so = ySize + plane * ySize / 4;
			int dof = cSize + plane * cSize / 4;
			for (int row = 0; row < h / 2; row++) {
				// Chroma uses x / 2 and y / 2, so an odd origin shares chroma with the pixel
				// before it.
				System.arraycopy(src, so + (y / 2 + row) * (width / 2) + x / 2, dst, dof + row * (w / 2), w / 2);
			}
		}
	}

	/** Scales an I420 frame to outWidth x outHeight, bilinear. */
	public static void scale(byte[] src, byte[] dst, int width, int height, int outWidth, int outHeight) {
		scalePlane(src, 0, width, height, dst, 0, outWidth, outHeight);
		int ySize = width * height;
		int oSize = outWidth * outHeight;
		scalePlane(src, ySize, width / 2, height / 2, dst, oSize, outWidth / 2, outHeight / 2);
		scalePlane(src, ySize + ySize / 4, width / 2, height / 2, dst, oSize + oSize / 4, outWidth / 2, outHeight / 2);
	}

	private static void scalePlane(byte[] src, int so, int w, int h, byte[] dst, int dof, int ow, int oh) {
		for (int y = 0; y < oh; y++) {
			// The end rows map onto each other. With h = 4 and oh = 7, row 3 gives fy = 1.5 and
			// blends rows 1 and 2 equally. A single output row reads row 0, and the min below
			// keeps y1 in range at the last row.
			float fy = oh > 1 ? (float) y * (h - 1) / (oh - 1) : 0;
			int y0 = (int) fy;
			int y1 = Math.min(h - 1, y0 + 1);
			float ty = fy - y0;
			for (int x = 0; x < ow; x++) {
				float fx = ow > 1 ? (float) x * (w - 1) / (ow - 1) : 0;
				int x0 = (int) fx;
				int x1 = Math.min(w - 1, x0 + 1);
				float tx = fx - x0;
				float top = (src[so + y0 * w + x0] & 0xff) * (1 - tx) + (src[so + y0 * w + x1] & 0xff) * tx;
				float bottom = (src[so + y1 * w + x0] & 0xff) * (1 - tx) + (src[so + y1 * w + x1] & 0xff) * tx;
				dst[dof + y * ow + x] = (byte) Math.round(top * (1 - ty) + bottom * ty);
			}
		}
	}

	private static byte clamp(int v) {
		// 255 casts to byte -1, bits 0xff, which readers recover with & 0xff.
		return (byte) Math.max(0, Math.min(255, v));
	}
}
