/*
 * Decodes masked frames from two paths on a background thread, spills each frame to its own temp
 * file and lets readers fetch frames by index. start runs decodeLoop on a new thread, and
 * saveFrame appends path and timestamp pairs to entries under entryLock. readFrame polls
 * getFramePath until that index is stored or isFinishedAt reports that none will come. The temp
 * files are removed by FileFrameCacheCleaner on TaskExecutor, scheduled from stop when no decode
 * is running, from decodeLoop after a cancelled decode, and from finalize.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileFrameCache implements Runnable
{
	private boolean running;

	private byte[] buffer;
	
	
	/**
	 * FrameData2 records in decode order, one per stored frame, read by index and shared with
	 * FileFrameCacheCleaner, so every access holds entryLock.
	 */
	List entries=new ArrayList();

	
	Object entryLock=new Object();
	
	private long lastTimestamp = 0;
	private boolean cancelled = false;
	private AtomicBoolean finished = new AtomicBoolean(false);

	private int width;
	private int height;
	private String sourcePath;
	private String targetPath;
	
	private final Object readyLock = new Object();
	private volatile boolean ready = false;
	
	
	private long lastFrameTime = 0;
	private int repeatCount = 0;
	
	
	public FileFrameCache(String src,String dst,int wid,int hei)
	{
		width = wid;
		height = hei;
		sourcePath = src;
		targetPath = dst;
	}
	private void saveFrame(long sourceHandle,long targetHandle) 
	{
		long timeUs = 0;
		// A negative time means no frame came back, so nothing is stored for this call, though it
		// still resets the stall check below.
		timeUs = FrameDecoder.readMaskedFrame(sourceHandle,targetHandle,buffer);
		if (timeUs >= 0) 
		{
			String path = FileUtils2.newTempFilePath();
			EncodeUtil.applyBytes(path, buffer);
			synchronized (entryLock)
			{
				if (entries != null) 
				{
					entries.add(new FrameData2(path, timeUs));
				}
			}
		}
		
		// the same timestamp coming back repeatedly means decoding no longer advances
		if (timeUs > 0 && timeUs == lastFrameTime) 
		{
			repeatCount++;
			// Example: times 40000, 40000, 40000 in a row take repeatCount to 1 and then 2, so the
			// third identical time sets finished; a zero or different time resets the count.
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
	 * Returns null until the decoder has stored frame index; on a hit it also records that frame's
	 * time in lastTimestamp, which getLastTimestamp reports.
	 */
	private String getFramePath(int index) 
	{
		synchronized (entryLock)
		{
			if (entries != null && entries.size() > index) 
			{
				FrameData2 entry=(FrameData2)entries.get(index);
				
				lastTimestamp=entry.timeUs;
				return entry.filePath;
			}
			else
			{
				return null;
			}
		}
	}

	private void scheduleCleanup() 
	{
	
		if (entries != null)
		{
			TaskExecutor.getInstance().execute(new FileFrameCacheCleaner(this));
		}
	}
	public final long getLastTimestamp() 
	{
		return lastTimestamp;
	}

	public final boolean isFinishedAt(int index) 
	{
		return finished.get() && entries != null && index >= entries.size();
	}

	/**
	 * Blocks the caller, sleeping 1 ms per try, until frame index is stored or decoding has ended.
	 * ret should hold width * height * 4 bytes, the amount written per frame. Returns false when
	 * no such frame will arrive or reading the file throws.
	 */
	public final boolean readFrame(int index, byte[] ret) 
	{
		
		String path = null;
		while(true)
		{
			path=getFramePath(index);
			if (path != null || isFinishedAt(index))
			{
				break;
			}
			else
			{
				EncodeUtil.sleepMillis(1);
			}
		}
		if (path != null)
		{
			try 
			{
				InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
				inputStream.read(ret);
				FileUtils2.closeQuietly(inputStream);
				return true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public final void start() 
	{
		if (!running) 
		{
			finished.set(false);
			new Thread(this).start();
		}
	}

	/**
	 * While decoding, this only clears running so the loop exits, and because cancelled is set
	 * decodeLoop schedules the cleanup itself; otherwise cleanup is scheduled at once.
	 */
	public final void stop() 
	{
		if (running)
		{
			cancelled = true;
			running=false;
		} 
		else 
		{
			scheduleCleanup();
		}
	}
	
	private void decodeLoop() 
	{
		long sourceHandle=LayerShader.fox1(sourcePath);
		long targetHandle=LayerShader.fox1(targetPath);
		
		buffer = new byte[width * height << 2];

		running = true;
		cancelled = false;

		// ready is raised and readyLock notified only after these three decode attempts.
		for(int i = 0; i < 3; i++) 
		{
			saveFrame(sourceHandle,targetHandle);
		}
		
		synchronized(readyLock) 
		{
			ready = true;
			readyLock.notify();
		}

		while (running && !LayerShader.fox4(sourceHandle) && !finished.get()) 
		{
			saveFrame(sourceHandle,targetHandle);
		}

		LayerShader.fox3(sourceHandle);
		LayerShader.fox3(targetHandle);
		
		
		finished.set(true);
		
		if (cancelled)
		{
			scheduleCleanup();
		}
		running = false;
		
		synchronized(readyLock) 
		{
			ready = true;
			readyLock.notify();
		}
	}

	protected final void finalize() throws Throwable
	{
		super.finalize();
		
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
