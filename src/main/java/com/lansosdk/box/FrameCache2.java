/*
 * Decodes masked frames from two paths on a background thread and serves them by timestamp. The
 * first ten stored frames are copied into ten preallocated in-memory buffers, and every later
 * frame goes to a temp file listed in diskFrames. getFrame picks a store by comparing the
 * requested time with lastBufferedTime and lastDiskTime, then returns the frame whose time equals
 * the request or is the latest one before it. memoryLock guards both stores, and FrameCacheCleaner
 * deletes the disk files.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameCache2 implements Runnable
{
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean running = new AtomicBoolean(false);
	private byte[] buffer;

	/**
	 * Ten fixed slots filled once, in decode order, by cacheFrame; memoryIndex counts the slots
	 * used and never goes back.
	 */
	private ArrayList memoryFrames = new ArrayList();
	private int memoryIndex;

	List diskFrames = new ArrayList();
	private long lastBufferedTime;
	private long lastDiskTime;
	private int width;
	private int height;
	private long durationUs;
	private AtomicBoolean finished = new AtomicBoolean(false);

	Object memoryLock=new Object();

	
	private String sourcePath;
	private String targetPath;
	
	
	private final Object loopLock = new Object();
	private volatile boolean ready = false;

	private long lastFrameTime = 0;
	private int repeatCount = 0;

	private long pendingTime = 0;
	public FrameCache2(String src,String dst,int wid,int hei,long duration)
	{
		width = wid;
		height = hei;
		sourcePath = src;
		targetPath = dst;
		running.set(false); 
		durationUs = duration;
         
		// Each slot holds width * height << 2 bytes, four per pixel; the shift binds looser than
		// the multiply, so 1280x720 gives 921600 << 2 = 3686400 bytes.
		for (int i = 0; i < 10; i++)
		{
			memoryFrames.add(new FrameData2(ByteBuffer.allocate(width * height << 2)));
		}
		memoryIndex = 0;
	}
	private void cacheFrame(long sourceHandle,long targetHandle) 
	{
		long timeUs = FrameDecoder.readMaskedFrame(sourceHandle,targetHandle,buffer);
		
		
		if (timeUs >= 0) 
		{
			synchronized (memoryLock)
			{
				// the first 10 frames stay in memory, later ones go to files
				if (memoryIndex < 10 
						&& memoryFrames != null)
				{
					FrameData2 entry = (FrameData2)memoryFrames.get(memoryIndex);
					entry.timeUs = timeUs;
					EncodeUtil.safeArrayCopy(buffer, 0, entry.buffer.array(), 0, width * height << 2);

					memoryIndex++;
					// lastBufferedTime and lastDiskTime mark the newest time in each store;
					// getFrame uses them to decide where a requested time can be found.
					lastBufferedTime = timeUs;
				}
				else 
				{
					String path = FileUtils2.newTempFilePath();
					EncodeUtil.applyBytes(path, buffer);
					diskFrames.add(new FrameData2(path, timeUs));
					lastDiskTime = timeUs;
				}
			}
		} 
		// A positive time equal to the previous one increments repeatCount; the second repeat, for
		// example the third 40000 in a row, sets finished and ends the decode loop.
		if (timeUs > 0 && timeUs == lastFrameTime)
		{
			repeatCount++;
			if (repeatCount >= 2)
			{
				finished.set(true);
			}
		} 
		else
		{
			repeatCount = 0;
			lastFrameTime = timeUs;
		}
	}

	/**
	 * Reads one frame file into ret; returns false if the file is missing or reading throws.
	 */
	private static boolean readFileInto(String path, byte[] ret)
	{
		if (FileUtils2.fileExist(path))
		{
			try 
			{
				InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
				inputStream.read(ret);
				inputStream.close();
				return true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	private void scheduleCleanup() 
	{
		if (diskFrames != null)
		{
			TaskExecutor.getInstance().execute(new FrameCacheCleaner(this));
		}
	}
	

	public final void start() 
	{
		if (!running.get())
		{
			running.set(true);
			finished.set(false);
			
			new Thread(this).start();
		}
	}

	/**
	 * Example with memory times 0, 40000 and 80000: a request for 50000 matches the pair (40000,
	 * 80000) and copies the 40000 frame. A time above lastDiskTime is only logged and returns
	 * false, and so does a time before every memory frame.
	 */
	public final boolean getFrame(long timeUs, byte[] ret) 
	{
		synchronized (memoryLock)
		{
			if (timeUs <= lastBufferedTime) 
			{
				for (int i = 0; i < memoryFrames.size() - 1; i++)
				{
					FrameData2 frame = (FrameData2)memoryFrames.get(i);
					FrameData2 nextFrame = (FrameData2)memoryFrames.get(i + 1);
					if (timeUs == frame.timeUs)
					{
						EncodeUtil.safeArrayCopy(frame.buffer.array(), 0, ret, 0, width * height << 2);
						return true;
					}
					if (timeUs > frame.timeUs && timeUs < nextFrame.timeUs)
					{
						EncodeUtil.safeArrayCopy(frame.buffer.array(), 0, ret, 0, width * height << 2);
						return true;
					}
					if (timeUs == nextFrame.timeUs)
					{
						EncodeUtil.safeArrayCopy(nextFrame.buffer.array(), 0, ret, 0, width * height << 2);
						return true;
					}
				}
			} 
			else if (timeUs <= lastDiskTime)
			{
				// A time at or before the first disk frame is served from that frame, which covers
				// requests between the last memory frame and the first disk frame.
				FrameData2 entry = (FrameData2)diskFrames.get(0);
				if (timeUs <= entry.timeUs) 
				{
					return readFileInto(entry.filePath, ret);
				}
				for (int i = 0; i < diskFrames.size() - 1; i++)
				{
					FrameData2 frame = (FrameData2)diskFrames.get(i);
					FrameData2 nextFrame =(FrameData2) diskFrames.get(i + 1);
					if (timeUs == frame.timeUs) 
					{
						return readFileInto(frame.filePath, ret);
					}
					if (timeUs > frame.timeUs && timeUs < nextFrame.timeUs)
					{
						return readFileInto(frame.filePath, ret);
					}
					if (timeUs == nextFrame.timeUs)
					{
						return readFileInto(nextFrame.filePath, ret);
					}
				}
			} 
			else 
			{
				LSOLog.w("get frame out of exist. timeUs :" + timeUs);
			}
			return false;
		}
	}

	/**
	 * With no decode running, cleanup is scheduled now; otherwise clearing running makes
	 * decodeLoop exit and schedule the cleanup itself.
	 */
	public final void stop() 
	{
		if (!running.get())
		{
			scheduleCleanup();
		}
		running.set(false);
	}
	
	private void decodeLoop() 
	{
		long sourceHandle=LayerShader.fox1(sourcePath);
		long targetHandle=LayerShader.fox1(targetPath);
		
		buffer = new byte[width * height << 2];
		

		// started is set after the first decode attempt, while ready is raised and loopLock
		// notified only after all three attempts.
		for(int i = 0; i < 3; i++)
		{
			cacheFrame(sourceHandle,targetHandle);
			started.set(true);
		}
		
		synchronized(loopLock) 
		{
			ready = true;
			loopLock.notify();
		}

		while (running.get() && !LayerShader.fox4(sourceHandle) && !finished.get())
		{
			cacheFrame(sourceHandle,targetHandle);
		}

		LayerShader.fox3(sourceHandle);
		LayerShader.fox3(targetHandle);
		
		
		finished.set(true);

		if (!running.get()) 
		{
			scheduleCleanup();
		}
		running.set(false);
		
		synchronized(loopLock) 
		{
			ready = true;
			loopLock.notify();
		}
	}

	protected final void finalize() throws Throwable
	{
		super.finalize();
		stop();
		scheduleCleanup();
	}

	public final void run()
	{
		try
		{
			decodeLoop();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
}
