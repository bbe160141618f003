/*
 * Deletes the disk cache files listed in a VideoFrameCache's segment entries, skipping entries
 * whose path matches the one just before it (ignoring case), so a file whose entries are adjacent
 * is deleted once.
 */
package com.lansosdk.box;

/**
 * 删除磁盘缓存文件, 每个文件只删除一次.
 * 
 */
final class CacheCleanupTask implements Runnable {

	private VideoFrameCache cache;

	CacheCleanupTask(VideoFrameCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		String buff = null;
		for (int i = 0; i < cache.diskSegments.size(); i++) {
			if (buff == null || !buff.equalsIgnoreCase(((CacheEntry) cache.diskSegments.get(i)).path)) {
				
				FileUtils2.deleteFile(((CacheEntry)cache.diskSegments.get(i)).path);
				buff =  ((CacheEntry) cache.diskSegments.get(i)).path;
			}
		}

	}

}
