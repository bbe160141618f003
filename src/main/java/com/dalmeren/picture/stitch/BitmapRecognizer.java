/*
 * Finds where two equal-width images overlap. MatchTask reduces each row to a sum of sampled
 * channel values and strips leading and trailing rows that match in both images at the same index.
 * It then tries every pair of remaining start rows, scoring runs of matching rows and favouring
 * runs low in the first image and high in the second. createTask wraps the callback in
 * CallbackPoster, so results reach the caller on the main thread while run() works on whatever
 * thread calls it. The cancelled flag is read only between phases.
 */
package com.dalmeren.picture.stitch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dalmeren.util.LogUtils;

/**
 * 智能识别两张图片相同的重叠区域
 *  
 * 
 */
public class BitmapRecognizer {
	public static String  TAG="BitmapRecognizer";

	/*
	 * 回调接口
	 */
	public interface RecognizeCallback {

		/**
		 * 成功识别图片叠边区
		 * 
		 * @param result
		 */
		void onMatch(MatchResult result);

		/**
		 * 取消
		 */
		void onCancel();

		/**
		 * 识别失败
		 */
		void onFailure();
	}

	public static class MatchResult {
		public int firstOffset; // 识别到的第一张图的叠边区
		public int secondOffset; // 识别到第二张图的叠边区
	}

	/**
	 * 创建识别任务，可以调用#run() 来识别
	 * 
	 * @param firstBitmap
	 *            第一张图
	 * @param secondBitmap
	 *            第二张图
	 * @param callback
	 *            识别结果回调
	 * @return 识别任务
	 */
	public MatchTask createTask(Bitmap firstBitmap, Bitmap secondBitmap, @NonNull RecognizeCallback callback) {
		MatchTask task = new MatchTask();
		task.firstBitmap = firstBitmap;
		task.secondBitmap = secondBitmap;
		task.callback = new CallbackPoster(callback);
		return task;
	}

	// Wrap callback method post to UI thread
	private class CallbackPoster implements RecognizeCallback {
		RecognizeCallback callback;
		Handler handler;

		CallbackPoster(@NonNull RecognizeCallback c) {
			callback = c;
		}

		/**
		 * Creates the main-looper handler on first use; the second null check under the lock keeps
		 * concurrent first callbacks from building two.
		 */
		private void ensureHandler() {
			if (handler == null) {
				synchronized (this) {
					if (handler == null) {
						handler = new Handler(Looper.getMainLooper());
					}
				}
			}
		}

		@Override
		public void onMatch(final MatchResult result) {
			ensureHandler();
			// Posting rather than calling means the caller's onMatch runs later on the main
			// thread, even when run() itself executes there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMatch(result);
				}
			});
		}

		@Override
		public void onCancel() {
			ensureHandler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCancel();
				}
			});
		}

		@Override
		public void onFailure() {
			ensureHandler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure();
				}
			});
		}
	}

	public class MatchTask implements Runnable {
		int[] firstRowSums; // 第一张图片中每一行的像素和
		int[] secondRowSums;
		Bitmap firstBitmap;
		Bitmap secondBitmap;
		RecognizeCallback callback;
		/**
		 * When true at a phase boundary, run() reports onCancel and returns without a result.
		 */
		boolean cancelled = false;

		@Override
		public void run() {
			if (firstBitmap == null || secondBitmap == null) {
				throw new NullPointerException("Bitmap is null.");
			}
			if (callback == null) {
				throw new NullPointerException("Callback is null.");
			}
			int firstWidth = firstBitmap.getWidth();
			int secondWidth = secondBitmap.getWidth();
			if (firstWidth != secondWidth) {
				// 图片宽度不同;
				callback.onFailure();
				return;
			}
			int firstHeight = firstBitmap.getHeight();
			int secondHeight = secondBitmap.getHeight();
			// 存储每张图片每行像素之和（考虑一半的像素)
			firstRowSums = new int[firstHeight];
			secondRowSums = new int[secondHeight];

			int[] rowPixels = new int[firstWidth];
			// 提取每一行像素
			// 计算每一行像素之和,这样就可以判断一行图像是不是同样颜色的背景
			for (int y = 0; y < firstHeight; y++) {
				int sum = 0;
				// 每一行遍历像素
				firstBitmap.getPixels(rowPixels, 0, firstWidth, 0, y, firstWidth, 1);
				for (int x = 0; x < firstWidth; x += 2) {// 取一半的像素做运算
					int c = rowPixels[x];
					// Adds bits 8-15, 16-23 and 24-31 of the ARGB int (green, red and alpha; blue
					// is left out); with every second pixel sampled, a 1080-wide row sums 540
					// pixels, at most 413,100.
					sum += (c >> 8 & 0xFF) + (c >> 16 & 0xFF) + (c >> 24 & 0xFF);
				}
				firstRowSums[y] = sum;
			}
			if (cancelled) {
				callback.onCancel();
				return;
			}
			for (int y = 0; y < secondHeight; y++) {
				int sum = 0;
				// 每一行遍历像素
				secondBitmap.getPixels(rowPixels, 0, firstWidth, 0, y, secondWidth, 1);
				for (int x = 0; x < secondWidth; x += 2) {// 取一半的像素做运算
					int c = rowPixels[x];
					sum += (c >> 8 & 0xFF) + (c >> 16 & 0xFF) + (c >> 24 & 0xFF);
				}
				secondRowSums[y] = sum;
			}
			if (cancelled) {
				callback.onCancel();
				return;
			}
			// Two rows match when their sums differ by less than the width, e.g. 1080, which is
			// about 2 per sampled pixel.
			int gap = firstWidth * 2 / 2;
			int topAreaHeight = 0;
			// 获取两个图片的头部相同的长度
			for (int i = 0; i < Math.min(firstHeight, secondHeight); i++) {
				if (firstRowSums[i] - secondRowSums[i] >= gap || firstRowSums[i] - secondRowSums[i] <= -gap) {
					break;
				}
				topAreaHeight++;
			}

			int bottomAreaHeight = 0;
			// 获取两个图片的尾部相同的长度
			for (int i = Math.min(firstHeight, secondHeight) - 1; i >= 0; i--) {
				if (firstRowSums[i] - secondRowSums[i] >= gap || firstRowSums[i] - secondRowSums[i] <= -gap) {
					break;
				}
				bottomAreaHeight++;
			}
			if (cancelled) {
				callback.onCancel();
				return;
			}

			// firstHeight/secondHeight去掉头部和尾部之后的高度
			firstHeight -= bottomAreaHeight;
			firstHeight -= topAreaHeight;
			secondHeight -= bottomAreaHeight;
			secondHeight -= topAreaHeight;
			int maxPosA = -1; // 图一图中重叠区的开始
			int maxPosB = -1; // 图二图中重叠区的开始
			int maxMatchLength = 0; // 重叠区的长度
			int score, maxScore = 0;

			int matchLength; // 记录重叠去的长度
			for (int a = topAreaHeight; a < firstHeight + topAreaHeight; a++) {
				for (int b = topAreaHeight; b < secondHeight + topAreaHeight; b++) {	
					if (firstRowSums[a] - secondRowSums[b] >= gap || firstRowSums[a] - secondRowSums[b] <= -gap) {
						continue;
					} else {
						matchLength = 0; // 记录重叠区的长度
						score = 0;// 分数
						// One mismatched row is allowed at first, and lengths 32 and 75 each allow
						// one more, so a long run survives up to three.
						int failCount = 1; // 允许的误差次数
						//计算所有行的相似度,寻找最大
						while (true) {
							// matchLength是a与b的共同增长值
							int indexA = a + matchLength;
							int indexB = b + matchLength;
							if (indexA >= firstRowSums.length) {
								break;
							}
							if (indexB >= secondRowSums.length) {
								break;
							}
							// A run is bounded by the full arrays, so it may reach into trimmed
							// footer rows; a tolerated mismatch still adds to the score.
							if (firstRowSums[indexA] - secondRowSums[indexB] > gap || firstRowSums[indexA] - secondRowSums[indexB] < -gap) {
								// 不匹配之后，如果误差次数大于0,则接着判断,如果不大于0,则结束循环
								if (failCount <= 0) {
									break;
								} else {
									failCount--;
								}
							}

							// 匹配重叠度越高，获得分数越高
							int weightFirstHalf;// 重叠区域所在图片上下权重
							// With 800 middle rows and 100 header rows in each image, a above 800
							// scores 5, above 700 scores 3 and above 500 scores 2; b below 200
							// adds 4, below 300 adds 2 and below 500 adds 1.
							if (a > firstHeight * 7 / 8 + topAreaHeight) {
								weightFirstHalf = 5;
							} else if(a > firstHeight * 3 / 4 + topAreaHeight) {
								weightFirstHalf = 3;
							} else if (a > firstHeight / 2 + topAreaHeight) {
								weightFirstHalf = 2;
							} else {
								weightFirstHalf = 1;
							}
							// 重叠区在第二张图中越靠上，分数越高
							int weightSecondHalf = 0;// 重叠区域所在图片上下权重
							if (b < secondHeight / 8 + topAreaHeight) {
								weightSecondHalf += 4;
							} else if (b < secondHeight / 4 + topAreaHeight) {
								weightSecondHalf += 2;
							} else if (b < secondHeight / 2 + topAreaHeight) {
								weightSecondHalf += 1;
							}
							score += weightFirstHalf + weightSecondHalf;
							// 获取最精准的位置
							if (score > maxScore) {
								maxScore = score;
								maxPosA = a;
								maxPosB = b;
							}

							matchLength++;
							// 获取重叠区的高度
							if (maxPosA == a && maxPosB == b) {
								maxMatchLength = matchLength;
							}
							if (matchLength == 32 || matchLength == 75) {
								failCount += 1;
							}
						}
					}
				}
			}
			LogUtils.logInfo(TAG, "topAreaHeight:" + topAreaHeight);
			LogUtils.logInfo(TAG, "bottomAreaHeight:" + bottomAreaHeight);
			LogUtils.logInfo(TAG, "maxMatchLength:" + maxMatchLength);
			LogUtils.logInfo(TAG, "maxPosA:" + maxPosA);
			LogUtils.logInfo(TAG, "maxPosB:" + maxPosB);
			if (cancelled) {
				callback.onCancel();
				return;
			}
			// -1 means no row pair ever matched; otherwise adding the trimmed counts back restores
			// the original heights, so with 1200 rows each, maxPosA must be at least 400 and
			// maxPosB at most 800.
			if (maxPosA == -1 || maxPosB == -1) {
				callback.onFailure();
			} else {
				// 重叠区不应落在第一张图的上部或第二张图的下部
				if (maxPosA >= (firstHeight + topAreaHeight + bottomAreaHeight) / 3
						&& maxPosB <= (secondHeight + topAreaHeight + bottomAreaHeight) * 2 / 3) {
					MatchResult result = new MatchResult();
					// Both offsets point at the middle of the best-scoring run.
					result.firstOffset = maxPosA + maxMatchLength / 2;
					// Example: maxPosA 900, maxPosB 150 and a 60-row run give offsets 930 and 180.
					result.secondOffset = maxPosB + maxMatchLength / 2;
					callback.onMatch(result);
				} else {
					callback.onFailure();
				}
			}
		}
	}

}
