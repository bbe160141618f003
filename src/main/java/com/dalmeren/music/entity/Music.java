/*
 * Holds one piece of music, either local through path or online through url, with display fields,
 * a volume, positions and clip bounds. getPath works out the local file: null without an id,
 * otherwise the explicit path, or else the id plus .mp3 resolved through FileManager. The copy
 * constructor copies identity, sources, positions, duration and volume; clipMusic, lyric and the
 * clip positions stay at their defaults.
 */
package com.dalmeren.music.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;

@Keep
public class Music extends BaseObject {

	private String id;
	private String name;
	private String author;
	public String path; //本地音乐的路径

	private String url; //网络音乐的地址
	private String cover;

	private float volume = 0.6f;//音乐音量，默认是0.6

	private int startPosition;
	private int endPosition;
	private int duration; //总时长

	public Music clipMusic;

	private String lyric; //歌词内容
	private long clipStartPosition; //剪裁后的开始
	private long clipEndPosition;   //剪裁后的结束

	public String getAuthor() {
		return author;
	}

	public long getClipEndPosition() {
		return clipEndPosition;
	}

	public long getClipStartPosition() {
		return clipStartPosition;
	}

	public String getCover() {
		return cover;
	}

	public int getDuration() {
		return duration;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public String getId() {
		return id;
	}

	public String getLyric() {
		return lyric;
	}

	public String getName() {
		return name;
	}

	/**
	 * An empty id gives null even when path is set; e.g. id "42" with no path resolves "42.mp3"
	 * through FileManager.get().getResource.
	 */
	public String getPath() {
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		if (TextUtils.isEmpty(path)) {
			return FileManager.get().getResource(id + ".mp3");
		}

		return path;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public String getUrl() {
		return url;
	}

	public float getVolume() {
		return volume;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setClipEndPosition(long clipEndPosition) {
		this.clipEndPosition = clipEndPosition;
	}

	public void setClipStartPosition(long clipStartPosition) {
		this.clipStartPosition = clipStartPosition;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public Music() {
	}

	/**
	 * Copies the field values; the strings are shared, and the clip fields and lyric are not
	 * copied.
	 */
	public Music(Music music) {
		this.id = music.id;
		this.name = music.name;
		this.author = music.author;
		this.path = music.path;
		this.url = music.url;
		this.cover = music.cover;
		this.startPosition = music.startPosition;
		this.endPosition = music.endPosition;
		this.duration = music.duration;
		this.volume = music.volume;
	}
}
