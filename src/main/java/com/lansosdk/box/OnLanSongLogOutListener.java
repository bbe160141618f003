package com.lansosdk.box;

/**
 * Receives the engine's log lines.
 */
public interface OnLanSongLogOutListener {
	/**
	 * The level and the text come separately; formatting is left to the listener.
	 */
	void onLogOut(int level, String log);
}
