/*
 * Result wrapper whose data field holds one MusicListData page.
 */
package com.dalmeren.music.entity;

import com.dalmeren.request.Result;

public class MusicListResult extends Result {
	public MusicListData data;


	public MusicListData getData() {
		return data;
	}

	public void setData(MusicListData data) {
		this.data = data;
	}
}
