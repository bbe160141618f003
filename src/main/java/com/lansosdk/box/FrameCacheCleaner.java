/*
 * Deletes the temp file of each diskFrames entry of a FrameCache2 under memoryLock; the in-memory
 * frames and the list itself are left untouched.
 */
package com.lansosdk.box;

final class FrameCacheCleaner implements Runnable
{
	private FrameCache2 owner;

	FrameCacheCleaner(FrameCache2 owner)
	{
		super();
		this.owner = owner;
	}

	public final void run() 
	{
		synchronized(owner.memoryLock)
		{
			if(owner.diskFrames != null) 
			{
				for(int i = 0;i < owner.diskFrames.size();i++)
				{
					FrameData2 entry=(FrameData2)owner.diskFrames.get(i);
					FileUtils2.deleteFile(entry.filePath);
				}
			}
		}
	}
}
