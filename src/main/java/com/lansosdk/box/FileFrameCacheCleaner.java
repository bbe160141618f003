/*
 * Deletes the temp file of each entry in a FileFrameCache, holding entryLock so no entry is added
 * mid-loop; the list itself is not cleared.
 */
package com.lansosdk.box;

final class FileFrameCacheCleaner implements Runnable
{
	private FileFrameCache owner;

	FileFrameCacheCleaner(FileFrameCache owner)
	{
		super();
		this.owner = owner;
	}

	public final void run() 
	{
		synchronized(owner.entryLock)
		{
			if(owner.entries != null) 
			{
				for(int i = 0;i < owner.entries.size();i++)
				{
					FrameData2 entry=(FrameData2)owner.entries.get(i);
					FileUtils2.deleteFile(entry.filePath);
				}
			}			
		}
	}
}
