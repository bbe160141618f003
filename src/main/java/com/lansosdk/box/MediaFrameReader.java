/*
 * Wraps an AsyncFrameReader for a media file. prepare reads the video width and height through
 * BoxMediaInfo, then creates and starts the reader with the source and overlay paths. readFrame
 * rewinds the caller's IntBuffer and asks the reader to fill it. Until prepare succeeds, readFrame
 * and isReady return false and getTimestamp returns 0.
 */
package com.lansosdk.box;

import java.nio.Buffer;
import java.nio.IntBuffer;

public final class MediaFrameReader {
	private String sourcePath;
	private String overlayPath;
	private AsyncFrameReader reader;
	private BoxMediaInfo mediaInfo;

	public MediaFrameReader(String sourcePath, String overlayPath) {
		this.sourcePath = sourcePath;
		this.overlayPath = overlayPath;
	}

	public final boolean prepare() {
		if (this.sourcePath != null) {
			this.mediaInfo = new BoxMediaInfo(this.sourcePath);
			if (this.mediaInfo.prepare()) {
				this.reader = new AsyncFrameReader(this.sourcePath, this.overlayPath, this.mediaInfo.vWidth,
						this.mediaInfo.vHeight);
				return this.reader.start();
			}
		}
		return false;
	}

	public final boolean readFrame(IntBuffer buffer) {
		if (buffer != null) {
			((Buffer) buffer).position(0);
			return this.reader != null && this.reader.fetchFrame(buffer);
		}
		return false;
	}

	public final long getTimestamp() {
		if (this.reader != null) {
			return this.reader.getTimestamp();
		}
		return 0L;
	}

	public final boolean isReady() {
		if (this.reader != null) {
			// Returns the reader's eof field directly.
			return this.reader.eof;
		}
		return false;
	}

	protected final void release() {
		if (this.reader != null) {
			this.reader.stop();
			this.reader = null;
		}
		this.mediaInfo = null;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		// Calling release here stops a reader the caller never released, and since release nulls
		// the reader, a second call does nothing.
		this.release();
	}
}
