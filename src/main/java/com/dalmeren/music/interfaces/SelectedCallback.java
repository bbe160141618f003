/*
 * Callback that receives the Music object a user picked.
 */
package com.dalmeren.music.interfaces;

import com.dalmeren.music.entity.Music;

/**
 * 音乐选择回调
 */
public interface SelectedCallback {
	void callback(Music music);
}
