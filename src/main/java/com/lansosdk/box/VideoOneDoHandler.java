package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A {@link Handler} wrapper which passes along notification messages to a {@link VideoOneDo}.
 * <p>
 * This class holds a {@link WeakReference} to the
 * {@link VideoOneDo} to prevent memory leaks that might occur if the
 * {@link android.os.MessageQueue} vends a {@link android.os.Message} which cannot be collected.
 */
public final class VideoOneDoHandler extends Handler {
	/**
	 * Messages go to the weakly held holder. Once it is collected, every message is logged and
	 * dropped.
	 */
	private final WeakReference ownerRef;
	private VideoOneDoRunnable owner;

	/**
	 * Constructs a {@link VideoOneDoHandler} using the specified {@link VideoOneDo} as
	 * its part.
	 */
	public VideoOneDoHandler(VideoOneDoRunnable owner, VideoOneDoRunnable holder, Looper loop) {
		super(loop);
		this.owner = owner;
		ownerRef = new WeakReference(holder);
	}

	@Override
	public final void handleMessage(Message msg) {
		VideoOneDoRunnable target = (VideoOneDoRunnable) ownerRef.get();
		
		if (target == null) {
			LSOLog.e(" unhandled events. error");
			return;
		}
		obtainMessage();

		// Code 302 handles the started message, 312 forwards arg1 and 304 sends completion. Any
		// other code is ignored.
		switch (msg.what) {
			case 302:
				target.notifyProgressListener();
				break;
			case 312:
				target.notifyErrorListener(msg.arg1);
				break;
			case 304:
				target.notifyCompletedListener();
				break;
			default:
				/*
				Don't know how to handle message with this code
				 */
			return;
		}
	}
}
