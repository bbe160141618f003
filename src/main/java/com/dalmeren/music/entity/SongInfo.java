/*
 * Serializable song record that Gson fills by mapping snake_case JSON keys to the fields; every
 * value, including ids and flags, is read as a String. SongDetail.newSongDetail copies only its
 * name, id and artist.
 */
package com.dalmeren.music.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongInfo implements Serializable {

	@SerializedName("artistname")
	public String artistname;

	@SerializedName("bitrate_fee")
	public String bitrateFee;

	@SerializedName("control")
	public String control;

	@SerializedName("encrypted_songid")
	public String encryptedSongid;

	@SerializedName("has_mv")
	public String hasMv;

	@SerializedName("info")
	public String info;

	@SerializedName("resource_provider")
	public String resourceProvider;

	@SerializedName("resource_type")
	public String resourceType;

	@SerializedName("resource_type_ext")
	public String resourceTypeExt;

	@SerializedName("songid")
	public String songid;

	@SerializedName("songname")
	public String songname;

	@SerializedName("weight")
	public String weight;

	@SerializedName("yyr_artist")
	public String yyrArtist;

}
