package com.lansosdk.box;

/**
 * Called when an effect has been added.
 */
public interface OnLanSongSDKAddEffectCompletedListener {
	/**
	 * Takes no arguments; the listener must know which effect it awaited.
	 */
	void onAddEffectCompleted();
}
