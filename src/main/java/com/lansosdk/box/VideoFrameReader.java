/*
 * Reads frames of one file into a byte buffer through a handle from LayerShader.fox1, and returns
 * times relative to startTime. decodeFrame() must run first. It replaces any earlier handle, seeks
 * to startTime if setRange() was called, and reads until it finds a usable frame. readNextFrame()
 * then continues sequentially. It sets endReached and returns -1 once LayerShader.fox4 reports
 * true or a frame comes within 15000 of endTime.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

public final class VideoFrameReader
{
	private long handle = 0L;
	private String path;
	private long startTime = 0L;
	private long endTime = -1L;
	private long position = 0L;
	private boolean closed;
	private boolean needsSeek;
	private boolean endReached;

	public VideoFrameReader(String path)
	{
		this.path = path;
		this.closed = false;
		this.endReached = false;
	}

	public final long decodeFrame(byte[] buffer)
	{
		// Every call releases the old handle and starts over with a new one. A repeated call seeks
		// to startTime only if setRange() ran since the last seek.
		if (handle != 0L)
		{
			LayerShader.fox3(handle);
			handle = 0L;
		}
			
		handle = LayerShader.fox1(path);

		long tmpPts = -1;

		do
		{
			if (this.needsSeek)
			{
				tmpPts = FrameDecoder.readFrame(this.handle, this.startTime, buffer);
				this.needsSeek = false;
			}
			else
			{
				tmpPts = FrameDecoder.readFrame(this.handle, -1L, buffer);
			}

			if (tmpPts >= 0L)
			{
				// The loop stops on a frame at or before startTime, or on one at least 20000 past
				// it. For example, with startTime 1000000 it stops at pts 1000000 or 1020000 but
				// keeps reading at 1010000. Negative pts skip this test.
				if ((this.startTime >= tmpPts) || (tmpPts - this.startTime >= 20000L))// 当前时间不大于起始时间,或者比起始时间大20ms及以上
					break;
			}
			if (LayerShader.fox4(this.handle)) //到达末尾
				break;
		} 
		while ((this.endTime <= 0L) || (EncodeUtil.absLong(this.endTime - tmpPts) >= 15000L));

		return tmpPts - this.startTime;
	}

	public final void setRange(long startTime, long endTime)
	{
		this.needsSeek = true;
		this.startTime = startTime;

		this.endTime = endTime;
	}

	public final boolean isEndReached()
	{
		return this.endReached;
	}

	public final long readNextFrame(byte[] buffer)
	{
		// Relies on the handle set by decodeFrame(). With no offset, times restart relative to
		// startTime and never continue across reopenings.
		long pts = FrameDecoder.readFrame(this.handle, -1L, buffer);
		if ((!LayerShader.fox4(this.handle)) && ((this.endTime <= 0L) || (EncodeUtil.absLong(this.endTime - pts) >= 15000L)))
		{
			long delta = pts - this.startTime;
			return 0L + delta;
		}

		this.endReached = true;

		return -1L;
	}

	public final void release()
	{
		if (this.handle != 0L)
		{
			LayerShader.fox3(this.handle);
			this.handle = 0L;
		}
	}
}
