/*
 * Background task that deletes each cached frame file of a GifFrameCache and sets its frame list
 * to null, without taking the frames lock.
 */
package com.lansosdk.box;

/**
* 清理缓存线程.
*/
final class GifCacheReleaser implements Runnable {
    private GifFrameCache cache;

    GifCacheReleaser(GifFrameCache cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
    	
        for (int i = 0; i < cache.frames.size(); i++) {
            FileUtils2.deleteFile(((FrameData2) cache.frames.get(i)).filePath);
        }

        cache.frames = null;
    }
}
