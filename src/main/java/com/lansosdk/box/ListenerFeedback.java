package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Looper;

/**
 * Base of the runnables that render on their own thread. Progress, completion, errors, frame
 * times and buffering are posted to the thread that created the runnable (the main thread when
 * it has no looper) through a {@link FeedbackHandler2}; thread progress is called on the render
 * thread itself.
 */
public class ListenerFeedback {
	/** Background colour the pad is cleared to. */
	protected float bgRed = 0.0f;
	protected float bgGreen = 0.0f;
	protected float bgBlue = 0.0f;
	protected float bgAlpha = 1.0f;
	/** Total time of the output, for the progress percent. */
	protected long durationUs = 0;

	private OnLanSongSDKProgressListener progressListener;
	private OnLanSongSDKThreadProgressListener threadProgressListener;
	private OnLanSongSDKCompletedListener completedListener;
	private OnLanSongSDKErrorListener errorListener;
	private OnLanSongSDKPlayProgressListener frameUpdateListener;
	private OnLanSongSDKPreviewBufferingListener bufferingListener;

	private final FeedbackHandler2 handler;
	private volatile long progressUs;
	private volatile long frameUs;
	private volatile String completedPath;

	protected ListenerFeedback() {
		// A thread without a looper cannot own a Handler, so the main looper is used instead.
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new FeedbackHandler2(this, this, looper);
	}

	public void setOnLanSongSDKProgressListener(OnLanSongSDKProgressListener listener) {
		progressListener = listener;
	}

	public void setOnLanSongSDKThreadProgressListener(OnLanSongSDKThreadProgressListener listener) {
		threadProgressListener = listener;
	}

	public void setOnLanSongSDKCompletedListener(OnLanSongSDKCompletedListener listener) {
		completedListener = listener;
	}

	public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener listener) {
		errorListener = listener;
	}

	public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener listener) {
		frameUpdateListener = listener;
	}

	public void setOnLanSongSDKPreviewBufferingListener(OnLanSongSDKPreviewBufferingListener listener) {
		bufferingListener = listener;
	}

	/** Percent of durationUs that ptsUs has reached, 0 to 100. */
	protected final int percentOf(long ptsUs) {
		// With no known duration the percent is 0 instead of a division by zero.
		if (durationUs <= 0) {
			return 0;
		}
		// For example, 2.5 s of 10 s gives 25. Times past the end stay at 100 and negative times
		// at 0.
		return (int) Math.max(0, Math.min(100, ptsUs * 100 / durationUs));
	}

	protected final void postProgress(long ptsUs) {
		// Read once into a local, so a listener cleared on another thread between the check and
		// the call can't be null.
		OnLanSongSDKThreadProgressListener listener = threadProgressListener;
		if (listener != null) {
			// Runs on the render thread before the post, with the same time and percent.
			listener.onLanSongSDKProgress(ptsUs, percentOf(ptsUs));
		}
		// Stored before sending, in a volatile, so the listener thread sees it. Only the latest
		// value is kept: several posts before the handler runs all report the last time.
		progressUs = ptsUs;
		handler.sendEmptyMessage(302);
	}

	protected final void postCompleted(String path) {
		// Stored before the message so notifyComplete reads it on the listener thread.
		completedPath = path;
		handler.sendEmptyMessage(303);
	}

	protected final void postError(int code) {
		// The code travels in arg1, so each error keeps its own code, unlike progress and frame
		// times.
		handler.sendMessage(handler.obtainMessage(306, code, 0));
	}

	protected final void postFrameUpdate(long ptsUs) {
		frameUs = ptsUs;
		handler.sendEmptyMessage(304);
	}

	protected final void postBuffering(boolean buffering) {
		// The flag travels in arg1 as 1 or 0.
		handler.sendMessage(handler.obtainMessage(307, buffering ? 1 : 0, 0));
	}

	static void notifyProgress(ListenerFeedback feedback) {
		if (feedback.progressListener != null) {
			feedback.progressListener.onLanSongSDKProgress(feedback.progressUs, feedback.percentOf(feedback.progressUs));
		}
	}

	static void notifyError(ListenerFeedback feedback, int code) {
		if (feedback.errorListener != null) {
			feedback.errorListener.onLanSongSDKError(code);
		}
	}

	static void notifyFrameUpdate(ListenerFeedback feedback) {
		if (feedback.frameUpdateListener != null) {
			feedback.frameUpdateListener.onLanSongSDKPlayProgress(feedback.frameUs, feedback.percentOf(feedback.frameUs));
		}
	}

	static void notifyBuffering(ListenerFeedback feedback, int buffering) {
		if (feedback.bufferingListener != null) {
			feedback.bufferingListener.onLanSongSDKBuffering(buffering != 0);
		}
	}

	/** Posts the end of the run (code 313, {@link #notifyStop()} on the listener thread). */
	protected final void postStop() {
		handler.sendEmptyMessage(313);
	}

	/** Stops the run and frees what it holds; nothing by default. */
	public void release() {
	}

	/**
	 * completedPath is whatever the last postCompleted gave, possibly null.
	 */
	final void notifyComplete() {
		if (completedListener != null) {
			completedListener.onLanSongSDKCompleted(completedPath);
		}
	}

	/** A value posted with code 312; nothing by default. */
	protected void notifyValue(int value) {
	}

	/** The stop posted with code 313; nothing by default. */
	protected void notifyStop() {
	}

	/** A frame posted with code 314 as a bitmap; nothing by default. */
	protected void notifyBitmap(Bitmap bitmap) {
	}
}
