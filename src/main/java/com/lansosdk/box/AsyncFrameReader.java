/*
 * Decodes frames on a worker thread into a FrameRingBuffer2 and hands them one at a time to a
 * caller thread. start() launches run(), which obtains the handles from LayerShader.fox1, runs
 * three decode steps and then signals through lock and signaled so that start() can return. After
 * that the worker keeps calling decodeStep() until running is cleared. fetchFrame() polls the ring
 * buffer and copies the oldest frame into the caller's IntBuffer. stop() clears running and waits
 * for the worker's second signal, which comes after both handles have been passed to
 * LayerShader.fox3.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.nio.IntBuffer;

public final class AsyncFrameReader implements Runnable
{
	boolean eof;
	private FrameRingBuffer2 frameBuffer;
	private int[] pixels;
	private boolean ready = false;
	private long timestamp = 0L;
	private long handle;
	private long overlayHandle;
	private String path;
	private String overlayPath;
	private final Object lock = new Object();
	private volatile boolean signaled = false;
	private volatile boolean running;
	/**
	 * The value is 0 before the worker starts and 1 once run() holds its handles. It becomes 2
	 * after decodeStep() has queued the blank end frame, and fetchFrame() reads it while it waits.
	 */
	private int state;

	public AsyncFrameReader(String path, String overlayPath, int width, int height)
	{
		this.path = path;
		this.overlayPath = overlayPath;
		this.state = 0;

		int pixelCount=width*height;

		// The second argument to FrameRingBuffer2 is 5, or 3 when the frame has at least 921600
		// pixels. For example, 1280x720 is exactly 921600 pixels, so it gets 3.
		int i = 5;
		if (pixelCount>= 921600)
			i = 3;
		// bufferSize is four times the pixel count and sizes both the pixels array and the ring
		// buffer. For 1280x720 it is 3686400.
		int  bufferSize=pixelCount<<2;

		this.pixels = new int[bufferSize];
		this.frameBuffer = new FrameRingBuffer2(bufferSize, i);

	}

	/**
	 * Waits until the worker sets signaled, which the callers clear before they start or stop it.
	 * An interrupt also ends the wait and leaves the result false unless the worker had already
	 * set it.
	 */
	private boolean waitForSignal()
	{
		synchronized (this.lock)
		{
			try
			{
				while (!this.signaled)
					this.lock.wait();
			}
			catch (InterruptedException e)
			{
			}
			
			return this.signaled;
		}
	}

	private void decodeStep()
	{
		// When the ring has no writable slot, the step only sleeps for 1 ms. The worker loop then
		// retries about once per millisecond until fetchFrame() releases a slot.
		if (this.frameBuffer.hasWritableSlot())
		{
			long pts = FrameDecoder.readPixels(this.handle, this.overlayHandle, this.pixels);
			// Once LayerShader.fox4 reports true for the handle, the step queues a frame flagged
			// blank with timestamp -1 and sets state to 2. fetchFrame() turns that flag into eof.
			// In the other case, frames with a negative pts are not queued.
			if (LayerShader.fox4(this.handle))
			{
				this.frameBuffer.offerFrame(this.pixels, -1L, true);
				this.state = 2;
			}
			else
			{
				if (pts >= 0L)
					this.frameBuffer.offerFrame(this.pixels, pts, false);//把当前帧的时间戳和内容都写入FrameBuffer中.
			}
		}
		else
		{
			try
			{
				Thread.sleep(1L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final boolean start()
	{
		// A second start() while the worker is running skips the launch and only reports ready.
		if (!this.running)
		{
			this.signaled = false;
			Thread thread = new Thread(this);
			thread.start();
			// Blocks until run() has done its three warm-up steps, so ready is already true here
			// unless the wait was interrupted.
			waitForSignal();
		}
	
		return this.ready;
	}

	public final boolean fetchFrame(IntBuffer dst)
	{
		// Once a blank frame has been read, every later call returns false without touching dst.
		if ((this.eof) || (dst == null))
			return false;

		// Polls the ring every 1 ms until a frame is readable.
		while (!this.frameBuffer.hasReadableFrame())
		{
			try
			{
				Thread.sleep(1L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			if ((this.state == 2) && (this.eof))//解码到文件末尾,且这个eof也为真.
			{
				break;
			}
		}

		if (this.frameBuffer.hasReadableFrame())
		{
			// Takes the timestamp and the eof flag from the oldest slot and copies its pixels
			// before releaseFrame() gives the slot back to the ring.
			FrameSlot2 slot = this.frameBuffer.peekFrame();
			this.timestamp = slot.timestampUs;
			this.eof = slot.blank;
			EncodeUtil.safeArrayCopy(slot.pixels, 0, dst.array(), 0, slot.pixels.length);
			this.frameBuffer.releaseFrame();
		}

		return true;
	}

	public final long getTimestamp()
	{
		return this.timestamp;
	}

	public final void stop()
	{
		// ready is true only while the worker holds its handles, so stop() waits only for a worker
		// that actually started. The ring buffer is cleared and frameBuffer is null afterwards,
		// whether or not a worker ran.
		if (this.ready)
		{
			this.signaled = false;
			this.running = false;
			waitForSignal();
		}
		if (this.frameBuffer != null)
		{
			this.frameBuffer.clear();
			this.frameBuffer = null;
		}
	}

	@Override
	public final void run()
	{
		this.handle = LayerShader.fox1(this.path);

		if (this.overlayPath != null)
		{
			this.overlayHandle = LayerShader.fox1(this.overlayPath);
		}
		
		this.ready = true;
		this.running = true;
		this.state = 1;

		// These three steps run before start() is released, so the ring can already hold up to
		// three frames when start() returns.
		for (int i = 0; i < 3; i++)
			decodeStep();
		
		synchronized (this.lock)
		{
			this.signaled = true;
			this.lock.notify(); //通知外面的线程,打开成功.
		}

		while (this.running)
		{
			decodeStep();
		}

		// The handles are released only after the loop ends, on this same thread, so decodeStep()
		// never runs with a released handle. overlayHandle is passed as well, even when it stayed
		// 0 because no overlay path was given.
		LayerShader.fox3(this.handle);
		LayerShader.fox3(this.overlayHandle);
		
		this.handle = 0L;
		this.overlayHandle = 0L;
		this.ready = false;
		
		synchronized (this.lock)
		{
			this.signaled = true;
			this.lock.notify();
		}
	}
}
