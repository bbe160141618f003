/*
 * Stitches a list of images top to bottom into one PNG file. mingle reads only each image's
 * bounds, skips files that fail to decode, and turns each header/tail pair into a row range inside
 * its image. mergeScaled then scales every image to the widest width and shrinks the whole result
 * when its pixel count passes the limit. It streams the chosen rows one at a time to a PNGJ
 * writer. setOutputPath must be called before mingle, and the limit and path are instance state
 * shared by every call.
 */
package com.dalmeren.picture.stitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import com.dalmeren.picture.bitmap.BitmapUtils2;
import com.dalmeren.picture.bitmap.ImageSize;
import com.dalmeren.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 将多张图片按照你指定的header-offset和tail-offset合并成一个图片
 * 
 */
public class BitmapMingler {
	/**
	 * A pixel budget, not bytes, compared with the stitched image's pixel count; the default
	 * 8,388,608 equals what setMemoryLimit(16) would store.
	 */
	private int memoryLimit = 2 * 1024 * 1024 * 2;

	/**
	 * 进度回调
	 * 
	 */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * 设置图片可以占用的最大内存空间(mb)
	 * 
	 * @param memoryLimitInMB
	 */
	public void setMemoryLimit(int memoryLimitInMB) {
		// Divides the byte count by 2 to get pixels, e.g. 4 MB gives 2,097,152; a result of zero
		// or less turns off the scale-down, since mergeScaled checks memoryLimit > 0.
		memoryLimit = memoryLimitInMB * 1024 * 1024 / 2;
	}

	private String outputPath;

	/**
	 * 设置最后合并图片输出的路径
	 * 
	 * @param path
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public String mingle(List<String> imgPaths, List<Pair<Integer, Integer>> headerTailOffset) {
		return mingle(imgPaths, headerTailOffset, null);
	}

	/**
	 * 根据输入图片列表，合并成一个大图；同时，你可以指定每张图的有效区域(这样没有意义的区域，你可以手动去掉)
	 * 
	 * @param imgPaths
	 *            待合并的图片列表
	 * @param headerTailOffset
	 *            每张图的有效区域；List Pair first:header offset，second:tail offset
	 * @param progressListener
	 *            合并进度
	 * @return
	 */
	public String mingle(List<String> imgPaths, List<Pair<Integer, Integer>> headerTailOffset, ProgressListener progressListener) {
		// Both lists must be non-null with no null elements, and their indices pair up one to one.
		validateElements(imgPaths);
		validateElements(headerTailOffset);
		if (imgPaths.size() != headerTailOffset.size()) {
			throw new IllegalArgumentException("Bitmap's list size should equals to topBottom's list.");
		}
		if (outputPath == null) {
			throw new IllegalArgumentException("You should set target image path first.");
		}
		List<String> imgValidPaths = new ArrayList<String>();
		List<Pair<Integer, Integer>> headerTailOffsetValid = new ArrayList<Pair<Integer, Integer>>();
		List<ImageSize> imagesize = new ArrayList<ImageSize>();
		// 获取每张图的大小信息
		for (int i = 0; i < imgPaths.size(); i++) {
			String imgPath = imgPaths.get(i);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only the dimensions are read; a zero width or height marks
			// the file as undecodable, and it is dropped together with its offset pair.
			BitmapFactory.decodeFile(imgPath, options);
			if (options.outHeight != 0 && options.outWidth != 0) {
				Pair<Integer, Integer> bt = headerTailOffset.get(i);
				ImageSize ims = new ImageSize(options.outWidth, options.outHeight);
				int first;
				int second;
				// 启示&结束不得越出图片外面
				first = bt.first;
				second = bt.second;
				// Reversed offsets are swapped and then clamped, e.g. (500, 100) on a 400-row
				// image becomes (100, 400).
				if (first > second) {
					int temp = first;
					first = second;
					second = temp;
				}
				if (first < 0) {
					first = 0;
				}
				if (second > ims.getHeight()) {
					second = ims.getHeight();
				}
				imagesize.add(ims);
				imgValidPaths.add(imgPath);
				headerTailOffsetValid.add(new Pair<Integer, Integer>(first, second));
			} else {
				LogUtils.logInfo("BitmapMingler", "imgPath " + imgPath + "can not decode");
			}
		}
		if (imgValidPaths.size() == 0) {
			return null;
		}
		return mergeScaled(imagesize, imgValidPaths, headerTailOffsetValid, progressListener);
	}

	private String mergeScaled(List<ImageSize> imageSizes, List<String> imgPaths, List<Pair<Integer, Integer>> headerTailOffset, ProgressListener progressListener) {
		// 所有图片的最大宽度
		int maxWidth = 0;
		for (int i = 0; i < imgPaths.size(); i++) {
			maxWidth = Math.max(maxWidth, imageSizes.get(i).getWidth());
		}
		List<Float> scales = new ArrayList<Float>();
		// 计算每张图放大的比例
		for (int i = 0; i < imgPaths.size(); i++) {
			// The ratio that brings each image to the widest width, e.g. widths 720 and 1080 give
			// 1.5 and 1.0.
			scales.add(1f * maxWidth / imageSizes.get(i).getWidth());
		}
		int totalPixels = 0;
		for (int i = 0, n = imgPaths.size(); i < n; i++) {
			Pair<Integer, Integer> element = headerTailOffset.get(i);
			if (element != null) {
				totalPixels += (int) ((element.second - element.first) * scales.get(i)) * maxWidth;
			}
		}
		int size = 1;
		if (totalPixels > memoryLimit && memoryLimit > 0) {
			// Divisor for both dimensions, so the area falls by size squared: 20,000,000 pixels
			// against 8,388,608 gives sqrt(2.38) ≈ 1.54, rounded up to 2, quartering the area.
			size = (int) Math.ceil(Math.sqrt(1f * totalPixels / memoryLimit));
		}

		maxWidth /= size;
		for (int i = 0, n = imgPaths.size(); i < n; i++) {
			Pair<Integer, Integer> element = headerTailOffset.get(i);
			if (element != null) {
				float scaleRatio = scales.get(i) / size;
				scales.set(i, scaleRatio);
				// Offsets are moved into scaled coordinates so they index rows of scaledBitmap
				// below.
				int top = (int) (element.first * scaleRatio);
				int bottom = (int) (element.second * scaleRatio);
				Pair<Integer, Integer> newElement = new Pair<Integer, Integer>(top, bottom);
				headerTailOffset.set(i, newElement);
			}
		}

		int totalHeight = 0;
		for (int i = 0; i < headerTailOffset.size(); i++) {
			Pair<Integer, Integer> element = headerTailOffset.get(i);
			totalHeight += (element.second - element.first);
		}

		LogUtils.logInfo("BitmapMingler", "createBitmap width:" + maxWidth);
		LogUtils.logInfo("BitmapMingler", "createBitmap totalHeight:" + totalHeight);
		PngWriter writer;
		try {
			// 8-bit channels without alpha, so rows are written as RGB; if the writer can't be
			// created, null is returned.
			writer = new PngWriter(new File(outputPath), new ImageInfo(maxWidth, totalHeight, 8, false));
			writer.setCompLevel(0xFFFFFFFF);
			writer.setFilterType(FilterType.FILTER_NONE);
		} catch (RuntimeException e) {
			return null;
		}

		// One row buffer serves every output row; outPixelsRow wraps it and is refilled from
		// inPixels before each writeRow.
		int[] inPixels = new int[maxWidth];
		ImageLineInt outPixelsRow = new ImageLineInt(writer.imgInfo, inPixels);

		int hasMingled = 0;
		int percent = 0;
		for (int i = 0; i < imgPaths.size(); i++) {
			Pair<Integer, Integer> topBottom = headerTailOffset.get(i);
			Bitmap bitmap = BitmapFactory.decodeFile(imgPaths.get(i));
			float scaleRatio = scales.get(i);
			// Each source is scaled by its own ratio, so its width comes to about maxWidth, less
			// any float truncation.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleRatio), (int) (bitmap.getHeight() * scaleRatio), false);
			int singleWidth = scaledBitmap.getWidth();
			int singleStart = topBottom.first;
			int singleHeight = topBottom.second - topBottom.first;
			LogUtils.logInfo("BitmapMingler", "scaleRatio:" + scaleRatio);
			LogUtils.logInfo("BitmapMingler", "scaled width:" + singleWidth);

			for (int y = 0; y < singleHeight; y++) {
				int lastPercent = percent;
				scaledBitmap.getPixels(inPixels, 0, maxWidth, 0, singleStart + y, singleWidth, 1);
				ImageLineHelper.setPixelsRGB8(outPixelsRow, inPixels);
				writer.writeRow(outPixelsRow);
				if (progressListener != null) {
					hasMingled++;
					// Progress is counted only when a listener is set, and the listener is called
					// only when the integer percent changes.
					percent = 100 * hasMingled / totalHeight;
					if (percent != lastPercent) {
						progressListener.onProgress(percent);
					}
				}
			}
			// Recycling after each image keeps at most one decoded bitmap and its scaled copy in
			// memory; the isRecycled checks cover createScaledBitmap handing back the source when
			// no resize is needed.
			if (!scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// end must come before close so the image is completed; the file is then handed to the
		// media scanner.
		writer.end();
		writer.close();
		BitmapUtils2.scanFile(outputPath);
		return outputPath;
	}

	/**
	 * Throws on a null list or on the first null element, naming its index.
	 */
	private void validateElements(List<?> list) {
		if (list == null) {
			throw new IllegalArgumentException("list should not be null!");
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == null) {
				throw new IllegalArgumentException("The element index=" + i + " in the list is null");
			}
		}
	}
}
