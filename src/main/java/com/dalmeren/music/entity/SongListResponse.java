/*
 * Gson shape of a song list reply: the list key holds items whose pic, lrc, songid, title, url and
 * author keys map to fields, which SongDetail.convert2 reads.
 */
package com.dalmeren.music.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SongListResponse {

	@SerializedName("list")
	public List<SongItem> songs;

	public static class SongItem {

		@SerializedName("pic")
		public String cover;

		@SerializedName("lrc")
		public String lyric;

		@SerializedName("songid")
		public String songId;

		@SerializedName("title")
		public String title;

		@SerializedName("url")
		public String url;

		@SerializedName("author")
		public String author;

	}

}
