package com.lansosdk.box;

/**
 * One frame kept in a segment file: the file, the frame's time and the index of the segment's
 * first frame in the whole cache, so index - segmentStart is the frame's place in its file.
 */
public class CacheEntry {
	public String path;
	public long timestamp;
	/**
	 * Subtracting it from a cache-wide frame index gives the frame's position within path.
	 */
	public int segmentStart;

	public CacheEntry(String path, long timestamp, int segmentStart) {
		this.path = path;
		this.timestamp = timestamp;
		this.segmentStart = segmentStart;
	}
}
