/*
 * Page payload whose content field carries MusicEntry items on top of the fields from
 * ListDataResult.
 */
package com.dalmeren.music.entity;

import com.dalmeren.request.ListDataResult;

import java.util.List;

public class MusicListData extends ListDataResult {
	public List<MusicEntry> content;


	public List<MusicEntry> getContent() {
		return content;
	}

	public void setContent(List<MusicEntry> content) {
		this.content = content;
	}
}
