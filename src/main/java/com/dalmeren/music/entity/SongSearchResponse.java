/*
 * Gson shape of a song search reply: a numeric code plus data.content, a list of SongDetail.
 * SongDetail is also the common form for songs from the other two shapes: convert maps SongInfo
 * items and convert2 maps SongListResponse items, one-to-one and in list order.
 */
package com.dalmeren.music.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SongSearchResponse {

	@SerializedName("code")
	public int code;

	/**
	 * Only code 0 counts as success.
	 */
	public boolean isSuccess() {
		return code == 0;
	}


	@SerializedName("data")
	public SongDetailPayload data;


	public static class SongDetailPayload {
		@SerializedName("content")
		public List<SongDetail> details;

	}

	public static class SongDetail implements Serializable{
		@SerializedName("id")
		public int id;
		/**
		 * Has no SerializedName, so Gson matches the JSON key songid by the field name; convert
		 * and convert2 also fill it.
		 */
		public String songid;

		@SerializedName("title")
		public String title;

		@SerializedName("length")
		public int length;

		@SerializedName("artistName")
		public String artistName;


		@SerializedName("lrcContent")
		public String lrcContent;

		public static List<SongDetail> convert(List<SongInfo> songInfos){
			List<SongDetail> songDetails = new ArrayList<>();

			// An empty input gives an empty list, and the input order is kept.
			for (SongInfo songInfo:songInfos){
				songDetails.add(newSongDetail(songInfo));
			}
			return songDetails;
		}

		public static SongDetail newSongDetail(SongInfo songInfo) {
			SongDetail songDetail = new SongDetail();
			// id, length and lrcContent stay at their defaults.
			songDetail.title = songInfo.songname;
			songDetail.songid = songInfo.songid;
			songDetail.artistName = songInfo.artistname;
			return songDetail;
		}

		public static List<SongDetail> convert2(List<SongListResponse.SongItem> songInfos){
			List<SongDetail> songDetails = new ArrayList<>();

			for (SongListResponse.SongItem songInfo:songInfos){
				songDetails.add(newSongDetail2(songInfo));
			}
			return songDetails;
		}

		/**
		 * Unlike newSongDetail, this also carries the lyric; url and cover are not kept.
		 */
		public static SongDetail newSongDetail2(SongListResponse.SongItem songInfo) {
			SongDetail songDetail = new SongDetail();
			songDetail.title = songInfo.title;
			songDetail.songid = songInfo.songId;
			songDetail.artistName = songInfo.author;
			songDetail.lrcContent = songInfo.lyric;
			return songDetail;
		}
	}

}
