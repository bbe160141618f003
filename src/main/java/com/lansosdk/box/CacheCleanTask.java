/*
 * Deletes the temp file of every disk frame a FrameCache has spilled. It holds diskLock so the
 * deletion can't interleave with cacheFrame or with reads of the list.
 */
package com.lansosdk.box;

final class CacheCleanTask implements Runnable {
    private FrameCache mCache;

    CacheCleanTask(FrameCache cache) {
        mCache = cache;
    }

    @Override
    public final void run() {
        synchronized (mCache.diskLock) {
            if (mCache.diskFrames != null) {
                for (int i = 0; i < mCache.diskFrames.size(); i++) {
                    FrameData2 data = (FrameData2) mCache.diskFrames.get(i);
                    FileUtils2.deleteFile(data.filePath);
                }
            }
        }
    }
}
