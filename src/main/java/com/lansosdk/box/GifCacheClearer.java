/*
 * Background task that deletes every cached frame file of a GifFrameCache while holding its frames
 * lock, then drops the list by setting frames to null.
 */
package com.lansosdk.box;

	/**
	* 清理缓存线程.
	*/
	final class GifCacheClearer implements Runnable {

	    private GifFrameCache cache;

	    GifCacheClearer(GifFrameCache cache) {
	        this.cache = cache;
	    }

	    @Override
	    public final void run() {

	        synchronized (cache.framesLock) {
	            if (cache.frames != null) {
	                for (int i = 0; i < cache.frames.size(); i++) {
	                    FileUtils2.deleteFile(((FrameData2) cache.frames.get(i)).filePath);
	                }
	                cache.frames = null;
	            }
	        }
	        cache.frames = null;
	    }
	}
