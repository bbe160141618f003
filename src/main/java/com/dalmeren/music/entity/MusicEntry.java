package com.dalmeren.music.entity;

import com.dalmeren.common.BaseObject;

/**
 * One item of a remote music page; the id is numeric on the server.
 */
public class MusicEntry extends BaseObject {
	/**
	 * Held as a long, so a server id must fit in a signed 64-bit value.
	 */
	private long id;
	private String title;
	private String singer;
	private String cover;
	private String downloadUrl;
	private String lyric;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSinger() {
		return singer;
	}

	public String getCover() {
		return cover;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getLyric() {
		return lyric;
	}
}
